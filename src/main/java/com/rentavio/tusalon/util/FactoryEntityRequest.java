/*
 * Builds the JSON request bodies of the REST calls. Each public method fixes its key names and
 * hands alternating key, value arguments to getEntityRequest. That method fills one JSONObject,
 * wraps its text in a UTF-8 StringEntity and marks it as JSON. When building fails, the exception
 * is printed and null is returned, so callers get null rather than an exception.
 */
package com.rentavio.tusalon.util;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Builds the JSON bodies of the REST calls. The key names are the ones the server reads.
 */
public class FactoryEntityRequest {

	public static StringEntity getLogInEntityRequest(String email, String password) {
		return getEntityRequest("email", email, "password", password);
	}

	public static StringEntity getLogInFacebookEntityRequest(String facebookToken) {
		return getEntityRequest("facebookToken", facebookToken);
	}

	public static StringEntity getSignInEntityRequest(String email, String password, String fullName) {
		return getEntityRequest("email", email, "password", password, "fullName", fullName);
	}

	public static StringEntity getUpdateEntityRequest(String token, String email, String password,
			String fullName) {
		return getEntityRequest("token", token, "email", email, "password", password,
				"fullName", fullName);
	}

	public static StringEntity getLogOutEntityRequest(String token) {
		return getEntityRequest("token", token);
	}

	public static StringEntity getFindLocationCordinatesEntityRequest(Double latitude, Double longitude) {
		// The coordinates go in as Double objects, so a NaN or infinite value makes put throw
		// JSONException and this returns null.
		return getEntityRequest("latitude", latitude, "longitude", longitude);
	}

	public static StringEntity getFindLocationAddressEntityRequest(String address) {
		return getEntityRequest("address", address);
	}

	public static StringEntity getFindLocationNameEntityRequest(String name) {
		return getEntityRequest("name", name);
	}

	public static StringEntity getLocationDetailEntityRequest(int locationId) {
		// The int is boxed to Integer and written as a JSON number, e.g. 7 gives {"locationId":7}.
		return getEntityRequest("locationId", locationId);
	}

	public static StringEntity getServiceCategoryEntityRequest(int locationId, String category) {
		return getEntityRequest("locationId", locationId, "category", category);
	}

	public static StringEntity getServiceResourcesEntityRequest(int serviceId) {
		return getEntityRequest("serviceId", serviceId);
	}

	public static StringEntity getLocationPicturesEntityRequest(int locationId) {
		// Builds exactly the same body as getLocationDetailEntityRequest.
		return getEntityRequest("locationId", locationId);
	}

	/**
	 * The date goes as "yyyy-MM-dd".
	 */
	public static StringEntity getPossibleTurnsEntityRequest(int serviceId, String date, int resourceId) {
		return getEntityRequest("serviceId", serviceId, "date", date, "resourceId", resourceId);
	}

	public static StringEntity createTurnEntityRequest(String token, int serviceId, int resourceId,
			String date, int minuteFrom, String phone) {
		// Twelve arguments make six key, value pairs, and each int goes out as a number.
		return getEntityRequest("token", token, "serviceId", serviceId, "resourceId", resourceId,
				"date", date, "minuteFrom", minuteFrom, "phone", phone);
	}

	public static StringEntity getActiveTurnsEntityRequest(String token) {
		return getEntityRequest("token", token);
	}

	public static StringEntity deleteTurnEntityRequest(String token, int turnId) {
		return getEntityRequest("token", token, "turnId", turnId);
	}

	/**
	 * Takes key, value, key, value... and returns them as a UTF-8 JSON object entity with the
	 * application/json content type. A null value leaves its key out.
	 */
	private static StringEntity getEntityRequest(Object... keyValues) {
		StringEntity entity = null;
		try {
			JSONObject json = new JSONObject();
			// Steps by two, so keyValues[i] is a key and keyValues[i + 1] its value; an odd count
			// throws ArrayIndexOutOfBoundsException, which is not caught here.
			for (int i = 0; i < keyValues.length; i += 2) {
				// Each even slot must be a String or the cast throws; a key given twice keeps its
				// later value.
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
			entity = new StringEntity(json.toString(), "UTF-8");
			// Replaces the text/plain type that the charset constructor set, so the header reads
			// only application/json.
			entity.setContentType("application/json");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Still null here when either exception was caught.
		return entity;
	}
}
