/*
 * Holds one time slot as a start minute, an end minute and an availability flag, each nullable.
 * initWithAttributer fills it from JSON, and Parcelable support passes it between Android
 * components. Each integer is parcelled as a presence byte, followed by the value when present,
 * and the flag as one byte where 2 stands for null.
 */
package com.rentavio.tusalon.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**Object that defines a Turn with the starting minute and the ending minute of it.
 * It has another attribute to know if the shift is available.
 */
public class Schedule implements Parcelable{
    private Boolean available;
    private Integer minuteFrom;
    private Integer minuteTo;

    public Integer getMinuteFrom() {
        return minuteFrom;
    }

    public void setMinuteFrom(Integer minuteFrom) {
        this.minuteFrom = minuteFrom;
    }

    public Integer getMinuteTo() {
        return minuteTo;
    }

    public void setMinuteTo(Integer minuteTo) {
        this.minuteTo = minuteTo;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    /**Mapping of the Object from a JSON.
     * @param json JSONObject that has the key-values corresponding to the variables.
     * @return Schedule with the attributes set.
     * @throws JSONException
     */
    public static Schedule initWithAttributer(JSONObject json)throws JSONException{
        Schedule scheduleTurn=new Schedule();

        // Each key is optional; a missing one leaves its field null, so callers must check for
        // null before unboxing.
        if(json.has("minuteFrom"))
            scheduleTurn.setMinuteFrom(json.getInt("minuteFrom"));
        if(json.has("minuteTo"))
            scheduleTurn.setMinuteTo(json.getInt("minuteTo"));
        if(json.has("available"))
            scheduleTurn.setAvailable(json.getBoolean("available"));

        return scheduleTurn;
    }

    public Schedule(){

    }

    /**
     * Reads minuteFrom, then minuteTo, then available, the same order writeToParcel uses.
     */
    protected Schedule(Parcel in) {
        if (in.readByte() == 0) {
            minuteFrom = null;
        } else {
            minuteFrom = in.readInt();
        }
        if (in.readByte() == 0) {
            minuteTo = null;
        } else {
            minuteTo = in.readInt();
        }
        byte availableTmp = in.readByte();
        // 2 decodes to null, 0 to false, and anything else to true.
        available = availableTmp == 2 ? null : availableTmp != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A minuteFrom of 540 is written as byte 1 followed by int 540; null is written as byte 0
        // alone, which the constructor reads back as null.
        if (minuteFrom == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(minuteFrom);
        }
        if (minuteTo == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(minuteTo);
        }
        if (available == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (available ? 1 : 0));
        }
    }

    /**
     * Required static field through which Android recreates Schedule objects and arrays from a
     * Parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

}
