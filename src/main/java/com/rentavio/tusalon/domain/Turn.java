package com.rentavio.tusalon.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**Object that represents a turn booked by the user: where, when, which service and with whom.
 *
 */
public class Turn {
    private Integer id;
    private String locationName;
    /**
     * Day and time as "yyyy-MM-ddTHH:mm:ss".
     */
    private String date;
    private Integer minuteFrom;
    private Integer minuteTo;
    private String serviceName;
    private String resourceName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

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

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**Mapping of the Object from a JSON.
     * @param json JSONObject that has the key-values corresponding to the variables.
     * @return Turn with the attributes set.
     * @throws JSONException
     */
    public static Turn initWithAttributer(JSONObject json)throws JSONException{
        Turn turn=new Turn();

        // No key is required. Missing keys leave the field null, but a value of the wrong type
        // throws JSONException.
        if(json.has("id"))
            turn.setId(json.getInt("id"));
        if(json.has("locationName"))
            turn.setLocationName(json.getString("locationName"));
        if(json.has("date"))
            turn.setDate(json.getString("date"));
        if(json.has("minuteFrom"))
            turn.setMinuteFrom(json.getInt("minuteFrom"));
        if(json.has("minuteTo"))
            turn.setMinuteTo(json.getInt("minuteTo"));
        if(json.has("serviceName"))
            turn.setServiceName(json.getString("serviceName"));
        if(json.has("resourceName"))
            turn.setResourceName(json.getString("resourceName"));

        return turn;
    }

    public Turn(){

    }
}
