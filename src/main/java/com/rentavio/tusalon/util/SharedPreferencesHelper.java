/*
 * Persists the signed-in user's session and profile values in one private preferences file, opened
 * lazily from the application instance. Every public method reaches init() first, directly or
 * through saveString, loadString or loadInt. Reads return fixed defaults for missing keys: null
 * for strings, false for booleans, -1 for ints. Writes take a fresh editor and commit at once, so
 * the shared sEditor field never carries edits from one call into the next.
 */
package com.rentavio.tusalon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.User;

/**
 * This class manage the App configuration
 *
 */
public class SharedPreferencesHelper {

	private static SharedPreferences sSharedPreferences;
	private static SharedPreferences.Editor sEditor;
	private static final String FILE_NAME = "com.rentavio.user";
	public static final String KEY_EMAIL = "com.rentavio.email";
	public static final String KEY_FULL_NAME = "com.rentavio.full_name";
	public static final String PARAM_TOKEN = "com.rentavio.token";
	public static final String PARAM_USERID = "com.rentavio.userid";
	public static final String USER_TYPE = "com.rentavio.user_type";
	public static final String FB_TOKEN = "com.rentavio.fb_token";
	public static final String FACEBOOK_USER_ID = "com.rentavio.user_id";
	public static final String FB_PICTURE_URL = "fb_picture_url";
	public static final int NORMAL_LOGIN = 1;
	public static final int FACEBOOK_LOGIN = 2;

	/**
	 * Opens the file only on first use and reuses it afterwards; it needs the instance returned by
	 * TusalonApplication.getInstance().
	 */
	private static void init() {
		if (SharedPreferencesHelper.sSharedPreferences == null) {
			SharedPreferencesHelper.sSharedPreferences = TusalonApplication
				.getInstance().getSharedPreferences(FILE_NAME,
						Context.MODE_PRIVATE);
		}
	}

	public static void saveString(String key, String value) {
		init();
		sEditor = sSharedPreferences.edit();
		sEditor.putString(key, value);
		// commit() writes synchronously, so the value is stored by the time the method returns.
		sEditor.commit();
	}

	public static void saveBoolean(String key, boolean value) {
		init();
		sEditor = sSharedPreferences.edit();
		sEditor.putBoolean(key, value);
		sEditor.commit();
	}

	public static String loadString(String key) {
		init();
		return sSharedPreferences.getString(key, null);
	}

	public static Boolean loadBoolean(String key) {
		init();
		// Autoboxes the primitive result, so a missing key yields false, never null.
		return sSharedPreferences.getBoolean(key, false);
	}

	public static void remove(String key) {
		init();
		sEditor = sSharedPreferences.edit();
		sEditor.remove(key);
		sEditor.commit();
	}

	/**
	 * Removes every key, including both tokens, so Util.isAnUserLogged returns false afterwards.
	 */
	public static void clearPreferences() {
		init();
		sEditor = sSharedPreferences.edit();
		sEditor.clear();
		sEditor.commit();

	}

	/**
	 * Writes all five user fields in one commit. The login type is stored as given, for example
	 * NORMAL_LOGIN (1) or FACEBOOK_LOGIN (2).
	 */
	public static void saveUser(Context context, User user, int loginType) {
		init();
		sEditor = sSharedPreferences.edit();
		sEditor.putString(KEY_EMAIL, user.getEmail());
		sEditor.putString(PARAM_TOKEN, user.getToken());
		sEditor.putString(KEY_FULL_NAME, user.getFullName());
		sEditor.putInt(USER_TYPE, loginType);
		sEditor.putInt(PARAM_USERID, user.getId());
		sEditor.commit();
	}
	
	public static void saveUser(User user, int loginType) {
		init();
		sEditor = sSharedPreferences.edit();
		sEditor.putString(KEY_EMAIL, user.getEmail());
		sEditor.putString(PARAM_TOKEN, user.getToken());
		sEditor.putString(KEY_FULL_NAME, user.getFullName());
		sEditor.putInt(USER_TYPE, loginType);
		sEditor.putInt(PARAM_USERID, user.getId());
		sEditor.commit();
	}

	public static void saveFacebookToken(String token) {
		saveString(FB_TOKEN, token);

	}
	
	public static void saveFacebookUserId(String userId) {
		saveString(FACEBOOK_USER_ID, userId);

	}

	public static String loadFacebookToken() {
		return loadString(FB_TOKEN);
	}
	
	/**
	 * Returns -1 when no id was saved, for example after clearPreferences.
	 */
	public static int loadUserId() {
		return loadInt(PARAM_USERID);
	}
	
	public static String loadFacebookUserId() {
		return loadString(FACEBOOK_USER_ID);
	}
	
	/**
	 * Restores only email, token and full name; the id and login type are read separately, and any
	 * missing field comes back null.
	 */
	public static User loadUser(Context context) {
		User user = new User();
		user.setEmail(loadString(KEY_EMAIL));
		user.setToken(loadString(PARAM_TOKEN));
		user.setFullName(loadString(KEY_FULL_NAME));
		return user;
	}

	public static int loadInt(String key) {
		init();
		return sSharedPreferences.getInt(key, -1);
	}
	
	public static void saveFacebookPictureURL(String url) {
		init();
		saveString(FB_PICTURE_URL, url);
	}
	
	public static String loadFacebookPictureURL() {
		return loadString(FB_PICTURE_URL);
	}

}
