package com.rentavio.tusalon.util;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * This class has different util methods and constants
 * 
 */
public class Util {
	/**
	 * 1000 * 60 * 2 = 120000 ms, the same unit as Location.getTime().
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * Check if the internet is available
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true if any network type is connected. A missing manager or missing network info
		// gives false.
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].isConnected())
						return true;
		}
		return false;
	}

	public static void hideKeyBoard(Context context, EditText txt) {
		InputMethodManager imm = (InputMethodManager) context
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so the EditText must be attached to a window.
		imm.hideSoftInputFromWindow(txt.getWindowToken(), 0);
	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	public static boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		boolean ret = false;
		// Only currentBestLocation may be null; location is dereferenced below.
		if (currentBestLocation == null) {
			// A new location is always better than no location
			ret = true;
		} else {

			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// E.g. new fix at 200000 ms and current at 50000 ms gives a delta of 150000, more than
			// 120000, so the new one wins whatever its accuracy.
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location,
			// use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				ret = true;
				// If the new location is more than two minutes older, it must
				// be worse
			} else if (isSignificantlyOlder) {
				ret = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(
					location.getProvider(), currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness
				// and accuracy
				if (isMoreAccurate) {
					ret = true;
				} else if (isNewer && !isLessAccurate) {
					ret = true;
				} else if (isNewer && !isSignificantlyLessAccurate
						&& isFromSameProvider) {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Checks whether two providers are the same
	 */
	public static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * checks if there is a user into the application. A user is connected if
	 * a token or a facebook token is in the shared preferences
	 * 
	 * @return true if there is a user connected
	 */
	public static boolean isAnUserLogged() {
		// Either token counts as logged in; only its presence is checked, not its value.
		return SharedPreferencesHelper
			.loadString(SharedPreferencesHelper.PARAM_TOKEN) != null
				|| SharedPreferencesHelper.loadFacebookToken() != null;
	}

}
