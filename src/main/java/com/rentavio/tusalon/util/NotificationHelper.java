package com.rentavio.tusalon.util;

import com.parse.ParsePush;

public class NotificationHelper {

	/**
	 * Suscribs to parse service to receive any type of notification
	 */
	public static void SuscribeUser(int userId) {
		ParsePush.subscribeInBackground("general");
		// Per-user channel, e.g. userId 42 gives "userId42".
		ParsePush.subscribeInBackground("userId" + userId);
	}
	
	
	/**
	 * Unsubscribes from the parse service user notifications
	 */
	public static void UnsuscribeUser(int userId) {
		// Only the per-user channel is dropped; "general" stays subscribed.
		ParsePush.unsubscribeInBackground("userId" + userId);
	}
}
