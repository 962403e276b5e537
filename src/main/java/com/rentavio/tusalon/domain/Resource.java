package com.rentavio.tusalon.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**Object that represents the person of a Salon who attends a service.
 *
 */
public class Resource implements Parcelable{
    private Integer id;
    private String name;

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

    /**Mapping of the Object from a JSON.
     * @param json JSONObject that has the key-values corresponding to the variables.
     * @return Resource with the attributes set.
     * @throws JSONException
     */
    public static Resource initWithAttributer(JSONObject json)throws JSONException{
        Resource resource=new Resource();

        // No key is required. Missing keys leave the field null, but a value of the wrong type
        // throws JSONException.
        if(json.has("id"))
            resource.setId(json.getInt("id"));
        if(json.has("name"))
            resource.setName(json.getString("name"));

        return resource;
    }

    public Resource(){

    }

    /**
     * The read order is id, then name. It must match writeToParcel exactly.
     */
    protected Resource(Parcel in) {
        // A 0 marker means null with no int following. A 1 marker means an int follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        dest.writeString(name);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
