// Stand-in for the Facebook SDK login (not the library itself): turns the result of the stand-in
// login screen (FacebookActivity) into a call of the callback registered through LoginManager.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public final class CallbackManager {

    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> mLoginCallback;

    private CallbackManager() {
    }

    /** Used by LoginManager.registerCallback. */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    /** Handles the login screen's result; false for any other request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookActivity.REQUEST_CODE) {
            return false;
        }
        if (mLoginCallback == null) {
            return true;
        }
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
        String userId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
            mLoginCallback.onSuccess(new LoginResult(new AccessToken(token, userId)));
        } else {
            mLoginCallback.onCancel();
        }
        return true;
    }
}
