/*
 * Drives the booking screens against the test server that AppTestBase starts: SearchTurnActivity
 * picks a category, service and person; SearchTurnContinueActivity shows seven days and their
 * slots; ConfirmReservationActivity books a slot after checking the phone number. Server state is
 * set up through the app's own client: signedUpUser stores a session, and freeMinute, book and
 * bookAt query and take slots for service 11 with person 101. Screens are driven by clicks and by
 * error events posted straight on the bus, while waitFor and settle pump the main looper as
 * replies come back from the client's threads. The package-visible static helpers are shared with
 * MyDatesTest.
 */
package com.rentavio.tusalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.Resource;
import com.rentavio.tusalon.domain.Schedule;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.CreateTurnResponse;
import com.rentavio.tusalon.net.responses.ScheduleResponse;
import com.rentavio.tusalon.ui.activities.ConfirmReservationActivity;
import com.rentavio.tusalon.ui.activities.LoginActivity;
import com.rentavio.tusalon.ui.activities.MainActivity;
import com.rentavio.tusalon.ui.activities.SearchTurnActivity;
import com.rentavio.tusalon.ui.activities.SearchTurnContinueActivity;
import com.rentavio.tusalon.ui.fragments.ConfirmReservationFragment;
import com.rentavio.tusalon.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** J16 (search a turn), J17 (pick day and slot), J18 (confirm reservation) and the booking rules. */
public class BookingTest extends AppTestBase {

    /**
     * Passed in location_name_key and expected unchanged on every intent a screen starts next.
     */
    static final String SALON_NAME = "Peluquería Bella Vista";
    /**
     * Prefix of every intent extra key the screens read and write, so K + "service" is the key of
     * the Service parcel.
     */
    private static final String K = "com.rentavio.tusalon_";
    /**
     * Start minute of the turn list's first row; rows are 60 minutes apart, so a row index is
     * (minute - OPEN) / 60, as the tests below compute it.
     */
    private static final int OPEN = 480;

    @Test
    public void searchTurnPicksCategoryServiceAndPersonThenContinues() {
        WebEvents events = listen();
        Activity screen = start(SearchTurnActivity.class, searchIntent(1));
        Spinner services = screen.findViewById(R.id.spin_who_service);
        Spinner persons = screen.findViewById(R.id.spin_person);
        // Salon 1 opens on the women's category; the wait holds until its single person is listed
        // and the loading view is hidden.
        waitFor(() -> persons.getCount() == 1 && loadingGone(screen));
        // Lets any late reply and the spinner's selection callbacks land before the selections are
        // read.
        settle();
        assertEquals("Corte de cabello dama", services.getSelectedItem());
        assertEquals("Carolina Gómez", persons.getSelectedItem());

        // Switching to the child category must reload both spinners, so the wait needs the new
        // first service and its two persons together.
        screen.findViewById(R.id.radio_child).performClick();
        waitFor(() -> "Corte infantil".equals(services.getSelectedItem()) && persons.getCount() == 2 && loadingGone(screen));
        settle();
        // Index 1 is the second person, whom the continue intent must carry as id 102, Andrés
        // Rojas.
        persons.setSelection(1);
        settle();
        screen.findViewById(R.id.btn_continue).performClick();

        Intent next = nextStarted(screen);
        assertEquals(SearchTurnContinueActivity.class.getName(), next.getComponent().getClassName());
        Service service = next.getParcelableExtra(K + "service");
        Resource person = next.getParcelableExtra(K + "resource");
        assertEquals("14 Corte infantil", service.getId() + " " + service.getName());
        assertEquals("102 Andrés Rojas", person.getId() + " " + person.getName());
        assertEquals(SALON_NAME, next.getStringExtra(K + "location_name_key"));
    }

    @Test
    public void aLateReplyForTheFormerCategoryIsNotTakenForTheNewOne() throws Exception {
        // The women's requests of the screen's start are still unanswered when men is checked.
        ActivityController<SearchTurnActivity> controller =
                Robolectric.buildActivity(SearchTurnActivity.class, searchIntent(1)).create().start().postCreate(null).resume();
        Activity screen = controller.get();
        // Sleeping on the test thread without idling the main looper keeps the women's replies
        // undelivered, so the men's click happens while they are still pending.
        Thread.sleep(500);
        screen.findViewById(R.id.radio_man).performClick();
        // The lifecycle is completed only after the click, so the category switch races the first
        // replies.
        controller.visible();
        Spinner services = screen.findViewById(R.id.spin_who_service);
        Spinner persons = screen.findViewById(R.id.spin_person);
        // A late women's reply taken for the men's category would leave "Corte de cabello dama"
        // and "Carolina Gómez" selected instead.
        waitFor(() -> persons.getCount() == 1 && loadingGone(screen));
        settle();
        assertEquals("Corte clásico caballero", services.getSelectedItem());
        assertEquals("Andrés Rojas", persons.getSelectedItem());
    }

    @Test
    public void aPickedServiceWhosePersonsDoNotComeLeavesNoneToContinueWith() {
        Activity screen = start(SearchTurnActivity.class, searchIntent(1));
        Spinner services = screen.findViewById(R.id.spin_who_service);
        Spinner persons = screen.findViewById(R.id.spin_person);
        waitFor(() -> persons.getCount() == 1 && loadingGone(screen));
        settle();
        // Another service is picked and its persons cannot be fetched.
        services.getOnItemSelectedListener().onItemSelected(services, null, 1, 1);
        // Posts the failure event the client would post, without any request reaching the server.
        TusalonApplication.getEventBus().post(error(TuSalonRestClientUsage.POST_GET_SERVICE_RESOURCE));
        assertTrue(loadingGone(screen));
        // The failed fetch must leave the person spinner with no selection rather than the former
        // service's person.
        assertNull(persons.getSelectedItem());
        screen.findViewById(R.id.btn_continue).performClick();
        // With no person picked, continue must start nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSalonWithoutWomensServicesStopsLoadingAndContinueDoesNothing() {
        WebEvents events = listen();
        Activity empty = start(SearchTurnActivity.class, searchIntent(3));
        // Waiting for the category reply is enough: salon 3 has no women's services, so no service
        // or person request follows.
        events.await(TuSalonRestClientUsage.POST_GET_SERVICE_CATEGORY);
        settle();
        assertTrue(loadingGone(empty));
        empty.findViewById(R.id.btn_continue).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void sevenDaysFromTodayAndOnlyAFreeSlotOpensTheConfirmation() {
        String tomorrow = day(1);
        // book sends the stored session token, so a user must be signed up first.
        signedUpUser();
        // Worked example: if book takes minute 600, the taken row is (600 - 480) / 60 = 2, the
        // third row.
        int takenRow = (book(tomorrow) - OPEN) / 60;
        WebEvents events = listen();
        Activity screen = start(SearchTurnContinueActivity.class, new Intent(app(), SearchTurnContinueActivity.class)
                .putExtra(K + "service", haircut()).putExtra(K + "resource", carolina())
                .putExtra(K + "location_name_key", SALON_NAME));
        int[] days = {R.id.lab_num_day_one, R.id.lab_num_day_two, R.id.lab_num_day_three, R.id.lab_num_day_four,
                R.id.lab_num_day_five, R.id.lab_num_day_six, R.id.lab_num_day_seven};
        // The seven labels must read today's day of month and the six after it, with Calendar
        // carrying the count across a month's end.
        Calendar c = Calendar.getInstance();
        for (int id : days) {
            assertEquals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), text(screen.findViewById(id)));
            c.add(Calendar.DATE, 1);
        }
        assertTrue(screen.findViewById(days[0]).isSelected());
        // The first day is selected on start and triggers exactly one turns request.
        waitFor(() -> count(events, TuSalonRestClientUsage.POST_GET_POSSIBLE_TURNS) == 1);

        // The second day is tomorrow, where the slot was just booked; its click must issue a
        // second turns request.
        screen.findViewById(days[1]).performClick();
        waitFor(() -> count(events, TuSalonRestClientUsage.POST_GET_POSSIBLE_TURNS) == 2);
        assertTrue(screen.findViewById(days[1]).isSelected());
        assertFalse(screen.findViewById(days[0]).isSelected());

        ListView list = screen.findViewById(android.R.id.list);
        // Each row view is built fresh from the adapter, so this reads the adapter's data for that
        // row.
        assertEquals("No Disponible", availability(list, takenRow));
        // A taken row must only show a toast and start nothing.
        list.performItemClick(null, takenRow, takenRow);
        assertEquals("Este Horario no esta disponible", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Finds the first row the adapter marks "Disponible".
        int freeRow = 0;
        while (!"Disponible".equals(availability(list, freeRow))) {
            freeRow++;
        }
        list.performItemClick(null, freeRow, freeRow);
        Intent next = nextStarted(screen);
        assertEquals(ConfirmReservationActivity.class.getName(), next.getComponent().getClassName());
        Schedule slot = next.getParcelableExtra(K + "schedule");
        // Worked example: for freeRow 0 the slot must start at minute 480.
        assertEquals(OPEN + 60 * freeRow, (int) slot.getMinuteFrom());
        assertEquals(11, (int) ((Service) next.getParcelableExtra(K + "service")).getId());
        assertEquals(101, (int) ((Resource) next.getParcelableExtra(K + "resource")).getId());
        // date_json carries the yyyy-MM-dd day string, while date carries the display text that
        // the selected-date label begins with.
        assertEquals(tomorrow, next.getStringExtra(K + "date_json"));
        assertTrue(text(screen.findViewById(R.id.lab_date_selected)).startsWith(next.getStringExtra(K + "date")));
        assertEquals(SALON_NAME, next.getStringExtra(K + "location_name_key"));
    }

    @Test
    public void aDayWhoseTurnsDoNotComeShowsNoOtherDaysTurns() {
        // This person does not give the service: the refusal clears the loading view.
        WebEvents events = listen();
        // A copy of Carolina with id 102, a person who does not give service 11.
        Resource andres = carolina();
        andres.setId(102);
        Activity refused = start(SearchTurnContinueActivity.class, continueIntent(andres));
        // The server refuses this pair, and that reply alone must hide the loading view.
        events.await(TuSalonRestClientUsage.POST_GET_POSSIBLE_TURNS);
        assertTrue(loadingGone(refused));

        Activity screen = start(SearchTurnContinueActivity.class, continueIntent(carolina()));
        ListView list = screen.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() > 0);
        // Selecting another day and then failing its request must not leave the first day's rows
        // in the list.
        screen.findViewById(R.id.lab_num_day_two).performClick();
        TusalonApplication.getEventBus().post(error(TuSalonRestClientUsage.POST_GET_POSSIBLE_TURNS));
        assertTrue(loadingGone(screen));
        // The failure removes the list's adapter entirely rather than keeping the former day's
        // turns.
        assertNull(list.getAdapter());
    }

    @Test
    public void confirmationSendsALoggedOutUserToLoginThenBooksAndOpensMyDates() {
        String date = day(2);
        // Asked while logged out, since this test signs up only after the login hand-off.
        int minute = freeMinute(date);
        Activity screen = start(ConfirmReservationActivity.class, confirmIntent(date, minute));

        // Without a stored session, reserving must open login and record the fragment as its
        // origin.
        reserve(screen, "3001234567");
        Intent login = nextStarted(screen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ConfirmReservationFragment.class.getName(), login.getStringExtra(K + "origin_activity_class"));
        assertTrue("back from login the form must not stay covered by the loading view", loadingGone(screen));

        // Signing up stores the session, so the retry on the same screen now books.
        signedUpUser();
        reserve(screen, "3001234567");
        Intent main = nextStarted(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After booking, main opens on menu item 101.
        assertEquals(101, main.getIntExtra(K + "drawermenuitems", 0));
        assertEquals("Su cita ha sido reservada", ShadowToast.getTextOfLatestToast());
        // The booked minute must no longer be the day's first free one.
        assertNotEquals(minute, freeMinute(date));
    }

    @Test
    public void aTakenSlotCannotBeBookedTwice() {
        signedUpUser();
        String date = day(3);
        // The slot is taken before the screen opens, so the screen's own request asks for a taken
        // slot.
        int minute = book(date);
        WebEvents events = listen();
        Activity screen = start(ConfirmReservationActivity.class, confirmIntent(date, minute));

        reserve(screen, "3001234567");
        // The server answers created=false; the screen must show no toast, start nothing and clear
        // the loading view.
        assertFalse(((CreateTurnResponse) events.await(TuSalonRestClientUsage.POST_CREATE_TURN).getBaseResponse()).getCreated());
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(loadingGone(screen));
    }

    @Test
    public void phoneMustBeExactlyTenDigits() {
        signedUpUser();
        WebEvents events = listen();
        Activity screen = start(ConfirmReservationActivity.class, confirmIntent(day(6), OPEN));

        // Nine digits, ten characters with letters, and eleven digits: each fails the ten-digit
        // rule.
        String[] phones = {"300123456", "30012345ab", "30012345678"};
        for (int i = 0; i < phones.length; i++) {
            String phone = phones[i];
            reserve(screen, phone);
            // Each rejected attempt adds exactly one toast, so after attempt i the count is i + 1.
            assertEquals(phone, i + 1, ShadowToast.shownToastCount());
            assertEquals(phone, "El celular debe tener 10 dígitos", ShadowToast.getTextOfLatestToast());
            assertTrue(phone + ": the loading view stays over the form", loadingGone(screen));
        }
        settle();
        // No web event at all means no rejected phone ever reached the server.
        assertTrue(events.events.isEmpty());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers (also used by MyDatesTest)

    static String day(int fromToday) {
        // Adds fromToday days to the current date; Locale.ROOT keeps the yyyy-MM-dd digits
        // independent of the default locale.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
    }

    /** First free start minute of service 11 with person 101 that day, asked through the app's client. */
    static int freeMinute(String date) {
        WebEvents events = listen();
        TuSalonRestClientUsage.getInstance().getPossibleTurns(app(), 11, date, 101);
        ScheduleResponse reply = (ScheduleResponse) events.await(TuSalonRestClientUsage.POST_GET_POSSIBLE_TURNS).getBaseResponse();
        TusalonApplication.getEventBus().unregister(events);
        for (Schedule s : reply.getSchedules()) {
            if (s.getAvailable()) {
                return s.getMinuteFrom();
            }
        }
        throw new AssertionError("no free slot on " + date);
    }

    /** Books the first free slot of that day for the stored user through the app's client. */
    static int book(String date) {
        // Takes the same slot that freeMinute reports, so a later freeMinute call on that day
        // returns a different minute.
        int minute = freeMinute(date);
        bookAt(date, minute);
        return minute;
    }

    /**
     * Uses the stored token, so a session must exist; the assertion fails the test unless the
     * server reports the turn as created.
     */
    static void bookAt(String date, int minute) {
        WebEvents events = listen();
        TuSalonRestClientUsage.getInstance().createTurn(app(), SharedPreferencesHelper.loadString(
                SharedPreferencesHelper.PARAM_TOKEN), 11, 101, date, minute, "3001234567");
        assertTrue(((CreateTurnResponse) events.await(TuSalonRestClientUsage.POST_CREATE_TURN).getBaseResponse()).getCreated());
        TusalonApplication.getEventBus().unregister(events);
    }

    /**
     * Id 11 matches the service that freeMinute and bookAt use.
     */
    static Service haircut() {
        Service s = new Service();
        s.setId(11);
        s.setName("Corte de cabello dama");
        s.setPriceFrom(25000.0);
        s.setPriceTo(40000.0);
        return s;
    }

    static Resource carolina() {
        Resource r = new Resource();
        r.setId(101);
        r.setName("Carolina Gómez");
        return r;
    }

    /**
     * Marked available, as a row the user could pick would be.
     */
    static Schedule slot(int from, int to) {
        Schedule s = new Schedule();
        s.setMinuteFrom(from);
        s.setMinuteTo(to);
        s.setAvailable(true);
        return s;
    }

    /**
     * The person is always Carolina, id 101, whatever service and slot are given.
     */
    static Intent confirmIntent(Service service, Schedule slot, String date, String dateJson) {
        return new Intent(app(), ConfirmReservationActivity.class).putExtra(K + "service", service)
                .putExtra(K + "resource", carolina()).putExtra(K + "schedule", slot).putExtra(K + "date", date)
                .putExtra(K + "date_json", dateJson).putExtra(K + "location_name_key", SALON_NAME);
    }

    private static Intent confirmIntent(String dateJson, int minute) {
        // The slot lasts 60 minutes from the given minute, and the display date is a fixed word,
        // since only date_json reaches the server.
        return confirmIntent(haircut(), slot(minute, minute + 60), "día", dateJson);
    }

    private static Intent searchIntent(int salonId) {
        return new Intent(app(), SearchTurnActivity.class).putExtra(K + "id", salonId).putExtra(K + "location_name_key", SALON_NAME);
    }

    private static Intent continueIntent(Resource person) {
        return new Intent(app(), SearchTurnContinueActivity.class).putExtra(K + "service", haircut())
                .putExtra(K + "resource", person).putExtra(K + "location_name_key", SALON_NAME);
    }

    /** What the client posts when a request fails. */
    static WebEvent.OnErrorResponse error(String requestType) {
        WebEvent.OnErrorResponse ev = new WebEvent.OnErrorResponse();
        ev.setRequestType(requestType);
        return ev;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static boolean loadingGone(Activity screen) {
        return screen.findViewById(R.id.loading_data_layout).getVisibility() == View.GONE;
    }

    /**
     * Counts the recorded events of one request type, replies of every outcome included.
     */
    static long count(WebEvents events, String requestType) {
        return events.events.stream().filter(e -> e.getRequestType().equals(requestType)).count();
    }

    /** Lets late replies and layout passes arrive. */
    static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static String availability(ListView list, int row) {
        return text(list.getAdapter().getView(row, null, list).findViewById(R.id.lab_available));
    }

    /**
     * Replaces the phone field's whole text before each click, so earlier attempts leave nothing
     * behind.
     */
    private static void reserve(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(phone);
        screen.findViewById(R.id.btn_reserve).performClick();
    }
}
