/*
 * Holds app-wide constants as interface fields, which Java makes implicitly public, static and
 * final. They cover a log tag, drawer menu option ids, a session-state event name, a debug flag
 * and string keys for Intent extras, most prefixed with the app package so they stay unique.
 */
package com.rentavio.tusalon.util;

public interface AppConstants {

	public String TAG = "TuSalon";
	public String DRAWER_MENU_ID = "com.rentavio.tusalon_drawermenuitems";
	
	/**
	 * The option ids run from 100 to 104 and are distinct, so code matching on them can tell the
	 * options apart.
	 */
	public int DRAWER_MENU_OPTION_SEARCH = 100;
	public int DRAWER_MENU_OPTION_MY_DATES = 101;
	public int DRAWER_MENU_OPTION_FAVORITES = 102;
	public int DRAWER_MENU_OPTION_CONFIGURATION = 103;
	public int DRAWER_MENU_OPTION_EXIT = 104;
	public String EVENT_SESION_STATE_CHANGED = "com.rentavio.tusalon_sesion_state_changed";
	public boolean IS_DEBUG_MODE_ON = true;
	// Website address.
	public String DIGITAL_MOBILE_LINK = "http://www.studio.example";
	// Intent Extras keys.
	public String KEY_ID = "com.rentavio.tusalon_id";
	public String KEY_ORIGIN_ACTIVITY_CLASS = "com.rentavio.tusalon_origin_activity_class";
	public String KEY_LOCATION = "com.rentavio.tusalon_location";
	public String KEY_LOCATION_NAME = "com.rentavio.tusalon_location_name_key";
	public String KEY_RESOURCE = "com.rentavio.tusalon_resource";
	public String KEY_SERVICE = "com.rentavio.tusalon_service";
	public String KEY_SCHEDULE = "com.rentavio.tusalon_schedule";
	public String KEY_DATE = "com.rentavio.tusalon_date";
	public String KEY_DATE_JSON = "com.rentavio.tusalon_date_json";
}
