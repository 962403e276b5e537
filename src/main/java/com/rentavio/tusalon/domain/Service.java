package com.rentavio.tusalon.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**Object that represents a service offered by a Salon, with its price range.
 *
 */
public class Service implements Parcelable{
    private Integer id;
    private String name;
    private Double priceFrom;
    private Double priceTo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPriceFrom() {
        return priceFrom;
    }

    public void setPriceFrom(Double priceFrom) {
        this.priceFrom = priceFrom;
    }

    public Double getPriceTo() {
        return priceTo;
    }

    public void setPriceTo(Double priceTo) {
        this.priceTo = priceTo;
    }

    /**Mapping of the Object from a JSON.
     * @param json JSONObject that has the key-values corresponding to the variables.
     * @return Service with the attributes set.
     * @throws JSONException
     */
    public static Service initWithAttributer(JSONObject json)throws JSONException{
        Service service=new Service();

        // No key is required. Missing keys leave the field null, but a value of the wrong type
        // throws JSONException.
        if(json.has("id"))
            service.setId(json.getInt("id"));
        if(json.has("name"))
            service.setName(json.getString("name"));
        if(json.has("priceFrom"))
            service.setPriceFrom(json.getDouble("priceFrom"));
        if(json.has("priceTo"))
            service.setPriceTo(json.getDouble("priceTo"));

        return service;
    }

    public Service(){

    }

    /**
     * The read order is id, name, priceFrom, then priceTo. It must match writeToParcel exactly,
     * or the values are misread.
     */
    protected Service(Parcel in) {
        // A 0 marker means null with nothing following. A 1 marker means the value follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        if (in.readByte() == 0) {
            priceFrom = null;
        } else {
            priceFrom = in.readDouble();
        }
        if (in.readByte() == 0) {
            priceTo = null;
        } else {
            priceTo = in.readDouble();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each number is preceded by a presence byte, so nulls survive the round trip.
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        dest.writeString(name);
        if (priceFrom == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(priceFrom);
        }
        if (priceTo == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(priceTo);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };
}
