package com.rentavio.tusalon.net;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.events.WebEvent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON handler that turns every failure (no connection, an error status, a body that is not
 * JSON) into an OnErrorResponse event with the request type. Subclasses handle the success.
 */
public class HelperJsonHttpResponseHandlerAdapter extends JsonHttpResponseHandler {
	private String mRequestType;

	public HelperJsonHttpResponseHandlerAdapter(String requestType) {
		mRequestType = requestType;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		postErrorResponse();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		postErrorResponse();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		postErrorResponse();
	}

	private void postErrorResponse() {
		WebEvent.OnErrorResponse ev = new WebEvent.OnErrorResponse();
		ev.setRequestType(mRequestType);
		TusalonApplication.getEventBus().post(ev);
	}
}
