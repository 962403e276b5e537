/*
 * Checks the rules for choosing between device location fixes, and for building salons from JSON
 * and from parcels. The first test registers a Fixes subscriber on the event bus, changes the
 * shadow location manager's last known GPS fix, and reconnects the Google API client after each
 * change to see which fixes get published. The isBetterLocation tests probe the edges of the
 * two-minute window and the accuracy margins with fixes from fix(). All of those fixes share one
 * set of coordinates, so only time, accuracy and provider differ. The salon tests compare the same
 * twelve getters, through fields(), before and after parsing or a parcel round trip.
 */
package com.rentavio.tusalon;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static com.rentavio.tusalon.util.Util.isBetterLocation;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;

import com.google.android.gms.common.api.GoogleApiClient;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.events.Event;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** J22 (device location) and the rules of fixes and salons it and the searches rest on. */
public class LocationRulesTest extends AppTestBase {

    /**
     * Base fix time in milliseconds, large enough that offsets such as T - 3 * 60_000 stay
     * positive.
     */
    private static final long T = 1_000_000_000L;
    /**
     * Two minutes in milliseconds. The window tests use exactly this gap, and this gap plus or
     * minus one.
     */
    private static final long TWO_MINUTES = 120_000L;

    /**
     * Otto calls on for each NewLocationEvent posted while the object is registered, and got keeps
     * the fixes in the order they arrive.
     */
    public static class Fixes {
        final List<Location> got = new ArrayList<>();

        @Subscribe
        public void on(Event.NewLocationEvent ev) {
            got.add(ev.location);
        }
    }

    @Test
    public void connectingTakesTheLastFixOnlyWhenItRanksBetter() {
        Fixes fixes = new Fixes();
        TusalonApplication.getEventBus().register(fixes);
        ShadowLocationManager device = shadowOf(app().getSystemService(LocationManager.class));
        GoogleApiClient client = tusalon().getGoogleApiClient();

        // With no earlier fix, the first connection takes this 50 m fix.
        Location first = fix(GPS_PROVIDER, T, 50);
        device.setLastKnownLocation(GPS_PROVIDER, first);
        client.connect();
        // This fix is three minutes older than the current one, past the two-minute window, so it
        // is passed over despite its 5 m accuracy.
        Location older = fix(GPS_PROVIDER, T - 3 * 60_000, 5);
        device.setLastKnownLocation(GPS_PROVIDER, older);
        reconnect(client);
        // This fix is one minute newer, from the same provider and with the same 50 m accuracy, so
        // it is taken.
        Location newer = fix(GPS_PROVIDER, T + 60_000, 50);
        device.setLastKnownLocation(GPS_PROVIDER, newer);
        reconnect(client);

        // The older fix never reaches the subscriber, and the stored user location is the very
        // instance that was published last.
        assertEquals(asList(first, newer), fixes.got);
        assertSame(newer, tusalon().getUserLocation());
    }

    @Test
    public void beyondTwoMinutesTheNewerFixWinsWhateverItsAccuracy() {
        Location current = fix(GPS_PROVIDER, T, 10);
        // With no current fix, any fix ranks better, even one at time 0.
        assertTrue(isBetterLocation(fix(GPS_PROVIDER, 0, 10), null));
        // One millisecond past two minutes newer wins, even from another provider at 5000 m.
        assertTrue(isBetterLocation(fix(NETWORK_PROVIDER, T + TWO_MINUTES + 1, 5000), current));
        assertFalse(isBetterLocation(fix(GPS_PROVIDER, T - TWO_MINUTES - 1, 1), current));
        // Exactly two minutes apart is not yet "significantly" newer or older.
        assertFalse(isBetterLocation(fix(NETWORK_PROVIDER, T + TWO_MINUTES, 5000), current));
        // This fix is not significantly older either, so accuracy decides: 1 m against 10 m is
        // more accurate.
        assertTrue(isBetterLocation(fix(GPS_PROVIDER, T - TWO_MINUTES, 1), current));
    }

    @Test
    public void withinTwoMinutesAccuracyThenProviderDecide() {
        // Accuracy is compared as new minus current. 300 against 100 gives 200, the largest gap
        // still accepted from the same provider; 301 gives 201, which is refused.
        Location current = fix(GPS_PROVIDER, T, 100);
        assertTrue(isBetterLocation(fix(NETWORK_PROVIDER, T - 60_000, 99), current)); // more accurate
        assertTrue(isBetterLocation(fix(NETWORK_PROVIDER, T + 1, 100), current));     // newer, not less accurate
        assertFalse(isBetterLocation(fix(GPS_PROVIDER, T - 1, 100), current));       // older, not more accurate
        assertTrue(isBetterLocation(fix(GPS_PROVIDER, T + 1, 300), current));         // newer, same provider, 200 worse
        assertFalse(isBetterLocation(fix(NETWORK_PROVIDER, T + 1, 300), current));    // ... but from another provider
        assertFalse(isBetterLocation(fix(GPS_PROVIDER, T + 1, 301), current));        // significantly less accurate
        assertTrue(isBetterLocation(fix(null, T + 1, 300), fix(null, T, 100)));       // two unknown providers match
    }

    @Test
    public void aSalonNeedsAnAddressAndNothingElse() throws Exception {
        // Only "address" is given, so every other getter returns null, the id included.
        com.rentavio.tusalon.domain.Location bare =
                com.rentavio.tusalon.domain.Location.initWithAttributer(new JSONObject("{\"address\":\"Calle 1\"}"));
        assertEquals(asList("Calle 1", null, null, null, null, null, null, null, null, null, null, null), fields(bare));

        // Other fields cannot make up for a missing address: parsing throws JSONException.
        assertThrows(JSONException.class, () -> com.rentavio.tusalon.domain.Location.initWithAttributer(
                new JSONObject("{\"id\":1,\"name\":\"Sin dirección\",\"tels\":\"1\",\"bold\":true}")));
    }

    @Test
    public void aSalonSurvivesAParcelWithNullsAndThreeStateFlags() {
        // An all-null salon must come back from the parcel with all twelve getters still null.
        com.rentavio.tusalon.domain.Location empty = new com.rentavio.tusalon.domain.Location();
        assertEquals(fields(empty), fields(throughParcel(empty)));

        // The three Boolean flags hold false, true, null in a and null, false, true in b, so a
        // null flag must survive next to set ones and must not come back as false. Salon a also
        // has id 0.
        com.rentavio.tusalon.domain.Location a = salon(0, false, true, null);
        com.rentavio.tusalon.domain.Location b = salon(7, null, false, true);
        // A null tels among non-null strings checks that the string fields stay aligned in the
        // parcel.
        b.setTels(null);
        assertEquals(fields(a), fields(throughParcel(a)));
        assertEquals(fields(b), fields(throughParcel(b)));
    }

    /**
     * Disconnects and connects again, so that each change to the last known fix is met by a fresh
     * connection.
     */
    private static void reconnect(GoogleApiClient client) {
        client.disconnect();
        client.connect();
    }

    /**
     * Coordinates are fixed, so fixes differ only by provider, time and accuracy.
     */
    private static Location fix(String provider, long time, float accuracy) {
        Location fix = new Location(provider);
        fix.setLatitude(4.6);
        fix.setLongitude(-74.07);
        fix.setTime(time);
        fix.setAccuracy(accuracy);
        return fix;
    }

    private static com.rentavio.tusalon.domain.Location salon(int id, Boolean bold, Boolean services, Boolean pictures) {
        com.rentavio.tusalon.domain.Location l = new com.rentavio.tusalon.domain.Location();
        l.setId(id);
        l.setName("name" + id);
        l.setIconUrl("icon" + id);
        l.setMainPictureUrl("picture" + id);
        l.setAddress("address" + id);
        l.setTels("tels" + id);
        l.setEmail("email" + id);
        l.setHorary("horary" + id);
        l.setBold(bold);
        l.setDescription("description" + id);
        l.setHasServiceList(services);
        l.setHasPictureList(pictures);
        return l;
    }

    private static com.rentavio.tusalon.domain.Location throughParcel(com.rentavio.tusalon.domain.Location l) {
        Parcel parcel = Parcel.obtain();
        try {
            l.writeToParcel(parcel, 0);
            // The read must start from position 0, where writeToParcel began writing.
            parcel.setDataPosition(0);
            com.rentavio.tusalon.domain.Location back = com.rentavio.tusalon.domain.Location.CREATOR.createFromParcel(parcel);
            // No bytes may remain, so CREATOR must read exactly what writeToParcel wrote.
            assertEquals(0, parcel.dataAvail());
            return back;
        } finally {
            // The finally block recycles the parcel even when an assertion fails.
            parcel.recycle();
        }
    }

    private static List<Object> fields(com.rentavio.tusalon.domain.Location l) {
        // Twelve getters in a fixed order, with the address first, so lists from two salons can be
        // compared element by element.
        return asList(l.getAddress(), l.getId(), l.getName(), l.getIconUrl(), l.getMainPictureUrl(), l.getTels(),
                l.getEmail(), l.getHorary(), l.getBold(), l.getDescription(), l.getHasServiceList(), l.getHasPictureList());
    }
}
