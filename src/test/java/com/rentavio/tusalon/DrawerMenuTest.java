/*
 * Checks the navigation drawer of MainActivity and LocationListActivity: which rows it lists for a
 * guest, a normal user and a Facebook user, where a row click leads, and what the toolbar's
 * navigation button does. Sessions come either from signedUpUser or straight from
 * SharedPreferencesHelper, and the MENU extra chooses the item a screen starts on. Robolectric
 * draws no frames, so settle steps the drawer's scroll by hand. recordUp swaps the platform's
 * activity client controller for a proxy so that a navigate-up can be observed, and the test puts
 * the saved controller back in a finally block.
 */
package com.rentavio.tusalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavio.tusalon.domain.User;
import com.rentavio.tusalon.ui.activities.LocationListActivity;
import com.rentavio.tusalon.ui.activities.LoginActivity;
import com.rentavio.tusalon.ui.activities.MainActivity;
import com.rentavio.tusalon.ui.activities.base.DrawerMenuActivity;
import com.rentavio.tusalon.ui.fragments.MyFavoritesFragment;
import com.rentavio.tusalon.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J2: the drawer menu, its items by login state and user type, and its hand-offs. */
public class DrawerMenuTest extends AppTestBase {

    /**
     * Equals K + "drawermenuitems" in BookingTest.
     */
    private static final String MENU = "com.rentavio.tusalon_drawermenuitems";

    @Test
    public void menuButtonOpensTheDrawerAndAnItemSwitchesTheScreen() {
        signedUpUser();
        // Starts on item 100 with the session that signedUpUser stored.
        MainActivity main = start(MainActivity.class, new Intent().putExtra(MENU, 100));

        navigationButton(main).performClick();
        settle(main);

        assertTrue(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertEquals(Arrays.asList("Buscar", "Mis citas", "Favoritos", "Configuración", "Salir"), labels(main));
        // The header shows the name given to signedUpUser.
        assertEquals("Ana Paz", ((TextView) main.findViewById(R.id.lab_username)).getText().toString());

        // Item 102 must put MyFavoritesFragment in the content frame, select 102 and close the
        // drawer.
        clickDrawerItem(main, 102);
        settle(main);

        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof MyFavoritesFragment);
        assertEquals(102, main.getSelectedMenuId());
        assertFalse(main.getDrawerLayout().isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void itemsFollowLoginStateAndUserType() {
        // No stored user, so the drawer is built for a guest.
        SharedPreferencesHelper.clearPreferences();
        MainActivity guest = start(MainActivity.class, new Intent());
        assertEquals(Arrays.asList("Buscar", "Mis citas", "Favoritos", "Entrar"), labels(guest));
        assertEquals("", ((TextView) guest.findViewById(R.id.lab_username)).getText().toString());

        // A Facebook user (type 2) has no Configuration item.
        SharedPreferencesHelper.saveUser(new User(7, "token-fb", "fb@tusalon.example", "Fede Gil", null),
                SharedPreferencesHelper.FACEBOOK_LOGIN);
        MainActivity facebook = start(MainActivity.class, new Intent());
        assertEquals(Arrays.asList("Buscar", "Mis citas", "Favoritos", "Salir"), labels(facebook));
        // getIndexNavDrawerItem returns -1 for an id that has no row.
        assertEquals(-1, facebook.getIndexNavDrawerItem(103));
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        SharedPreferencesHelper.clearPreferences();
        MainActivity main = start(MainActivity.class, new Intent().putExtra(MENU, 100));

        // Each click sends the guest to login; the selection must stay on 100 afterwards.
        for (int id : new int[] {101, 104}) {
            clickDrawerItem(main, id);
            assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }
        assertEquals(100, main.getSelectedMenuId());

        // Configuration is not in a guest's drawer; asked for by extra, it also sends to login.
        MainActivity configuration = start(MainActivity.class, new Intent().putExtra(MENU, 103));
        assertEquals(LoginActivity.class.getName(), nextStarted(configuration).getComponent().getClassName());
        // The login hand-off happens instead of any fragment being shown.
        assertNull(configuration.getFragmentManager().findFragmentById(R.id.content_frame));
    }

    @Test
    public void detailScreenHandsDrawerChoicesToMainAndGoesUpWithTheBackArrow() {
        signedUpUser();
        LocationListActivity list = start(LocationListActivity.class, new Intent());

        // On a detail screen a drawer row is not shown in place: main is started with the chosen
        // item and FLAG_ACTIVITY_CLEAR_TOP.
        clickDrawerItem(list, 101);
        Intent handOff = nextStarted(list);
        assertEquals(MainActivity.class.getName(), handOff.getComponent().getClassName());
        assertEquals(101, handOff.getIntExtra(MENU, -1));
        assertTrue((handOff.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A one-slot array so that the proxy's lambda can hand the intent back.
        Intent[] up = new Intent[1];
        IActivityClientController system = recordUp(up);
        try {
            navigationButton(list).performClick();
            settle(list);
        } finally {
            // Restores the platform controller even if the click throws, so later tests see the
            // normal one.
            ActivityClient.setActivityClientController(system);
        }
        assertEquals(MainActivity.class.getName(), up[0].getComponent().getClassName());
        assertFalse(list.getDrawerLayout().isDrawerOpen(GravityCompat.START));
    }

    /** The sandbox's activity manager does nothing on going up: this records where the screen goes up to. */
    private static IActivityClientController recordUp(Intent[] up) {
        // Saves the current controller, which every call except navigateUpTo is forwarded to.
        IActivityClientController system = ReflectionHelpers.callStaticMethod(ActivityClient.class, "getActivityClientController");
        return ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
                IActivityClientController.class.getClassLoader(), new Class<?>[] {IActivityClientController.class},
                (proxy, method, args) -> {
                    // The intent is the second argument of navigateUpTo; returning true reports
                    // the navigation as done.
                    if (method.getName().equals("navigateUpTo")) {
                        up[0] = (Intent) args[1];
                        return true;
                    }
                    return method.invoke(system, args);
                }));
    }

    /** Lets the drawer's slide run: frames are not drawn here, so its scroll is stepped by hand. */
    private static void settle(DrawerMenuActivity activity) {
        // Forty steps of 25 ms give the drawer one second of looper time, with computeScroll
        // advancing its slide on each step.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            activity.getDrawerLayout().computeScroll();
        }
    }

    private static ImageButton navigationButton(DrawerMenuActivity activity) {
        // Returns the toolbar's first ImageButton child and fails the test if there is none.
        for (int i = 0; i < activity.getToolbar().getChildCount(); i++) {
            View child = activity.getToolbar().getChildAt(i);
            if (child instanceof ImageButton) {
                return (ImageButton) child;
            }
        }
        throw new AssertionError("no navigation button in the toolbar");
    }

    private static List<String> labels(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        List<String> labels = new ArrayList<>();
        // Builds each row fresh from the adapter and reads its lab_title, so the labels follow the
        // adapter's order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lab_title)).getText().toString());
        }
        return labels;
    }
}
