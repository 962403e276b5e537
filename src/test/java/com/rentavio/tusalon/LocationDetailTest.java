/*
 * Drives the salon list, the salon detail screen and the favourites list through real clicks, and
 * reads the outcome from views, from the intents that were started and from the EntityLocation
 * store. The detail screen fills from a web reply that arrives later, so the tests wait until the
 * name label has text before they compare anything. Where a reply matters, listen() is called
 * before the call that sends the request, and the reply is then awaited by its request type. The
 * favourites test saves entities directly and then reaches the list through the main screen's
 * drawer. The helpers at the bottom turn adapters and stored entities into lists of names, so
 * order and content can be checked in one assertEquals.
 */
package com.rentavio.tusalon;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.Location;
import com.rentavio.tusalon.entity.EntityLocation;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.LocationDetailResponse;
import com.rentavio.tusalon.net.responses.LocationResponse;
import com.rentavio.tusalon.ui.activities.LocationDetailActivity;
import com.rentavio.tusalon.ui.activities.LocationListActivity;
import com.rentavio.tusalon.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J11 (salon list -> detail), J12 (favourite toggle), J13 (my favourites). */
public class LocationDetailTest extends AppTestBase {

    /**
     * Extra key that carries a salon id to the detail screen. Reads pass a default of -1, so a
     * missing extra fails the comparison instead of matching a real id.
     */
    private static final String ID = "com.rentavio.tusalon_id";

    @Test
    public void tappingARowOpensTheDetailOfThatSalon() {
        // The list gets real search results for "Bogotá" from foundByAddress, so the three row
        // names asserted below follow the order of the search reply.
        LocationListActivity list = start(LocationListActivity.class, new Intent(app(), LocationListActivity.class)
                .putParcelableArrayListExtra("com.rentavio.tusalon_location_list", foundByAddress("Bogotá")));
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        assertEquals(asList("Peluquería Bella Vista", "Salón Estilo Único", "Barbería El Parque"), rowNames(rows));

        shadowOf(rows).clickFirstItemContainingText("Barbería El Parque");
        // This is checked right after the tap, before any detail screen has loaded, so the list
        // must hide its loading view while it handles the click itself.
        assertEquals("back from the detail the list must not stay covered", View.GONE, loading(list).getVisibility());
        Intent next = nextStarted(list);
        assertEquals(LocationDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row is the third one and its id 3 travels in the extra.
        assertEquals(3, next.getIntExtra(ID, -1));

        // loadedDetail returns only after the name label has text, so the four labels are read
        // after the reply has been applied.
        Activity detail = loadedDetail(next);
        assertEquals(asList("Barbería El Parque", "Carrera 15 # 93-07, Chicó, Bogotá", "601 555 0303 - 315 555 0303",
                "Martes a Domingo 10:00 am - 8:00 pm"), asList(text(detail, R.id.lab_location_name),
                text(detail, R.id.lab_address_location), text(detail, R.id.lab_phone_location),
                text(detail, R.id.lab_schedule_location)));
    }

    @Test
    public void theHeartSavesAndDeletesTheFavouriteAndShowsIt() {
        Activity detail = loadedDetail(detailIntent(1));
        View heart = detail.findViewById(R.id.img_favorite);
        assertFalse(heart.isSelected());

        // One tap must both select the heart and store the salon, so the view state and
        // EntityLocation are checked together.
        heart.performClick();
        assertTrue(heart.isSelected());
        assertTrue(EntityLocation.isFavorite("1"));
        assertEquals(asList("Peluquería Bella Vista"), storedNames());

        // A later visit shows the salon as a favourite; a tap removes it.
        View heartAgain = loadedDetail(detailIntent(1)).findViewById(R.id.img_favorite);
        // The second detail screen is a new activity, so its selected heart can only come from the
        // stored favourite.
        assertTrue(heartAgain.isSelected());
        heartAgain.performClick();
        assertFalse(heartAgain.isSelected());
        assertFalse(EntityLocation.isFavorite("1"));
        // getAll being empty shows that the second tap deletes the entity and does not just unflag
        // it.
        assertTrue(EntityLocation.getAll().isEmpty());
    }

    @Test
    public void aDetailReplyThatCannotBeParsedClearsLoadingAndTapsDoNothing() {
        // The server answers an unknown salon without an address. The screen shows loading until a reply.
        WebEvents events = listen();
        // listen() comes before start because the detail screen sends its request while it is
        // starting.
        Activity detail = start(LocationDetailActivity.class, detailIntent(99));
        // Id 99 comes back as OnUnsuccessFullResponse, not as a success or an error.
        assertTrue(events.await(TuSalonRestClientUsage.POST_GET_LOCATION_DETAIL) instanceof WebEvent.OnUnsuccessFullResponse);
        assertEquals(View.GONE, detail.findViewById(R.id.loading_data_layout).getVisibility());
        // The name label stays empty because nothing from the failed reply was applied.
        assertEquals("", text(detail, R.id.lab_location_name));
        // A reply marked not valid also clears the loading view, and its salon is not taken.
        loading(detail).setVisibility(View.VISIBLE);
        // A success event is built by hand around a Location that has only id 99 set and no name
        // or address. It is posted straight to the application's Otto bus, so the screen's handler
        // runs without a server round trip.
        LocationDetailResponse refused = new LocationDetailResponse();
        refused.setLocation(new Location());
        refused.getLocation().setId(99);
        WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
        ev.setRequestType(TuSalonRestClientUsage.POST_GET_LOCATION_DETAIL);
        ev.setBaseResponse(refused);
        TusalonApplication.getEventBus().post(ev);
        // Otto delivers to subscribers on the thread that posts, so the loading view can be
        // checked on the very next line without waiting.
        assertEquals(View.GONE, loading(detail).getVisibility());

        // With no salon taken, taps on the heart and on the turn-search button must neither store
        // a favourite nor start a screen. peekNextStartedActivity checks for a started screen
        // without consuming the intent.
        detail.findViewById(R.id.img_favorite).performClick();
        detail.findViewById(R.id.btn_search_turn).performClick();
        assertFalse(detail.findViewById(R.id.img_favorite).isSelected());
        assertTrue(EntityLocation.getAll().isEmpty());
        assertNull(shadowOf(detail).peekNextStartedActivity());
    }

    @Test
    public void detailsThatArriveWhileTheScreenIsAwayAreAskedForAgainOnReturn() {
        WebEvents events = listen();
        // The controller is built by hand instead of through start so that each lifecycle step can
        // be driven one at a time.
        ActivityController<LocationDetailActivity> controller =
                Robolectric.buildActivity(LocationDetailActivity.class, detailIntent(1)).create().start().resume();
        // The screen is paused and stopped before the reply is awaited, so the reply lands while
        // the screen is away; the awaited event itself is not used.
        controller.pause().stop();
        events.await(TuSalonRestClientUsage.POST_GET_LOCATION_DETAIL);

        // After restart, resume and visible, the name label must fill with no further action from
        // the test, which shows the screen takes up the details once it is back.
        controller.restart().resume().visible();
        Activity detail = controller.get();
        waitFor(() -> !text(detail, R.id.lab_location_name).isEmpty());
        assertEquals("Peluquería Bella Vista", text(detail, R.id.lab_location_name));
        assertEquals(View.GONE, loading(detail).getVisibility());
    }

    @Test
    public void myFavouritesListsStoredSalonsAndItsDialogDeletesOrOpensOne() {
        // Ids 1 and 3 are saved in this order, and the favourites list is expected to show them in
        // the same order.
        new EntityLocation(1, "Peluquería Bella Vista", "Carrera 7 # 24-89, La Candelaria, Bogotá", null).save();
        new EntityLocation(3, "Barbería El Parque", "Carrera 15 # 93-07, Chicó, Bogotá", null).save();
        // The main screen starts with the drawer extra set to 100; picking "Favoritos" must move
        // the selected menu id to 102.
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("com.rentavio.tusalon_drawermenuitems", 100));

        shadowOf((ListView) main.findViewById(R.id.left_drawer)).clickFirstItemContainingText("Favoritos");
        // Idling the main looper runs the fragment change posted by the drawer click before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(102, main.getSelectedMenuId());
        assertEquals(asList("Peluquería Bella Vista", "Barbería El Parque"), rowNames(favourites(main)));

        Dialog dialog = favouriteDialog(main, "Peluquería Bella Vista");
        dialog.findViewById(R.id.btn_delete_fav).performClick();
        // A second idle lets the dismissal and the list refresh after the delete take effect, so
        // both the view and the store can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(asList("Barbería El Parque"), rowNames(favourites(main)));
        assertEquals(asList("Barbería El Parque"), storedNames());

        // "See location" on the remaining favourite opens the detail screen with id 3, the id it
        // was saved with.
        favouriteDialog(main, "Barbería El Parque").findViewById(R.id.btn_see_location).performClick();
        Intent next = nextStarted(main);
        assertEquals(LocationDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra(ID, -1));
    }

    /**
     * Runs the real address search and returns the salons in its reply. The listener is registered
     * first so the reply is not missed, and the cast expects the event to carry a
     * LocationResponse.
     */
    private static ArrayList<Location> foundByAddress(String address) {
        WebEvents events = listen();
        TuSalonRestClientUsage.getInstance().findLocationAddress(app(), address);
        return ((LocationResponse) events.await(TuSalonRestClientUsage.POST_FIND_LOCATION_ADDRESS).getBaseResponse()).getLocations();
    }

    private static Intent detailIntent(int id) {
        return new Intent(app(), LocationDetailActivity.class).putExtra(ID, id);
    }

    /** Starts the detail screen and waits until /getlocationdetails has filled it. */
    private static Activity loadedDetail(Intent intent) {
        Activity detail = start(LocationDetailActivity.class, intent);
        waitFor(() -> !text(detail, R.id.lab_location_name).isEmpty());
        return detail;
    }

    /**
     * Reads whatever fragment sits in content_frame at the moment of the call, so callers idle the
     * looper after any navigation before using it.
     */
    private static ListView favourites(MainActivity main) {
        return (ListView) main.getFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(android.R.id.list);
    }

    /** Taps the favourite row and returns the options dialog it opens, after checking its title. */
    private static Dialog favouriteDialog(MainActivity main, String name) {
        shadowOf(favourites(main)).clickFirstItemContainingText(name);
        // The click only schedules the dialog, so the looper is idled before getLatestDialog.
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog of the whole test, which is why
        // its title is checked against the tapped name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(name, ((TextView) dialog.findViewById(R.id.lab_location_name)).getText().toString());
        return dialog;
    }

    /**
     * Casts the view to TextView and returns its text as a String, so an empty label compares
     * equal to "".
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds every row with getView(i, null, list) instead of reading the visible children, so
     * rows that are off screen or not yet laid out are still counted. Each row must hold a
     * lab_name TextView.
     */
    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lab_name)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the name field of each stored EntityLocation, in the order getAll gives them.
     */
    private static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (EntityLocation e : EntityLocation.getAll()) {
            names.add(e.name);
        }
        return names;
    }
}
