package com.rentavio.tusalon.net.responses;

import com.rentavio.tusalon.domain.Location;

public class LocationDetailResponse extends BaseResponse {
    /**
     * The location parsed from the top level of the reply.
     */
    private Location location;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
