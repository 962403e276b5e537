package com.rentavio.tusalon.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rentavio.tusalon.R;

import org.apache.http.HttpEntity;

/**
 * Holds the one http client of the app. Paths are resolved against the api_base_url string
 * resource; getExternal takes a full URL instead.
 */
public class TuSalonRestClient {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * Posts the JSON entity to the API. The Context also tags the request, so cancelRequests
	 * with the same Context cancels it.
	 */
	public static void post(Context context, String path, HttpEntity entity,
			AsyncHttpResponseHandler responseHandler) {
		client.post(context, getAbsoluteUrl(context, path), entity,
				"application/json", responseHandler);
	}

	public static void getExternal(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	private static String getAbsoluteUrl(Context context, String path) {
		return context.getString(R.string.api_base_url) + path;
	}
}
