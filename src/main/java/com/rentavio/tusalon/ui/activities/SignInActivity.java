/*
 * Runs the account registration form. A tap on the button hides the keyboard, checks the network
 * and validates the fields. Only then does it show the loading view and call signInUser on the
 * REST client. The reply comes back on the Otto event bus, and each handler acts only on
 * POST_SIGN_IN events. A valid reply saves the user, subscribes them to notifications, posts a
 * session-started event and opens the main screen on the search option. Bus registration is tied
 * to onStart and onStop, so replies arriving while the activity is stopped are not handled here.
 */
package com.rentavio.tusalon.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.User;
import com.rentavio.tusalon.events.Event;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.SignInResponse;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.IntentHelper;
import com.rentavio.tusalon.util.NotificationHelper;
import com.rentavio.tusalon.util.SharedPreferencesHelper;
import com.rentavio.tusalon.util.Util;
import com.squareup.otto.Subscribe;

public class SignInActivity extends Activity implements View.OnClickListener {
    /**
     * Tracks bus registration so that RegisterInBus and UnregisterInBus each act at most once per
     * onStart/onStop pair.
     */
    private boolean isRegisteredInOttoBus = false;
    private Button mBtnSignIn;
    private LoadingDataLayout mLoadingDataLayout;

    private EditText mTxtEmail;

    private EditText mTxtFullLastName;

    private EditText mTxtFullName;

    private EditText mTxtPassword;

    private EditText mTxtPasswordConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        mLoadingDataLayout = (LoadingDataLayout) findViewById(R.id.loading_data_layout);
        mBtnSignIn = (Button) findViewById(R.id.btn_sign_in);
        mTxtFullLastName = (EditText) findViewById(R.id.txt_full_last_name);
        mTxtEmail = (EditText) findViewById(R.id.txt_email);
        mTxtFullName = (EditText) findViewById(R.id.txt_full_name);
        mTxtPassword = (EditText) findViewById(R.id.txt_password);
        mTxtPasswordConfirm = (EditText) findViewById(R.id.txt_password_confirm);
        mBtnSignIn.setOnClickListener(this);
    }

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
     * Every check runs before returning, so each empty field gets its own error and filled fields
     * have old errors cleared. The last-name field is never checked and may be empty. Fields are
     * tested only for emptiness, so a single space passes.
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
        if(mTxtFullName.getText().toString().isEmpty()){
            mTxtFullName.setError(getString(R.string.error_msg_form_mandatory_field));
            isValidData = false;
        }else{
            mTxtFullName.setError(null);
        }
        if(mTxtPasswordConfirm.getText().toString().isEmpty()){
            mTxtPasswordConfirm.setError(getString(R.string.error_msg_form_mandatory_field));
            isValidData = false;
        }else{
            mTxtPasswordConfirm.setError(null);
        }
        // Passwords are compared as typed, since the password is sent untrimmed.
        if(!mTxtPassword.getText().toString().equals(mTxtPasswordConfirm.getText().toString())){
            // A mismatch is reported by toast rather than as a field error. It fails validation
            // even when every field is filled.
            Toast.makeText(this, "las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
            isValidData = false;
        }
        return isValidData;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_sign_in) {
            Util.hideKeyBoard(this, mTxtPassword);
            // The network check comes first, so with no connection the field errors are not shown.
            if (Util.isNetworkAvailable(this)) {
                if (isValidData()) {
                    mLoadingDataLayout.showLoading();
                    // The display name joins first and last name with a space. For example, "Ana"
                    // with an empty last name is sent as "Ana ".
                    TuSalonRestClientUsage.getInstance().signInUser(this, mTxtEmail.getText().toString(), mTxtPassword.getText()
                            .toString(),mTxtFullName.getText().toString()+" "+mTxtFullLastName.getText().toString());
                }
            } else {
                Toast.makeText(this, getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnSuccessFullResponse webEvent) {
        // The bus also carries replies to other requests, so the request type selects only the
        // sign-in reply.
        if (webEvent.getRequestType().equals(TuSalonRestClientUsage.POST_SIGN_IN))
        {
            // The form is restored before checking validity, so it comes back whether or not the
            // sign-in succeeded.
            mLoadingDataLayout.showContentView();
            SignInResponse response = (SignInResponse) webEvent.getBaseResponse();
            if (response.isValid()) {
                Bundle bundle = new Bundle();
                bundle.putInt(AppConstants.DRAWER_MENU_ID, AppConstants.DRAWER_MENU_OPTION_SEARCH);
                User user = response.getUser();
                // The user is saved before the session event is posted and before navigation
                // starts.
                SharedPreferencesHelper.saveUser(this, user, SharedPreferencesHelper.NORMAL_LOGIN);
                NotificationHelper.SuscribeUser(user.getId());
                Event.SessionStateChanged sessionEvent = new Event.SessionStateChanged(true);
                TusalonApplication.getEventBus().post(sessionEvent);
                IntentHelper.goToMainActivity(this, bundle);
                Toast.makeText(this, R.string.msg_sign_in_sucess, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.error_msg_invalid_user_or_password), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnUnsuccessFullResponse webEvent) {
        // An unsuccessful reply only restores the form and shows no message.
        if (webEvent.getRequestType().equals(TuSalonRestClientUsage.POST_SIGN_IN)) {
            mLoadingDataLayout.showContentView();
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnErrorResponse webEvent) {
        // A network or server error likewise only hides the loading view.
        if (webEvent.getRequestType().equals(TuSalonRestClientUsage.POST_SIGN_IN)) {
            mLoadingDataLayout.showContentView();
        }
    }
}
