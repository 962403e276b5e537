/*
 * Marker subclasses of BaseWebEvent, so bus subscribers can tell error, unsuccessful and
 * successful responses apart by type.
 */
package com.rentavio.tusalon.events;

public class WebEvent {
    public static class OnErrorResponse extends BaseWebEvent {
    }

    public static class OnUnsuccessFullResponse extends BaseWebEvent {
    }

    public static class OnSuccessFullResponse extends BaseWebEvent {
    }
}
