package com.rentavio.tusalon.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rentavio.tusalon.ui.activities.ConfirmReservationActivity;
import com.rentavio.tusalon.ui.activities.LocationDetailActivity;
import com.rentavio.tusalon.ui.activities.LocationGaleryActivity;
import com.rentavio.tusalon.ui.activities.LocationListActivity;
import com.rentavio.tusalon.ui.activities.LocationServiceActivity;
import com.rentavio.tusalon.ui.activities.LoginActivity;
import com.rentavio.tusalon.ui.activities.MainActivity;
import com.rentavio.tusalon.ui.activities.SearchTurnActivity;
import com.rentavio.tusalon.ui.activities.SearchTurnContinueActivity;
import com.rentavio.tusalon.ui.activities.SignInActivity;

/**
 * Static helpers that start an activity from a given Activity. A flags value of -1 means the
 * intent's flags are left untouched.
 */
public class IntentHelper {

	/**
	 * Call Activities Intents.
	 * 
	 * @param activity the origin activity.
	 * @param bundle the arguments to be used by the destination activity
	 *            intent.
	 * */
	public static void goToMainActivity(Activity activity, Bundle bundle) {
		// If MainActivity is already in the task, the activities above it are finished. The
		// existing instance receives the intent through onNewIntent instead of being recreated.
		launchIntent(activity, MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP, bundle);
	}

	public static void goToLoginActivity(Activity activity, Bundle arguments) {
		// -1 skips setFlags, so the default launch behaviour applies.
		launchIntent(activity, LoginActivity.class, -1, arguments);
	}
	
	public static void goToConfirmReservationActivity(Activity activity, Bundle arguments) {
		launchIntent(activity, ConfirmReservationActivity.class, -1, arguments);
	}
	
	public static void goToLocationListActivity(Activity activity, Bundle arguments) {
		launchIntent(activity, LocationListActivity.class, -1, arguments);
	}
	
	public static void goToLocationDetailActivity(Activity activity, Bundle arguments) {
		launchIntent(activity, LocationDetailActivity.class, -1, arguments);
	}
	
	public static void goToLocationGaleryActivity(Activity activity, Bundle arguments) {
		launchIntent(activity, LocationGaleryActivity.class, -1, arguments);
	}

	public static void goToLocationServiceActivity(Activity activity, Bundle arguments) {
		launchIntent(activity, LocationServiceActivity.class, -1, arguments);
	}
	
	public static void goToSearchTurnActivity(Activity activity, Bundle arguments) {
		launchIntent(activity, SearchTurnActivity.class, -1, arguments);
	}
	
	public static void goToSearchTurnContinueActivity(Activity activity, Bundle arguments) {
		launchIntent(activity, SearchTurnContinueActivity.class, -1, arguments);
	}
	
	public static void goToLoginActivityAsRoot(Activity activity) {
		// CLEAR_TASK only takes effect together with NEW_TASK. Every activity in the task is
		// finished, leaving LoginActivity as the only one, so Back leaves the app.
		launchIntent(activity, LoginActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	public static void goToSignInActivity(Activity activity) {
		launchIntent(activity, SignInActivity.class);
	}

	/**
	 * Helper method. Launch an activity with the given intent.
	 * 
	 * @param activity the origin activity.
	 * @param className the destination activity.
	 */
	public static <T> void launchIntent(Activity activity, Class<T> className) {
		launchIntent(activity, className, -1, null);
	}

	/**
	 * Helper method. Launch an activity with the given intent.
	 * 
	 * @param activity the origin activity.
	 * @param className the destination activity.
	 * @param flags the intent flags.
	 */
	public static <T> void launchIntent(Activity activity, Class<T> className, int flags) {
		launchIntent(activity, className, flags, null);
	}

	/**
	 * Helper method. Launch an activity with the given intent.
	 * 
	 * @param activity the origin activity.
	 * @param className the destination activity.
	 * @param flags the intent flags.
	 * @param args the destination activity arguments.
	 */
	public static <T> void launchIntent(Activity activity, Class<T> className, int flags,
			Bundle args) {
		Intent intent = new Intent(activity, className);
		// Any negative value means no flags. Zero is applied, but it equals the default anyway.
		if (flags >= 0) {
			intent.setFlags(flags);
		}
		if (args != null) {
			intent.putExtras(args);
		}
		// The intent is explicit, so it is started in the caller's task unless the flags say
		// otherwise.
		activity.startActivity(intent);
	}
}
