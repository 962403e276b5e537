/*
 * Drives the account screens under Robolectric. The tests type into forms, tap buttons, and then
 * check the started intents, toasts, stored preferences, drawer items and Parse push channels.
 * Setup helpers such as start, nextStarted, signedUpUser, waitFor and answer404 come from
 * AppTestBase. Replies from requests arrive later, so checks that depend on them poll with waitFor
 * or wait on a listened event.
 */
package com.rentavio.tusalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.rentavio.tusalon.domain.NavDrawerItem;
import com.rentavio.tusalon.domain.User;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.ui.activities.LoginActivity;
import com.rentavio.tusalon.ui.activities.MainActivity;
import com.rentavio.tusalon.ui.activities.SignInActivity;
import com.rentavio.tusalon.ui.fragments.ConfigurationFragment;
import com.rentavio.tusalon.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J6 sign up, J7 log out, J20 update profile, J21 push channels, and their forms' rules. */
public class AccountTest extends AppTestBase {

    /**
     * Intent extra that picks the drawer option MainActivity opens with; 103 brings up the profile
     * form, and both sign up and log out relaunch with 100.
     */
    private static final String MENU = "com.rentavio.tusalon_drawermenuitems";

    @Test
    public void signUpStoresTheNewUserAndOpensSearch() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.btn_sign_in).performClick();
        Intent next = nextStarted(login);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        SignInActivity signIn = start(SignInActivity.class, next);
        // nanoTime makes the address differ on each run, so sign up never fails on a repeated
        // email.
        String email = "new" + System.nanoTime() + "@tusalon.example";

        // Texts go in field order: email, name, last name, password, confirmation.
        fillAndSignUp(signIn, email, "Ana", "Paz", "secreto1", "secreto1");

        Intent main = nextStarted(signIn);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(100, main.getIntExtra(MENU, -1));
        assertEquals(signIn.getString(R.string.msg_sign_in_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals(email, SharedPreferencesHelper.loadString(SharedPreferencesHelper.KEY_EMAIL));
        // The stored full name is the name and last name joined by one space.
        assertEquals("Ana Paz", SharedPreferencesHelper.loadString(SharedPreferencesHelper.KEY_FULL_NAME));
        assertEquals(1, SharedPreferencesHelper.loadInt(SharedPreferencesHelper.USER_TYPE));
    }

    @Test
    public void signUpRefusesEmptyFieldsAndPasswordMismatch() {
        SignInActivity signIn = start(SignInActivity.class, new Intent());
        String mandatory = signIn.getString(R.string.error_msg_form_mandatory_field);

        // All-empty input flags the four mandatory fields; last name is not among them.
        fillAndSignUp(signIn, "", "", "", "", "");
        for (int id : new int[] {R.id.txt_email, R.id.txt_full_name, R.id.txt_password, R.id.txt_password_confirm}) {
            assertEquals(mandatory, String.valueOf(((EditText) signIn.findViewById(id)).getError()));
        }

        // With the mandatory fields filled, the email error is cleared, the mismatch shows only as
        // a toast, and the loading view stays gone.
        fillAndSignUp(signIn, "ana@tusalon.example", "Ana", "", "secreto1", "secreto2");
        assertNull(((EditText) signIn.findViewById(R.id.txt_email)).getError());
        assertEquals("las contraseñas no coinciden", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading(signIn).getVisibility());
    }

    @Test
    public void signUpWithATakenEmailToastsAndStoresNothing() {
        User taken = signedUpUser();
        // Drops the session signedUpUser left, so the token check below starts from null.
        SharedPreferencesHelper.clearPreferences();
        SignInActivity signIn = start(SignInActivity.class, new Intent());

        fillAndSignUp(signIn, taken.getEmail(), "Eva", "Ruiz", "secreto1", "secreto1");

        String error = signIn.getString(R.string.error_msg_invalid_user_or_password);
        // The reply is asynchronous, so this polls until the error toast shows.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, loading(signIn).getVisibility());
        assertNull(SharedPreferencesHelper.loadString(SharedPreferencesHelper.PARAM_TOKEN));
        // No screen was started, so a failed sign up stays on the form.
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void signUpServerErrorClearsTheLoadingView() throws Exception {
        SignInActivity signIn = start(SignInActivity.class, new Intent());
        // Forced visible first, so only the error path can hide it again.
        loading(signIn).setVisibility(View.VISIBLE);
        // Listening starts before the request, so the error event cannot be missed.
        WebEvents events = listen();

        // A failed request is posted as an error event tagged with its request type, which await
        // then waits for.
        answer404(signIn, TuSalonRestClientUsage.POST_SIGN_IN);

        events.await(TuSalonRestClientUsage.POST_SIGN_IN);
        assertEquals(View.GONE, loading(signIn).getVisibility());
    }

    @Test
    public void logOutClearsTheSessionAndShowsEnter() {
        signedUpUser();
        MainActivity main = start(MainActivity.class, new Intent().putExtra(MENU, 100));

        // 104 selects log out for a signed-in user.
        clickDrawerItem(main, 104);

        Intent next = nextStarted(main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, next.getIntExtra(MENU, -1));
        assertNull(SharedPreferencesHelper.loadString(SharedPreferencesHelper.PARAM_TOKEN));
        // -1 is what loadUserId gives once the session is cleared.
        assertEquals(-1, SharedPreferencesHelper.loadUserId());
        List<NavDrawerItem> items = main.getNavDrawerItems();
        // After log out, the last drawer entry becomes the enter option.
        assertEquals(main.getString(R.string.nav_drawer_enter), items.get(items.size() - 1).getTitle());
    }

    @Test
    public void failedLogOutToastsAndKeepsTheSession() throws Exception {
        User user = signedUpUser();
        MainActivity main = start(MainActivity.class, new Intent().putExtra(MENU, 100));

        // Only the failed reply is produced; the stored session must survive it.
        answer404(main, TuSalonRestClientUsage.POST_LOGOUT);

        String error = main.getString(R.string.error_msg_no_log_out);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(user.getToken(), SharedPreferencesHelper.loadString(SharedPreferencesHelper.PARAM_TOKEN));
    }

    @Test
    public void updateProfileStoresTheNewValues() {
        User user = signedUpUser();
        MainActivity main = start(MainActivity.class, new Intent().putExtra(MENU, 103));
        // Menu 103 puts ConfigurationFragment in content_frame, prefilled from the stored user.
        ConfigurationFragment config = (ConfigurationFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
        View form = config.getView();
        assertEquals(user.getEmail(), field(form, R.id.txt_email).getText().toString());
        assertEquals("Ana Paz", field(form, R.id.txt_name).getText().toString());
        // A fresh address again, so the update cannot clash with an existing account.
        String email = "otro" + System.nanoTime() + "@tusalon.example";

        fillAndUpdate(form, email, "Ana María Paz", "nueva123", "nueva123");

        String done = main.getString(R.string.msg_updated_user);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(email, SharedPreferencesHelper.loadString(SharedPreferencesHelper.KEY_EMAIL));
        assertEquals("Ana María Paz", SharedPreferencesHelper.loadString(SharedPreferencesHelper.KEY_FULL_NAME));
        // The user id must stay the same across the update.
        assertEquals(user.getId(), SharedPreferencesHelper.loadUserId());
        // A successful update empties the password field.
        assertEquals("", field(form, R.id.txt_password).getText().toString());
        // The drawer header name is refreshed as well.
        assertEquals("Ana María Paz", ((TextView) main.findViewById(R.id.lab_username)).getText().toString());
    }

    @Test
    public void updateRefusesUnequalPasswords() {
        User user = signedUpUser();
        MainActivity main = start(MainActivity.class, new Intent().putExtra(MENU, 103));
        View form = main.getFragmentManager().findFragmentById(R.id.content_frame).getView();
        // Unequal passwords give the same toast as an empty field.
        String refused = main.getString(R.string.error_msg_empty_field_update);

        fillAndUpdate(form, user.getEmail(), "Ana Paz", "nueva123", "nueva124");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushChannelsFollowLoginAndLogout() {
        User user = signedUpUser();
        // Clears the stored session, so the login below must subscribe the channels itself.
        SharedPreferencesHelper.clearPreferences();
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Logs in with the password the server must accept for this user.
        fillAndClick(login.getWindow().getDecorView(), R.id.btn_login,
                new int[] {R.id.txt_email, R.id.txt_password}, user.getEmail(), "secreto1");
        Intent toMain = nextStarted(login);
        // Per-user channel name, e.g. id 42 gives "userId42".
        String own = "userId" + user.getId();
        assertTrue(channels().contains("general"));
        assertTrue(channels().contains(own));

        MainActivity main = start(MainActivity.class, toMain);
        clickDrawerItem(main, 104);
        // Consumes the relaunch that log out starts, so the channels are read after it.
        nextStarted(main);

        // Log out removes only the per-user channel; "general" stays.
        assertFalse(channels().contains(own));
        assertTrue(channels().contains("general"));
    }

    private static List<Object> channels() {
        // Reads the channel list of the current Parse installation as it stands now.
        return ParseInstallation.getCurrentInstallation().getList("channels");
    }

    /** Types the texts into the fields of ids, in order, and taps the button. */
    private static void fillAndClick(View root, int button, int[] ids, String... texts) {
        // Texts pair with ids by index; fewer texts than ids throws.
        for (int i = 0; i < ids.length; i++) {
            field(root, ids[i]).setText(texts[i]);
        }
        // The tap comes last, so validation sees every value already typed.
        root.findViewById(button).performClick();
    }

    private static void fillAndSignUp(Activity signIn, String... texts) {
        fillAndClick(signIn.getWindow().getDecorView(), R.id.btn_sign_in, new int[] {R.id.txt_email,
                R.id.txt_full_name, R.id.txt_full_last_name, R.id.txt_password, R.id.txt_password_confirm}, texts);
    }

    private static void fillAndUpdate(View form, String... texts) {
        fillAndClick(form, R.id.btn_update,
                new int[] {R.id.txt_email, R.id.txt_name, R.id.txt_password, R.id.txt_password_confirm}, texts);
    }

    private static EditText field(View form, int id) {
        // Each id passed must name an EditText inside the given view, or the cast throws.
        return (EditText) form.findViewById(id);
    }
}
