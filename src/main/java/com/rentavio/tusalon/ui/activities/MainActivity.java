/*
 * Main screen driven by a navigation drawer. Each menu id maps to a fragment shown in the content
 * frame, while the exit option logs out instead. A first or new intent can preselect an item
 * through DRAWER_MENU_ID. Logout sends the stored token to the server. A valid reply unsubscribes
 * notifications, clears preferences, posts SessionStateChanged(false) and relaunches on the search
 * option. Any SessionStateChanged posted on the bus regenerates the drawer options.
 */
package com.rentavio.tusalon.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.events.Event;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.LogOutResponse;
import com.rentavio.tusalon.ui.activities.base.DrawerMenuActivity;
import com.rentavio.tusalon.ui.fragments.ConfigurationFragment;
import com.rentavio.tusalon.ui.fragments.MyDatesFragment;
import com.rentavio.tusalon.ui.fragments.MyFavoritesFragment;
import com.rentavio.tusalon.ui.fragments.SearchLocationFragment;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.IntentHelper;
import com.rentavio.tusalon.util.NotificationHelper;
import com.rentavio.tusalon.util.SharedPreferencesHelper;
import com.rentavio.tusalon.util.Util;
import com.squareup.otto.Subscribe;

/**
 * Eventos emitidos:
 * <ul>
 *     <li>{@link com.rentavio.tusalon.events.Event.SessionStateChanged}</li>
 * </ul>
 */
public class MainActivity extends DrawerMenuActivity implements DrawerMenuActivity.LeftMenuListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation savedInstanceState is non-null, so the extra is ignored and the restored
        // content is not replaced.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(AppConstants.DRAWER_MENU_ID)) {
                int navDrawerId = extras.getInt(AppConstants.DRAWER_MENU_ID);
                // The drawer id is converted to an index for selectItem. onSelectMenuItem then
                // loads the matching content.
                selectItem(getIndexNavDrawerItem(navDrawerId));
                onSelectMenuItem(navDrawerId);
            }
        }

        // The listener is set after any initial selection, which is made by calling
        // onSelectMenuItem directly.
        setLeftMenuListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets a relaunch of an existing instance switch the drawer item. setIntent runs only when
        // the extra is present; otherwise getIntent keeps returning the earlier intent.
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(AppConstants.DRAWER_MENU_ID)) {
            int navDrawerId = extras.getInt(AppConstants.DRAWER_MENU_ID);
            selectItem(getIndexNavDrawerItem(navDrawerId));
            onSelectMenuItem(navDrawerId);
            setIntent(intent);
        }
    }

    /**
     * Rebuilds the drawer options after every login or logout post, including the one this class
     * makes after logout.
     */
    @Subscribe
    public void onSesionStateChanged(Event.SessionStateChanged ev) {
        generateLeftMenuOptions();
    }

    @Override
    @Subscribe
    public void onEventMainThread(WebEvent.OnSuccessFullResponse ev) {
        // Only POST_LOGOUT responses are handled here. Every other request type passes through
        // untouched.
        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_LOGOUT)) {
            LogOutResponse response = (LogOutResponse) ev.getBaseResponse();

            if (response.isValid()) {

                // desuscribir al usuario de las notificaciones
                int userId = SharedPreferencesHelper.loadUserId();
                // The id is loaded before clearPreferences runs, because it is read from those
                // same preferences.
                NotificationHelper.UnsuscribeUser(userId);

                // Clearing happens before SessionStateChanged(false) is posted, so the preferences
                // are already empty when subscribers react.
                SharedPreferencesHelper.clearPreferences();

                Event.SessionStateChanged event = new Event.SessionStateChanged(false);
                TusalonApplication.getEventBus().post(event);

                Bundle extras = new Bundle();
                extras.putInt(AppConstants.DRAWER_MENU_ID, AppConstants.DRAWER_MENU_OPTION_SEARCH);
                // Relaunching on the search option resets the content shown after logout.
                IntentHelper.goToMainActivity(MainActivity.this, extras);
            }

        }
    }

    @Override
    @Subscribe
    public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev) {
        // A failed logout leaves the stored session in place and only shows a toast.
        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_LOGOUT)) {
            Toast.makeText(this, R.string.error_msg_no_log_out, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @Subscribe
    public void onEventMainThread(WebEvent.OnErrorResponse ev) {
        // An errored logout is treated the same as an unsuccessful one.
        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_LOGOUT)) {
            Toast.makeText(this, R.string.error_msg_no_log_out, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With a stored non-empty token, the server is asked to log out and the result arrives as a
     * POST_LOGOUT web event. Without a token, LoginActivity opens directly.
     */
    private void processLogOut() {
        String token = SharedPreferencesHelper.loadString(SharedPreferencesHelper.PARAM_TOKEN);
        if (token != null && !token.isEmpty()) {
            TuSalonRestClientUsage.getInstance().logoutUser(this, token);
        } else {
            IntentHelper.goToLoginActivity(this, null);
        }
    }

    @Override
    public void onSelectMenuItem(int id) {

        Fragment f = null;

        if (id == AppConstants.DRAWER_MENU_OPTION_EXIT) {
            processLogOut();
        } else {
            if (getSelectedMenuId() != id) {
                switch (id) {
                    case AppConstants.DRAWER_MENU_OPTION_SEARCH:
                        f = SearchLocationFragment.newInstance();
                        break;
                    case AppConstants.DRAWER_MENU_OPTION_MY_DATES:
                        if (Util.isAnUserLogged()) {
                            f = MyDatesFragment.newInstance();
                        } else {
                            IntentHelper.goToLoginActivity(this, null);
                            return;
                        }
                        break;
                    case AppConstants.DRAWER_MENU_OPTION_FAVORITES:
                        f = MyFavoritesFragment.newInstance();
                        break;
                    case AppConstants.DRAWER_MENU_OPTION_CONFIGURATION:
                        if (Util.isAnUserLogged()) {
                            f = ConfigurationFragment.newInstance();
                        } else {
                            IntentHelper.goToLoginActivity(this, null);
                            return;
                        }
                        break;
                }

                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().replace(R.id.content_frame, f).commit();
                // Recording the id after the commit makes a second tap on the same item a no-op.
                setSelectedMenuId(id);
            }
        }
    }
}
