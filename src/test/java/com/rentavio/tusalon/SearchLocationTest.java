/*
 * Drives MainActivity's search screen, opened on drawer item 100, through search by name, by the
 * device's location and by address, and reads the results from the intent the screen starts for
 * LocationListActivity. Web replies are observed with the WebEvents recorder from listen().
 * Failures are made by adding interceptors to the HTTP client that TuSalonRestClient hands out,
 * and a finally block removes them again. Tests that expect nothing to happen call settle() to let
 * a second of real time pass before checking that no event, loading view or started activity
 * appeared.
 */
package com.rentavio.tusalon;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rentavio.tusalon.domain.Location;
import com.rentavio.tusalon.events.BaseWebEvent;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClient;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.LocationResponse;
import com.rentavio.tusalon.ui.activities.LocationListActivity;
import com.rentavio.tusalon.ui.activities.MainActivity;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J8 (search by name), J9 (search near me), J10 (find by address) on the search screen of MainActivity. */
public class SearchLocationTest extends AppTestBase {

    @Test
    public void searchByNameWithTheButtonOrTheKeyboardOpensTheMatches() {
        MainActivity main = searchScreen();
        EditText name = (EditText) main.findViewById(R.id.txt_search_name);

        name.setText("bella");
        main.findViewById(R.id.btn_search_location_name).performClick();
        // The lowercase query "bella" matches the salon written with a capital B, and only that
        // salon.
        assertEquals(asList("Peluquería Bella Vista"), names(nextStarted(main)));

        shadowOf(main).setCurrentFocus(name); // the user is typing in the field
        name.setText("Parque");
        // IME_ACTION_SEARCH from the keyboard runs the same name search as the button.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(asList("Barbería El Parque"), names(nextStarted(main)));
    }

    @Test
    public void anEmptyNameOrAnotherKeyboardActionSendsNothing() {
        MainActivity main = searchScreen();
        EditText name = (EditText) main.findViewById(R.id.txt_search_name);
        WebEvents events = listen();

        // With the field still empty, the button only shows a toast and no request is made.
        main.findViewById(R.id.btn_search_location_name).performClick();
        assertEquals(main.getString(R.string.error_msg_empty_field_location_name), ShadowToast.getTextOfLatestToast());

        shadowOf(main).setCurrentFocus(name); // the user is typing in the field
        name.setText("bella");
        // IME_ACTION_DONE is not the search action, so this keyboard event must be ignored even
        // with text present.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // A request sent by mistake would be answered asynchronously, so the checks below wait
        // first.
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.loading_data_layout).getVisibility());
        // No web event of any kind was recorded, so neither step reached the network.
        assertTrue(events.events.isEmpty());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void searchNearMeWaitsForAFixThenListsTheNearestFirst() {
        MainActivity main = searchScreen();
        View nearMe = main.findViewById(R.id.btn_search_location_coordinates);

        // With no fix yet the search cannot start, so only an error toast appears.
        nearMe.performClick();
        assertEquals(main.getString(R.string.error_msg_no_location), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The device gets a fix beside Barbería El Parque (north of the other two).
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(4.6765);
        fix.setLongitude(-74.0482);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager passes the fix to its listeners, and idling the main looper
        // delivers it before the next click.
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        nearMe.performClick();
        // The results are ordered by distance from the fix, nearest first.
        assertEquals(asList("Barbería El Parque", "Salón Estilo Único", "Peluquería Bella Vista"), names(nextStarted(main)));
        // The toast count stays at one: the first click's error, and none from the successful
        // search.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void findByAddressPostsTheParsedSalonsAndTheSearchScreenOpensThem() {
        MainActivity main = searchScreen();
        WebEvents events = listen();

        // Calls the address search directly, without the screen's fields, with the activity as the
        // context.
        TuSalonRestClientUsage.getInstance().findLocationAddress(main, "Chapinero");
        BaseWebEvent ev = events.await(TuSalonRestClientUsage.POST_FIND_LOCATION_ADDRESS);
        assertTrue(ev instanceof WebEvent.OnSuccessFullResponse);
        LocationResponse response = (LocationResponse) ev.getBaseResponse();
        assertTrue(response.isValid());
        Location salon = response.getLocations().get(0);
        assertEquals(1, response.getLocations().size());
        // The one salon parsed for "Chapinero" keeps its id, name, address, phone and service-list
        // flag.
        assertEquals(asList(2, "Salón Estilo Único", "Calle 53 # 13-40, Chapinero, Bogotá", "601 555 0202", true),
                asList(salon.getId(), salon.getName(), salon.getAddress(), salon.getTels(), salon.getHasServiceList()));

        // The posted reply also makes the open search screen start the list, just as a name search
        // does.
        assertEquals(asList("Salón Estilo Único"), names(nextStarted(main)));
    }

    @Test
    public void aSearchReplyThatCannotBeParsedOrAnUnknownPathClearsTheLoadingView() {
        MainActivity main = searchScreen();
        // The cast gives access to the interceptor methods; this is the static client the app's
        // requests go through, so changes here affect every later request until they are removed.
        DefaultHttpClient http = (DefaultHttpClient) TuSalonRestClient.getClient().getHttpClient();
        // The server's reply loses its salons' addresses, which a salon cannot do without.
        HttpResponseInterceptor noAddress = (response, context) -> {
            response.getEntity().consumeContent(); // frees the kept-alive connection
            // The substituted reply is marked valid, but its single salon has no address, and the
            // screen must treat it as an unsuccessful response.
            response.setEntity(new StringEntity(
                    "{\"isValid\":true,\"errorMessage\":\"\",\"locations\":[{\"id\":1,\"name\":\"Sin dirección\"}]}", "UTF-8"));
        };
        // The request goes to a path the server does not know (404).
        HttpRequestInterceptor unknownPath = (request, context) ->
                ((RequestWrapper) request).setURI(URI.create("/api/MobileUser/findlocationsbynothing"));
        // The finally block removes both interceptors even if an assertion fails, so they cannot
        // carry over into other tests.
        try {
            http.addResponseInterceptor(noAddress);
            assertLoadingClearedWithoutList(main, WebEvent.OnUnsuccessFullResponse.class);
            // The response rewrite is removed before the second case, so only the request path
            // changes there.
            http.removeResponseInterceptorByClass(noAddress.getClass());
            http.addRequestInterceptor(unknownPath);
            assertLoadingClearedWithoutList(main, WebEvent.OnErrorResponse.class);
        } finally {
            // Removing by class does nothing when that interceptor is already gone, so both
            // removals can run whichever step failed.
            http.removeResponseInterceptorByClass(noAddress.getClass());
            http.removeRequestInterceptorByClass(unknownPath.getClass());
        }
    }

    /**
     * Runs one name search and checks that the loading view is shown on the click, that the
     * name-search event has the expected class, and that afterwards the loading view is hidden and
     * no list was opened.
     */
    private static void assertLoadingClearedWithoutList(MainActivity main, Class<?> outcome) {
        WebEvents events = listen();
        View loading = main.findViewById(R.id.loading_data_layout);
        ((EditText) main.findViewById(R.id.txt_search_name)).setText("bella");
        main.findViewById(R.id.btn_search_location_name).performClick();
        // The loading view appears at once on the click, before any reply.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(outcome.isInstance(events.await(TuSalonRestClientUsage.POST_FIND_LOCATION_NAME)));
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    private static MainActivity searchScreen() {
        return start(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("com.rentavio.tusalon_drawermenuitems", 100));
    }

    /** Checks the list screen was started and returns the names of the salons it was given. */
    private static List<String> names(Intent intent) {
        // Fails unless the intent targets LocationListActivity.
        assertEquals(LocationListActivity.class.getName(), intent.getComponent().getClassName());
        List<String> names = new ArrayList<>();
        // The salons travel as a parcelable ArrayList under this extra key, in order, which the
        // near-me test relies on.
        for (Location l : intent.<Location>getParcelableArrayListExtra("com.rentavio.tusalon_location_list")) {
            names.add(l.getName());
        }
        return names;
    }

    /** Lets a second of real time pass with the main looper running, so a stray reply would arrive. */
    private static void settle() {
        // Waits on the wall clock rather than the looper's clock, so a reply arriving in real time
        // still has a second to show up; each pass idles the looper 50 ms ahead and sleeps 10 ms.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so the test fails instead of ending the wait
                // early.
                throw new RuntimeException(e);
            }
        }
    }
}
