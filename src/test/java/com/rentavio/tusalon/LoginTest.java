/*
 * Exercises the login screen through its views: fill in email and password, click login, then
 * check the started activity, the values in SharedPreferencesHelper, toasts and the loading view.
 * Accounts come from signedUpUser, and stored preferences are cleared afterwards, so each login
 * starts with no session on the device. Facebook login runs FacebookActivity itself and hands its
 * result back to the login screen with receiveResult. A server failure is simulated with answer404
 * while a WebEvents listener waits for the reply.
 */
package com.rentavio.tusalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.User;
import com.rentavio.tusalon.events.Event;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.ui.activities.LoginActivity;
import com.rentavio.tusalon.ui.activities.MainActivity;
import com.rentavio.tusalon.ui.fragments.ConfirmReservationFragment;
import com.rentavio.tusalon.util.SharedPreferencesHelper;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** J3 email login, J4 Facebook login, J5 forgot password, and the login form's rules. */
public class LoginTest extends AppTestBase {

    @Test
    public void emailLoginStoresUserAndOpensSearch() {
        User user = loggedOutAccount();
        // A one-element array lets the anonymous subscriber hand the event out to the test.
        Event.SessionStateChanged[] session = new Event.SessionStateChanged[1];
        Object listener = new Object() {
            @Subscribe
            public void on(Event.SessionStateChanged ev) {
                session[0] = ev;
            }
        };
        // The subscriber is registered before the screen starts, so no session event is missed.
        TusalonApplication.getEventBus().register(listener);
        LoginActivity login = start(LoginActivity.class, new Intent());

        fillAndLogin(login, user.getEmail(), "secreto1");

        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen gets drawer extra 100, the same value the favourites test starts it
        // with.
        assertEquals(100, main.getIntExtra("com.rentavio.tusalon_drawermenuitems", -1));
        assertEquals(user.getId(), SharedPreferencesHelper.loadUserId());
        // Email login stores user type 1; the Facebook test expects 2.
        assertEquals(1, SharedPreferencesHelper.loadInt(SharedPreferencesHelper.USER_TYPE));
        assertEquals("Ana Paz", SharedPreferencesHelper.loadString(SharedPreferencesHelper.KEY_FULL_NAME));
        assertTrue(session[0].isLogged);
        assertEquals(View.GONE, loading(login).getVisibility());
    }

    @Test
    public void loginFromReservationOnlyClosesTheScreen() {
        User user = loggedOutAccount();
        // An origin extra naming the reservation fragment class makes a successful login close the
        // screen instead of opening the main screen.
        Intent intent = new Intent().putExtra("com.rentavio.tusalon_origin_activity_class",
                ConfirmReservationFragment.class.getName());
        LoginActivity login = start(LoginActivity.class, intent);

        fillAndLogin(login, user.getEmail(), "secreto1");

        // The login finishes only after the reply arrives, so the test waits for isFinishing.
        waitFor(login::isFinishing);
        assertNull(shadowOf(login).getNextStartedActivity());
        // The account's email is still stored, even though no screen was opened.
        assertEquals(user.getEmail(), SharedPreferencesHelper.loadString(SharedPreferencesHelper.KEY_EMAIL));
    }

    @Test
    public void emptyFieldsGetErrorsAndNothingIsSent() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        String mandatory = login.getString(R.string.error_msg_form_mandatory_field);

        fillAndLogin(login, "", "");
        // getError returns a CharSequence, so it goes through String.valueOf before the
        // comparison.
        assertEquals(mandatory, String.valueOf(field(login, R.id.txt_email).getError()));
        assertEquals(mandatory, String.valueOf(field(login, R.id.txt_password).getError()));

        fillAndLogin(login, "ana@tusalon.example", "");
        // Filling the email clears the error set by the earlier empty attempt.
        assertNull(field(login, R.id.txt_email).getError());
        assertEquals(mandatory, String.valueOf(field(login, R.id.txt_password).getError()));
        // The loading view shows only once a request is sent.
        assertEquals(View.GONE, loading(login).getVisibility());
    }

    @Test
    public void badCredentialsToastAndStoreNothing() {
        User user = loggedOutAccount();
        LoginActivity login = start(LoginActivity.class, new Intent());

        fillAndLogin(login, user.getEmail(), "otra-clave");

        String error = login.getString(R.string.error_msg_invalid_user_or_password);
        // The toast follows the server's refusal, so the test waits for its text.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, loading(login).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login stores no token.
        assertNull(SharedPreferencesHelper.loadString(SharedPreferencesHelper.PARAM_TOKEN));
    }

    @Test
    public void serverErrorClearsTheLoadingView() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        WebEvents events = listen();

        // The loading view is made visible by hand so the test can see the 404 handler hide it.
        loading(login).setVisibility(View.VISIBLE);
        answer404(login, TuSalonRestClientUsage.POST_AUTHENTICATION);
        events.await(TuSalonRestClientUsage.POST_AUTHENTICATION);
        assertEquals(View.GONE, loading(login).getVisibility());
    }

    @Test
    public void facebookLoginStoresTokenAndLogsInAsType2() {
        // Preferences are cleared so the Facebook token and user id can only come from this login.
        SharedPreferencesHelper.clearPreferences();
        LoginActivity login = start(LoginActivity.class, new Intent());

        login.findViewById(R.id.btn_login_whith_faceboock).performClick();
        Intent toFacebook = shadowOf(login).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), toFacebook.getComponent().getClassName());
        FacebookActivity facebook = start(FacebookActivity.class, toFacebook);
        // Takes the first child of the Facebook screen's content view; its second child is the
        // button that is tapped.
        ViewGroup screen = (ViewGroup) ((ViewGroup) facebook.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(1).performClick(); // Continuar
        Intent data = shadowOf(facebook).getResultIntent();
        // The Facebook result code and data go back to the login screen as the result of the
        // intent it started.
        shadowOf(login).receiveResult(toFacebook, shadowOf(facebook).getResultCode(), data);

        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(data.getStringExtra(FacebookActivity.EXTRA_TOKEN), SharedPreferencesHelper.loadFacebookToken());
        assertEquals(data.getStringExtra(FacebookActivity.EXTRA_USER_ID), SharedPreferencesHelper.loadFacebookUserId());
        assertEquals(2, SharedPreferencesHelper.loadInt(SharedPreferencesHelper.USER_TYPE));
        // Besides the Facebook token, a login token is stored as well.
        assertTrue(SharedPreferencesHelper.loadString(SharedPreferencesHelper.PARAM_TOKEN) != null);
    }

    @Test
    public void forgotPasswordOpensTheSiteInABrowser() {
        LoginActivity login = start(LoginActivity.class, new Intent());

        login.findViewById(R.id.lab_forgot_password).performClick();

        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link opens an ACTION_VIEW intent for the site's address.
        assertEquals(Uri.parse("http://www.appmaker.example"), browser.getData());
    }

    /** An account on the server, with no session stored on the device. */
    private static User loggedOutAccount() {
        User user = signedUpUser();
        SharedPreferencesHelper.clearPreferences();
        return user;
    }

    /**
     * Both fields are set every time, even to "", so a value from an earlier attempt never carries
     * into the next click.
     */
    private static void fillAndLogin(LoginActivity login, String email, String password) {
        field(login, R.id.txt_email).setText(email);
        field(login, R.id.txt_password).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Casts the found view to EditText.
     */
    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }
}
