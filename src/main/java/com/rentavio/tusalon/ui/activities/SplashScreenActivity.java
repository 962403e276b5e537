/*
 * Shows a splash screen for SPLASH_DELAY milliseconds (3 s) on a Timer and then checks Google Play
 * services. If the services are available, it opens the main screen on the search option and
 * finishes. If not, ErrorDialogFragment shows the Play services error dialog. Any resolution that
 * dialog starts reports back through onActivityResult with REQUEST_RESOLVE_ERROR, and dismissing
 * the dialog runs the check again. mResolvingError marks when a resolution is in progress.
 */
package com.rentavio.tusalon.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.IntentHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends Activity
{

    private static final int SPLASH_DELAY          = 3000;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final String DIALOG_ERROR = "dialog_error";

    private boolean mResolvingError = false;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        mTimer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // TimerTask.run executes on the Timer's background thread, so the check and the
                // navigation start from there rather than from the UI thread.
                if (isGooglePlayServicesAvailable()) {
                    doAfterSplashScreen();
                }
            }
        };
        // The task is scheduled once and does not repeat.
        mTimer.schedule(task, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash (Back) before the delay ends cancels the pending check.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the resolution request's result is handled here. RESULT_OK goes straight to the
        // main screen without re-checking, while cancellation only shows a toast and leaves the
        // splash open.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
            switch (resultCode) {
                case RESULT_OK:
                    if (!mResolvingError) {
                        doAfterSplashScreen();
                    }
                    break;
                case RESULT_CANCELED:
                    Toast.makeText(this, R.string.error_msg_update_google_play_services, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void doAfterSplashScreen(){
        Bundle bundle = new Bundle();
        bundle.putInt(AppConstants.DRAWER_MENU_ID, AppConstants.DRAWER_MENU_OPTION_SEARCH);
        IntentHelper.goToMainActivity(this, bundle);
        finish();
    }

    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "errordialog");
    }

    private boolean isGooglePlayServicesAvailable(){
        boolean isAvailable = true;
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // ConnectionResult.SUCCESS is the only code treated as available. Any other code opens the
        // error dialog for that code.
        if (errorCode == ConnectionResult.SUCCESS) {
            Log.d(AppConstants.TAG, "Google Play services is available.");
            mResolvingError = false;
        } else {
            isAvailable = false;
            showErrorDialog(errorCode);
            // This is set after the dialog is shown and is cleared again by onDialogDismissed or
            // onActivityResult.
            mResolvingError = true;
        }
        return isAvailable;
    }

    /* Called from ErrorDialogFragment when the dialog is dismissed. */
    public void onDialogDismissed() {
        // The check's result is dropped here. If services are now available it only clears
        // mResolvingError, and if they are still missing it shows the dialog again.
        mResolvingError = false;
        isGooglePlayServicesAvailable();
    }

    /**
     * The class is public static with a no-argument constructor so the framework can re-create it
     * from its arguments Bundle after a configuration change.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public ErrorDialogFragment() { }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // REQUEST_RESOLVE_ERROR becomes the request code for any activity the dialog launches,
            // which matches the check in onActivityResult.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The cast below requires the host activity to be SplashScreenActivity.
            super.onDismiss(dialog);
            // Teardown (rotation, finish) also dismisses the dialog; only the user's dismissal
            // re-checks.
            if (isResumed()) {
                ((SplashScreenActivity)getActivity()).onDialogDismissed();
            }
        }
    }
}
