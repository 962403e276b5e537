/*
 * Groups plain event payload classes: a new device location, a session change whose isLogged is
 * true after login and false after logout, and an empty location-deleted marker.
 */
package com.rentavio.tusalon.events;

import android.location.Location;

public class Event {
    public static class NewLocationEvent {
        public Location location;

        public NewLocationEvent(Location location) {
            this.location = location;
        }
    }

    public static class SessionStateChanged {
        public boolean isLogged;

        public SessionStateChanged(boolean isLogged){
            this.isLogged = isLogged;
        }
    }

    public static class LocationDeleted {
    }

}
