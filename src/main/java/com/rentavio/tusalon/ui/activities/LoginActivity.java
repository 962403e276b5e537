/*
 * Signs a user in with email and password or through Facebook, then sends them onward. Clicks
 * start requests on TuSalonRestClientUsage, and results come back as WebEvent objects on the Otto
 * bus, received only between onStart and onStop. A valid authentication saves the user, subscribes
 * them to notifications and posts SessionStateChanged(true). It then runs proccessLoginFlow, which
 * either closes this screen or opens MainActivity on the search option. The Facebook path first
 * needs the SDK callback, fed through onActivityResult, to deliver a token.
 */
package com.rentavio.tusalon.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.User;
import com.rentavio.tusalon.events.Event;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.AuthenticateFacebookResponse;
import com.rentavio.tusalon.net.responses.AuthenticateResponse;
import com.rentavio.tusalon.ui.fragments.ConfirmReservationFragment;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.IntentHelper;
import com.rentavio.tusalon.util.NotificationHelper;
import com.rentavio.tusalon.util.SharedPreferencesHelper;
import com.rentavio.tusalon.util.Util;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

/**
 * Eventos recibidos:
 * <ul>
 *     <li>{@link com.rentavio.tusalon.events.WebEvent.OnSuccessFullResponse}</li>
 *     <li>{@link com.rentavio.tusalon.events.WebEvent.OnErrorResponse}</li>
 *     <li>{@link com.rentavio.tusalon.events.WebEvent.OnUnsuccessFullResponse}</li>
 * </ul>
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private Button mBtnSignIn;
    private Button mBtnLoginWithFacebook;
    private Button mBtnLogin;
    private TextView mLabForgotPassword;
    private EditText mTxtEmail;
    private EditText mTxtPassword;
    private LoadingDataLayout mLoadingDataLayout;
    /**
     * Guards against registering twice and against an unregister with no matching register, which
     * Otto rejects.
     */
    private boolean isRegisteredInOttoBus = false;

    /**
     * Receives the Facebook login result. onActivityResult must forward to it, or
     * facebookLoginResult is never called.
     */
    private CallbackManager callbackManager;
    /**
     * On success the token and Facebook user id are stored before the token is sent to the server.
     * The server's answer arrives later as a POST_AUTHENTICATION_FACEBOOK web event. Cancel and
     * error only write to the log.
     */
    private FacebookCallback<LoginResult> facebookLoginResult = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            Log.d("user id fb", loginResult.getAccessToken().getUserId());

            // Shows the loading layout while the server checks the Facebook token.
            mLoadingDataLayout.showLoading();

            SharedPreferencesHelper.saveFacebookToken(loginResult.getAccessToken().getToken());
            SharedPreferencesHelper.saveFacebookUserId(loginResult.getAccessToken().getUserId());

            // The activity is passed as context. The reply is not returned here but posted on the
            // bus.
            TuSalonRestClientUsage.getInstance().authenticateUserFacebook(LoginActivity.this,
                    loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            Log.d("facebook cancel", "se ha cancelado el login");

        }

        @Override
        public void onError(FacebookException exception) {
            Log.d("facebook error", exception.getMessage());
        }
    };

    /**
     * Binds the views and routes all four clickable views to onClick. It also sets up the Facebook
     * SDK and its login callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mLoadingDataLayout = (LoadingDataLayout) findViewById(R.id.loading_data_layout);
        mTxtEmail = (EditText) findViewById(R.id.txt_email);
        mTxtPassword = (EditText) findViewById(R.id.txt_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLoginWithFacebook = (Button) findViewById(R.id.btn_login_whith_faceboock);
        mBtnSignIn = (Button) findViewById(R.id.btn_sign_in);
        mLabForgotPassword = (TextView) findViewById(R.id.lab_forgot_password);

        mBtnSignIn.setOnClickListener(this);
        mBtnLoginWithFacebook.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mLabForgotPassword.setOnClickListener(this);


        // The SDK is initialized before CallbackManager and LoginManager are used, because those
        // classes depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookLoginResult);

    }

    /**
     * Registers with the application-wide bus at most once. It is paired with UnregisterInBus
     * through onStart and onStop, so events are handled only while the activity is started.
     */
    private void RegisterInBus() {
        if (!isRegisteredInOttoBus) {
            TusalonApplication.getEventBus().register(this);
            isRegisteredInOttoBus = true;
        }
    }

    private void UnregisterInBus() {
        if (isRegisteredInOttoBus) {
            TusalonApplication.getEventBus().unregister(this);
            isRegisteredInOttoBus = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        RegisterInBus();
    }

    @Override
    public void onStop() {
        super.onStop();
        UnregisterInBus();
    }

    /**
     * Passes every activity result on to the callback manager, which dispatches the Facebook login
     * outcome to facebookLoginResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles successful responses for both login kinds, told apart by request type. Any other
     * request type is ignored. Each branch casts the response to the type that matches its
     * request.
     */
    @Subscribe
    public void onEventMainThread(WebEvent.OnSuccessFullResponse ev) {

        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_AUTHENTICATION)) {
            // Loading is hidden before validity is checked, so the form is usable again after both
            // accepted and rejected logins.
            mLoadingDataLayout.showContentView();

            AuthenticateResponse response = (AuthenticateResponse) ev.getBaseResponse();

            // Only a valid response stores the session. An invalid one changes nothing but the
            // message shown.
            if (response.isValid()) {
                User user = response.getUser();

                // The last argument records how the user logged in.
                SharedPreferencesHelper.saveUser(this, user, SharedPreferencesHelper.NORMAL_LOGIN);

                // suscribir en las notificaciones
                NotificationHelper.SuscribeUser(user.getId());

                // Posting the state change lets other subscribers react. For example, MainActivity
                // rebuilds its drawer options for the logged-in user.
                Event.SessionStateChanged event = new Event.SessionStateChanged(true);
                TusalonApplication.getEventBus().post(event);
                // Runs last, so the user is saved, subscribed and announced before the screen
                // closes or MainActivity opens.
                proccessLoginFlow();
            } else {
                // The form keeps its contents, so the user can correct them and try again.
                Toast.makeText(this, getString(R.string.error_msg_invalid_user_or_password), Toast.LENGTH_SHORT).show();
            }

        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_AUTHENTICATION_FACEBOOK)) {
            mLoadingDataLayout.showContentView();
            AuthenticateFacebookResponse response = (AuthenticateFacebookResponse) ev.getBaseResponse();

            if (response.isValid()) {
                User user = response.getUser();

                // FACEBOOK_LOGIN instead of NORMAL_LOGIN records that this session was created
                // through Facebook.
                SharedPreferencesHelper.saveUser(this, user, SharedPreferencesHelper.FACEBOOK_LOGIN);

                // suscribir en las notificaciones
                NotificationHelper.SuscribeUser(user.getId());

                Event.SessionStateChanged event = new Event.SessionStateChanged(true);
                TusalonApplication.getEventBus().post(event);

                proccessLoginFlow();
            }
        }

    }

    /**
     * An unsuccessful password login just restores the form. No message is shown.
     */
    @Subscribe
    public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev) {

        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_AUTHENTICATION)) {
            mLoadingDataLayout.showContentView();
        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_AUTHENTICATION_FACEBOOK)) {

        }
    }

    /**
     * An errored password login likewise only restores the form.
     */
    @Subscribe
    public void onEventMainThread(WebEvent.OnErrorResponse ev) {

        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_AUTHENTICATION)) {
            mLoadingDataLayout.showContentView();
        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_AUTHENTICATION_FACEBOOK)) {

        }
    }

    /**
     * Dispatches on the clicked view's id. Each button hides the keyboard tied to the password
     * field before acting.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                Util.hideKeyBoard(this, mTxtPassword);

                // Only the password login shows a no-connection message. Sign-up and Facebook
                // simply do nothing when offline.
                if (Util.isNetworkAvailable(LoginActivity.this)) {
                    // Both fields are checked and marked, and the request is sent only when both
                    // are filled.
                    if (isValidData()) {
                        mLoadingDataLayout.showLoading();
                        TuSalonRestClientUsage.getInstance().authenticateUser(this,
                                mTxtEmail.getText().toString(), mTxtPassword.getText().toString());
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_sign_in:
                Util.hideKeyBoard(this, mTxtPassword);
                if (Util.isNetworkAvailable(LoginActivity.this)) {
                    IntentHelper.goToSignInActivity(this);
                }
                break;
            case R.id.btn_login_whith_faceboock:
                Util.hideKeyBoard(this, mTxtPassword);
                if (Util.isNetworkAvailable(LoginActivity.this)) {
                    // Requests public_profile and user_status read permissions. The outcome
                    // returns through onActivityResult to facebookLoginResult.
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_status"));
                }
                break;
            case R.id.lab_forgot_password:
                // Opens an external web page in the browser. No network check is made first.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example"));
                startActivity(browserIntent);
                break;
        }
    }

    /**
     * Checks both fields instead of stopping at the first, and clears the error on any field that
     * is now filled. Text is not trimmed, so spaces count as content. Example: email "" and
     * password "x" leaves an error only on email and returns false.
     */
    private boolean isValidData() {
        boolean isValidData = true;

        if (mTxtEmail.getText().toString().isEmpty()) {
            mTxtEmail.setError(getString(R.string.error_msg_form_mandatory_field));
            isValidData = false;
        } else {
            mTxtEmail.setError(null);
        }
        if (mTxtPassword.getText().toString().isEmpty()) {
            mTxtPassword.setError(getString(R.string.error_msg_form_mandatory_field));
            isValidData = false;
        } else {
            mTxtPassword.setError(null);
        }

        return isValidData;
    }

    /**
     * Chooses where to go after login from the KEY_ORIGIN_ACTIVITY_CLASS extra. When that extra is
     * absent, MainActivity opens with DRAWER_MENU_ID set to the search option.
     */
    private void proccessLoginFlow() {
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(AppConstants.KEY_ORIGIN_ACTIVITY_CLASS)) {
            // The compare uses the fully qualified class name, so the launching code must store
            // ConfirmReservationFragment's getName() value in the extra. On a match, finish
            // returns the user to the screen below.
            if (getIntent().getExtras().getString(AppConstants.KEY_ORIGIN_ACTIVITY_CLASS)
                    .equals(ConfirmReservationFragment.class.getName())) {
                finish();
            }
        } else {
            Bundle extras = new Bundle();
            extras.putInt(AppConstants.DRAWER_MENU_ID, AppConstants.DRAWER_MENU_OPTION_SEARCH);
            IntentHelper.goToMainActivity(this, extras);

        }
    }

}
