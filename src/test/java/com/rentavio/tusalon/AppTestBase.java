package com.rentavio.tusalon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseTestReset;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.User;
import com.rentavio.tusalon.events.BaseWebEvent;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.HelperJsonHttpResponseHandlerAdapter;
import com.rentavio.tusalon.net.TuSalonRestClient;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.ui.activities.base.DrawerMenuActivity;
import com.rentavio.tusalon.net.responses.SignInResponse;
import com.rentavio.tusalon.util.SharedPreferencesHelper;
import com.squareup.otto.Subscribe;

import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.TuSalonStubServer;

/**
 * Runs the app as it joins itself (the Application from the manifest, its screens and client)
 * against the stand-in server of stubs/, which listens where the api_base_url setting points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServerAndForgetStaticSession() throws Exception {
        TuSalonStubServer.startOnce(Uri.parse(app().getString(R.string.api_base_url)).getPort());
        // The helper caches the first test's preferences in a static field.
        Field prefs = SharedPreferencesHelper.class.getDeclaredField("sSharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, with real time passing for the client's threads, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Waits for the screen to start another one, and returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static TusalonApplication tusalon() {
        return (TusalonApplication) app();
    }

    /** Records the web events posted on the app's bus. */
    public static class WebEvents {
        public final List<BaseWebEvent> events = new ArrayList<>();

        @Subscribe
        public void success(WebEvent.OnSuccessFullResponse ev) {
            events.add(ev);
        }

        @Subscribe
        public void unsuccess(WebEvent.OnUnsuccessFullResponse ev) {
            events.add(ev);
        }

        @Subscribe
        public void error(WebEvent.OnErrorResponse ev) {
            events.add(ev);
        }

        public BaseWebEvent await(String requestType) {
            waitFor(() -> find(requestType) != null);
            return find(requestType);
        }

        private BaseWebEvent find(String requestType) {
            for (BaseWebEvent ev : events) {
                if (ev.getRequestType().equals(requestType)) {
                    return ev;
                }
            }
            return null;
        }
    }

    protected static WebEvents listen() {
        WebEvents events = new WebEvents();
        TusalonApplication.getEventBus().register(events);
        return events;
    }

    /** Signs a new user up through the app's client and stores the session, as the sign-up screen does. */
    protected static User signedUpUser() {
        WebEvents events = listen();
        String email = "user" + System.nanoTime() + "@tusalon.example";
        TuSalonRestClientUsage.getInstance().signInUser(app(), email, "secreto1", "Ana Paz");
        User user = ((SignInResponse) events.await(TuSalonRestClientUsage.POST_SIGN_IN).getBaseResponse()).getUser();
        TusalonApplication.getEventBus().unregister(events);
        SharedPreferencesHelper.saveUser(user, SharedPreferencesHelper.NORMAL_LOGIN);
        return user;
    }

    /** The stand-in server answers 404 for an unknown path: the screens hear an error of that request type. */
    protected static void answer404(Activity activity, String requestType) throws Exception {
        TuSalonRestClient.post(activity, "/api/MobileUser/nosuchcall", new StringEntity("{}"),
                new HelperJsonHttpResponseHandlerAdapter(requestType));
    }

    /** Taps the drawer row that carries the item id, as the user would. */
    protected static void clickDrawerItem(DrawerMenuActivity activity, int id) {
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        int position = activity.getIndexNavDrawerItem(id);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static View loading(Activity activity) {
        return activity.findViewById(R.id.loading_data_layout);
    }
}
