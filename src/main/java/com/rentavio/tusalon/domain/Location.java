/*
 * Holds a place's listing details as a mutable bean of nullable fields. initWithAttributer builds
 * it from a JSON object, and Parcelable support moves it between Android components. writeToParcel
 * and the Parcel constructor share one fixed field order and encoding. The Integer id is preceded
 * by a presence byte, strings are written directly, and each Boolean is packed into one byte where
 * 2 marks null. CREATOR lets the platform rebuild single instances and arrays from a Parcel.
 */
package com.rentavio.tusalon.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**Object that represents a Salon.
 *
 */
public class Location implements Parcelable{
    /**
     * Fields are boxed so that absence is kept as null, both when reading JSON and across parcels.
     */
    private Integer id;
    private String name;
    private String iconUrl;
    private String mainPictureUrl;
    private String address;
    private String tels;
    private String email;
    private String horary;
    private Boolean bold;
    private String description;
    private Boolean hasServiceList;
    private Boolean hasPictureList;

    public String getMainPictureUrl() {
        return mainPictureUrl;
    }

    public void setMainPictureUrl(String mainPictureUrl) {
        this.mainPictureUrl = mainPictureUrl;
    }

    public String getTels() {
        return tels;
    }

    public void setTels(String tels) {
        this.tels = tels;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHorary() {
        return horary;
    }

    public void setHorary(String horary) {
        this.horary = horary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getHasServiceList() {
        return hasServiceList;
    }

    public void setHasServiceList(Boolean hasServiceList) {
        this.hasServiceList = hasServiceList;
    }

    public Boolean getHasPictureList() {
        return hasPictureList;
    }

    public void setHasPictureList(Boolean hasPictureList) {
        this.hasPictureList = hasPictureList;
    }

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Boolean getBold() {
        return bold;
    }

    public void setBold(Boolean bold) {
        this.bold = bold;
    }

    /**Mapping of the Object from a JSON.
     * @param json JSONObject that has the key-values corresponding to the variables.
     * @return Location with the attributes set.
     * @throws JSONException
     */
    public static Location initWithAttributer(JSONObject json)throws JSONException{
        Location hairDressing=new Location();

        // Every key except address is optional; a missing key leaves its field null.
        if(json.has("id"))
            hairDressing.setId(json.getInt("id"));
        if(json.has("name"))
            hairDressing.setName(json.getString("name"));
        if(json.has("iconUrl"))
            hairDressing.setIconUrl(json.getString("iconUrl"));
        if(json.has("mainPictureUrl"))
            hairDressing.setMainPictureUrl(json.getString("mainPictureUrl"));
        // address is read without a has check, so a JSON object lacking it makes getString throw
        // JSONException, and no Location is returned.
        hairDressing.setAddress(json.getString("address"));
        if(json.has("tels"))
            hairDressing.setTels(json.getString("tels"));
        if(json.has("email"))
            hairDressing.setEmail(json.getString("email"));
        if(json.has("horary"))
            hairDressing.setHorary(json.getString("horary"));
        if(json.has("bold"))
            hairDressing.setBold(json.getBoolean("bold"));
        if(json.has("description"))
            hairDressing.setDescription(json.getString("description"));
        if(json.has("hasServiceList"))
            hairDressing.setHasServiceList(json.getBoolean("hasServiceList"));
        if(json.has("hasPictureList"))
            hairDressing.setHasPictureList(json.getBoolean("hasPictureList"));

        return hairDressing;
    }

    /**
     * Leaves every field null; initWithAttributer then fills only the keys present.
     */
    public Location(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order or adding a
     * field on one side only shifts every later read.
     */
    protected Location(Parcel in) {
        // Presence byte 0 means id was null and no int follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        iconUrl = in.readString();
        mainPictureUrl = in.readString();
        address = in.readString();
        tels = in.readString();
        email = in.readString();
        horary = in.readString();
        byte bolTmp = in.readByte();
        // Tri-state decode: 2 gives null, 0 gives false, and any other value gives true. For
        // example, bold written as true is stored as 1, which is neither 2 nor 0, so it reads back
        // as true.
        bold = bolTmp == 2 ? null : bolTmp != 0;
        description = in.readString();
        byte hasServiceListTmp = in.readByte();
        hasServiceList = hasServiceListTmp == 2 ? null : hasServiceListTmp != 0;
        byte hasPictureListTmp = in.readByte();
        hasPictureList = hasPictureListTmp == 2 ? null : hasPictureListTmp != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id writes only byte 0; an id of 7 writes byte 1 followed by int 7.
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(mainPictureUrl);
        dest.writeString(address);
        dest.writeString(tels);
        dest.writeString(email);
        dest.writeString(horary);
        // A null Boolean is written as 2, false as 0 and true as 1, matching the constructor's
        // decoding.
        if (bold == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (bold ? 1 : 0));
        }
        dest.writeString(description);
        if (hasServiceList == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (hasServiceList ? 1 : 0));
        }
        if (hasPictureList == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (hasPictureList ? 1 : 0));
        }
    }

    /**
     * Android looks up this static CREATOR field to unparcel Location objects and arrays.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
