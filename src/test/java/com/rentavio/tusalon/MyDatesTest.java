/*
 * Books turns through BookingTest helpers, opens MainActivity on drawer item 101, and checks the
 * listed turns and the delete dialog, including after a rotation and with a token the server does
 * not know. A further test passes chosen minutes and prices straight to the confirmation screen
 * and the three list adapters, which pins down the 12-hour clock and the grouped prices. Another
 * writes several domain objects into one Parcel and reads them back in order. Screens are read
 * through row(), which inflates an adapter view and returns one label's text, and through
 * deleteDialog(), which finds the dialog fragment or gives null while none is attached.
 */
package com.rentavio.tusalon;

import static com.rentavio.tusalon.BookingTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.rentavio.tusalon.domain.Resource;
import com.rentavio.tusalon.domain.Schedule;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.domain.Turn;
import com.rentavio.tusalon.domain.User;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.ui.activities.ConfirmReservationActivity;
import com.rentavio.tusalon.ui.activities.MainActivity;
import com.rentavio.tusalon.ui.adapters.ScheduleListAdapter;
import com.rentavio.tusalon.ui.adapters.ServiceListAdapter;
import com.rentavio.tusalon.ui.adapters.TurnListAdapter;
import com.rentavio.tusalon.ui.fragments.DialogDeleteTurnFragment;
import com.rentavio.tusalon.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/** J19 (my dates), and the times, prices and parcels the booking screens rest on. */
public class MyDatesTest extends AppTestBase {

    @Test
    public void myDatesListsTheBookedTurnsAndYesDeletesOne() {
        signedUpUser();
        String date = BookingTest.day(4);
        // Minutes are counted from midnight: 555 is 9:15 am and 810 is 1:30 pm, the two rows
        // checked below.
        BookingTest.bookAt(date, 555);
        BookingTest.bookAt(date, 810);
        Activity main = start(MainActivity.class, myDates());
        ListView list = main.findViewById(android.R.id.list);
        // The adapter is null until the turns arrive, so the wait checks for it before counting
        // the two booked rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 holds the 555 turn, so the earlier booking is listed first; the label holds the
        // long date, a newline and the time range.
        assertEquals(longDate(4) + "\n9:15 am - 10:15 am", row(list.getAdapter(), 0, R.id.lab_schedule));
        assertEquals("Corte de cabello dama con Carolina Gómez", row(list.getAdapter(), 0, R.id.lab_resource));

        // Clicking row 0 (no view, id 0) asks to delete the 9:15 am turn.
        list.performItemClick(null, 0, 0);
        // The fragment is attached before its Dialog exists, so both must be non-null before the
        // dialog's views can be read.
        waitFor(() -> deleteDialog(main) != null && deleteDialog(main).getDialog() != null);
        DialogFragment dialog = deleteDialog(main);
        assertEquals("su cita en " + BookingTest.SALON_NAME, text(dialog.getDialog().findViewById(R.id.lab_location_name)));
        dialog.getDialog().findViewById(R.id.btn_yes).performClick();

        // After Yes the list reloads with only the 1:30 pm turn left, now at row 0.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(longDate(4) + "\n1:30 pm - 2:30 pm", row(list.getAdapter(), 0, R.id.lab_schedule));
    }

    @Test
    public void turnsOfASessionTheServerDoesNotKnowStopLoading() {
        // A user whose token the server does not know is saved as the normal-login session, so the
        // turns request cannot succeed.
        User stale = new User();
        stale.setToken("caducado");
        SharedPreferencesHelper.saveUser(stale, SharedPreferencesHelper.NORMAL_LOGIN);
        WebEvents events = listen();
        Activity main = start(MainActivity.class, myDates());
        // Once the active-turns reply event has been seen, the loading view must already be
        // hidden, whatever the reply said.
        events.await(TuSalonRestClientUsage.POST_GET_ACTIVE_TURNS);
        assertEquals(View.GONE, loading(main).getVisibility());
    }

    @Test
    public void theDeleteDialogStillDeletesAfterARotation() {
        signedUpUser();
        BookingTest.bookAt(BookingTest.day(5), 555);
        // The activity is built through a controller rather than start() so that the same activity
        // can be recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, myDates()).setup();
        ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        waitFor(() -> deleteDialog(controller.get()) != null && deleteDialog(controller.get()).getDialog() != null);

        // recreate() destroys the activity and builds a new one; the open dialog fragment must
        // come back in the new activity and still act on the booked turn.
        Activity main = controller.recreate().get();
        waitFor(() -> deleteDialog(main) != null && deleteDialog(main).getDialog() != null);
        DialogFragment dialog = deleteDialog(main);
        assertEquals("su cita en " + BookingTest.SALON_NAME, text(dialog.getDialog().findViewById(R.id.lab_location_name)));
        dialog.getDialog().findViewById(R.id.btn_yes).performClick();
        // The list is looked up again because the one found earlier belongs to the destroyed
        // activity.
        ListView after = (ListView) main.findViewById(android.R.id.list);
        waitFor(() -> after.getAdapter() != null && after.getAdapter().getCount() == 0);
    }

    @Test
    public void listsAndConfirmationShowTwelveHourTimesAndGroupedPrices() {
        Service service = new Service();
        service.setId(11);
        service.setName("Corte");
        // 15000.75 is shown as $15,000, so the fraction is dropped rather than rounded up, and
        // 1234567.0 gains comma groups.
        service.setPriceFrom(15000.75);
        service.setPriceTo(1234567.0);
        Activity screen = start(ConfirmReservationActivity.class,
                BookingTest.confirmIntent(service, BookingTest.slot(750, 810), "Lunes 5", BookingTest.day(0)));
        assertEquals("Lunes 5 de 12:30 pm a 1:30 pm", text(screen.findViewById(R.id.lab_reser_date)));
        assertEquals("$15,000 - $1,234,567", text(screen.findViewById(R.id.lab_reser_price)));
        assertEquals("$15,000 - $1,234,567",
                row(new ServiceListAdapter(Collections.singletonList(service), screen), 0, R.id.lab_price));

        Schedule taken = BookingTest.slot(545, 720);
        taken.setAvailable(false);
        // 15 to 75 minutes is 0:15 to 1:15, and hour zero prints as 0 am, not 12 am; 545 to 720 is
        // 9:05 am to noon, printed as 12:00 pm.
        Adapter slots = new ScheduleListAdapter(Arrays.asList(BookingTest.slot(15, 75), taken), screen);
        assertEquals("0:15 am 1:15 am Disponible", times(slots, 0));
        assertEquals("9:05 am 12:00 pm No Disponible", times(slots, 1));

        Turn turn = new Turn();
        // 1385 is 23:05 and 1439 is 23:59, the last minute of the day, so both are shown as pm
        // times.
        turn.setDate(BookingTest.day(0) + "T23:05:00");
        turn.setMinuteFrom(1385);
        turn.setMinuteTo(1439);
        assertEquals(longDate(0) + "\n11:05 pm - 11:59 pm",
                row(new TurnListAdapter(Collections.singletonList(turn), screen), 0, R.id.lab_schedule));
    }

    @Test
    public void parcelsKeepValuesAndNulls() {
        Service service = new Service();
        service.setName("Corte");
        service.setPriceFrom(1.5);
        Resource person = new Resource();
        person.setId(7);
        Schedule open = new Schedule();
        open.setMinuteTo(600);
        open.setAvailable(false);
        // The objects are written back to back and read in the same order, so each CREATOR must
        // read exactly what its writeToParcel wrote; the trailing 42 fails if any of them reads
        // too few or too many values.
        Parcel parcel = Parcel.obtain();
        service.writeToParcel(parcel, 0);
        person.writeToParcel(parcel, 0);
        open.writeToParcel(parcel, 0);
        new Schedule().writeToParcel(parcel, 0);
        BookingTest.slot(540, 600).writeToParcel(parcel, 0);
        parcel.writeInt(42);
        // This rewinds to the start, since reading from the write position would find nothing.
        parcel.setDataPosition(0);

        Service s = Service.CREATOR.createFromParcel(parcel);
        // The fields never set, id and priceTo, come back as null rather than zero.
        assertEquals("null Corte 1.5 null", s.getId() + " " + s.getName() + " " + s.getPriceFrom() + " " + s.getPriceTo());
        Resource r = Resource.CREATOR.createFromParcel(parcel);
        assertEquals("7 null", r.getId() + " " + r.getName());
        assertEquals("null 600 false", slot(Schedule.CREATOR.createFromParcel(parcel)));
        // A fresh Schedule has all three fields null and keeps them through the parcel.
        assertEquals("null null null", slot(Schedule.CREATOR.createFromParcel(parcel)));
        assertEquals("540 600 true", slot(Schedule.CREATOR.createFromParcel(parcel)));
        assertEquals(42, parcel.readInt());
        parcel.recycle();
    }

    /** "Weekday dd de Month del yyyy" of today plus days, in the default locale. */
    private static String longDate(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        Locale l = Locale.getDefault();
        // The day of the month is zero-padded, so the 5th gives 05; the weekday and month names
        // come from Calendar in the default locale.
        return String.format(l, "%s %02d de %s del %d", c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, l),
                c.get(Calendar.DAY_OF_MONTH), c.getDisplayName(Calendar.MONTH, Calendar.LONG, l), c.get(Calendar.YEAR));
    }

    private static String row(Adapter adapter, int position, int labelId) {
        // A null convertView makes the adapter inflate a new row on each call, with a throwaway
        // ListView on the app context as its parent.
        return text(adapter.getView(position, null, new ListView(app())).findViewById(labelId));
    }

    private static String times(Adapter slots, int position) {
        // The from, to and availability labels of one slot row are joined with spaces, for example
        // "9:05 am 12:00 pm No Disponible".
        return row(slots, position, R.id.lab_minute_from) + " " + row(slots, position, R.id.lab_minute_to) + " "
                + row(slots, position, R.id.lab_available);
    }

    private static String slot(Schedule s) {
        return s.getMinuteFrom() + " " + s.getMinuteTo() + " " + s.getAvailable();
    }

    private static Intent myDates() {
        // Drawer item id 101 opens the my-dates section; the search tests use 100.
        return new Intent(app(), MainActivity.class).putExtra("com.rentavio.tusalon_drawermenuitems", 101);
    }

    private static DialogFragment deleteDialog(Activity screen) {
        // Returns the first DialogDeleteTurnFragment among the attached fragments, or null while
        // none is attached, which the waits above rely on.
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof DialogDeleteTurnFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }
}
