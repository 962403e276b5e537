// Stand-in for the Facebook SDK login (not the library itself): opens the stand-in login screen;
// its answer comes back through the CallbackManager given to registerCallback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        if (permissions != null) {
            intent.putExtra(FacebookActivity.EXTRA_PERMISSIONS, TextUtils.join(", ", permissions));
        }
        activity.startActivityForResult(intent, FacebookActivity.REQUEST_CODE);
    }
}
