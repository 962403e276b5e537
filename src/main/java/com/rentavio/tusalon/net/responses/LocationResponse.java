/*
 * Carries the list of locations parsed from a reply; getLocations returns null until setLocations
 * is called.
 */
package com.rentavio.tusalon.net.responses;

import com.rentavio.tusalon.domain.Location;

import java.util.ArrayList;

public class LocationResponse extends BaseResponse {
    private ArrayList<Location> locations;

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }
}
