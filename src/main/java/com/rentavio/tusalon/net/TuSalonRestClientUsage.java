/*
 * Wraps each backend call of the app in a method that posts a request body built by
 * FactoryEntityRequest to a fixed endpoint path through TuSalonRestClient, then turns the JSON
 * reply into a typed response object. Nothing is returned to the caller. Results are reported by
 * posting a WebEvent on the application event bus, tagged with the endpoint constant so
 * subscribers can tell which call finished. For the backend calls, a status 200 reply that parses
 * becomes OnSuccessFullResponse carrying the typed response; any other status, or a parse failure,
 * becomes OnUnsuccessFullResponse with no payload. Instances come from a lazily created singleton
 * whose constructor sets the shared client's timeout, so every request method runs after that
 * timeout has been applied.
 */
package com.rentavio.tusalon.net;

import android.content.Context;
import android.util.Log;

import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.Location;
import com.rentavio.tusalon.domain.Resource;
import com.rentavio.tusalon.domain.Schedule;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.domain.Turn;
import com.rentavio.tusalon.domain.User;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.responses.AuthenticateFacebookResponse;
import com.rentavio.tusalon.net.responses.AuthenticateResponse;
import com.rentavio.tusalon.net.responses.CreateTurnResponse;
import com.rentavio.tusalon.net.responses.DeleteTurnResponse;
import com.rentavio.tusalon.net.responses.FBProfileImageResponse;
import com.rentavio.tusalon.net.responses.LocationDetailResponse;
import com.rentavio.tusalon.net.responses.LocationGaleryResponse;
import com.rentavio.tusalon.net.responses.LocationResponse;
import com.rentavio.tusalon.net.responses.LogOutResponse;
import com.rentavio.tusalon.net.responses.ResourceResponse;
import com.rentavio.tusalon.net.responses.ScheduleResponse;
import com.rentavio.tusalon.net.responses.ServiceResponse;
import com.rentavio.tusalon.net.responses.SignInResponse;
import com.rentavio.tusalon.net.responses.TurnResponse;
import com.rentavio.tusalon.net.responses.UpdateResponse;
import com.rentavio.tusalon.util.FactoryEntityRequest;
import com.rentavio.tusalon.util.NotificationHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton facade over TuSalonRestClient. Each request method builds an anonymous
 * HelperJsonHttpResponseHandlerAdapter that overrides only onSuccess(int, Header[], JSONObject).
 * The same constant is passed to post, to the handler's constructor and to the event's
 * setRequestType, so changing an endpoint path also changes the request type that subscribers
 * match on.
 */
public class TuSalonRestClientUsage {
	/**
	 * Log tag built from TuSalonRestClient's simple name rather than this class's name.
	 */
	protected static final String TAG = TuSalonRestClient.class.getSimpleName();
	/**
	 * Lazily filled by getInstance and kept for the life of the process.
	 */
	private static TuSalonRestClientUsage sInstance;
	/**
	 * Value handed to the shared client's setTimeout once, when the singleton is first
	 * constructed.
	 */
	private static final int TIME_OUT = 20000;

	/**
	 * Private, so the timeout below is applied exactly once, on the first getInstance call. The
	 * setting lives on the shared client returned by TuSalonRestClient.getClient(), so it also
	 * affects any other code that uses that client.
	 */
	private TuSalonRestClientUsage() {
		//cambia el tiempo de espera inicial de conexión.
		TuSalonRestClient.getClient().setTimeout(TIME_OUT);
	}

	/**
	 * Check-then-create with no locking. Two threads calling this at the same moment could each
	 * build an instance, and each would set the timeout again.
	 */
	public static TuSalonRestClientUsage getInstance() {
		if (sInstance == null)
			sInstance = new TuSalonRestClientUsage();
		return sInstance;
	}

	/**
	 * Static, so it needs no instance and does not trigger the timeout setup. It forwards the
	 * context and the interrupt flag unchanged to the shared client, which cancels the requests
	 * that were started with that context.
	 */
	public static void cancelRequests(Context context,
			boolean mayInterruptIfRunning) {
		//cancela todos los request pendientes.
		TuSalonRestClient.getClient()
				.cancelRequests(context, mayInterruptIfRunning);
	}

	/**
	 * Relative endpoint paths passed to TuSalonRestClient.post. Every backend call here is a POST,
	 * even the ones that only read data, and each path doubles as the request type on the
	 * resulting event.
	 */
	public static final String POST_AUTHENTICATION = "/api/MobileUser/login";
	public static final String POST_AUTHENTICATION_FACEBOOK = "/api/MobileUser/loginoauth";
	public static final String POST_SIGN_IN = "/api/MobileUser/create";
	public static final String POST_UPDATE = "/api/MobileUser/update";
	public static final String POST_LOGOUT = "/api/MobileUser/logout";
	public static final String POST_FIND_LOCATION_COORDINATES = "/api/MobileUser/findlocationsbycoordinates";
	public static final String POST_FIND_LOCATION_ADDRESS = "/api/MobileUser/findlocationsbyaddress";
	public static final String POST_FIND_LOCATION_NAME = "/api/MobileUser/findlocationsbyname";
	public static final String POST_GET_LOCATION_DETAIL = "/api/MobileUser/getlocationdetails";
	public static final String POST_GET_SERVICE_CATEGORY = "/api/MobileUser/getservicesbycategory";
	public static final String POST_GET_SERVICE_RESOURCE = "/api/MobileUser/getserviceresources";
	public static final String POST_GET_SERVICE_PICTURES = "/api/MobileUser/getpictures";
	public static final String POST_GET_POSSIBLE_TURNS = "/api/MobileUser/findpossibleturns";
	public static final String POST_CREATE_TURN = "/api/MobileUser/createturn";
	public static final String POST_GET_ACTIVE_TURNS = "/api/MobileUser/getactiveturns";
	public static final String POST_DELETE_TURN = "/api/MobileUser/deleteturn";
	/**
	 * Absolute URL template with one %s slot, filled with a Facebook id and fetched through
	 * getExternal rather than post, so it does not go through the backend paths above.
	 */
	public static final String GRAPH_PROFILE_PICTURE = "http://graph.facebook.com/%s/picture?redirect=false&type=square";

	/**
	 * Logs in with email and password. The success event carries an AuthenticateResponse whose
	 * isValid and errorMessage come straight from the reply, so a rejected login still arrives as
	 * OnSuccessFullResponse and subscribers must check isValid.
	 */
	public void authenticateUser(Context context, String email,
			String password) {
		TuSalonRestClient.post(context, POST_AUTHENTICATION,
				FactoryEntityRequest.getLogInEntityRequest(email, password),
				new HelperJsonHttpResponseHandlerAdapter(POST_AUTHENTICATION) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Any non-200 status skips parsing and falls to the unsuccessful event
							// below; the body is not read in that case.
							if (HttpStatus.SC_OK == statusCode) {
								// The user is parsed from the top-level reply object, not from a
								// nested key, before isValid is read. If any of these reads throws
								// JSONException, no success event is posted and the catch reports
								// failure instead.
								User user=User.initWithAttributer(response);
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_AUTHENTICATION);
								AuthenticateResponse authenticateResponse=new AuthenticateResponse();
								// getBoolean and getString throw JSONException when the key is
								// absent, which sends a 200 reply without these fields to the
								// failure path.
								authenticateResponse.setValid(response.getBoolean("isValid"));
								authenticateResponse.setErrorMessage(response.getString("errorMessage"));
								authenticateResponse.setUser(user);
								ev.setBaseResponse(authenticateResponse);
								TusalonApplication.getEventBus().post(ev);
								// This runs after the success event has already been posted, and
								// only for a valid login.
								if (authenticateResponse.isValid()) {
									NotificationHelper.SuscribeUser(user.getId());
								}
							} else {
									// Non-200 branch. The event carries only the request type, so
									// subscribers get no error message from the server.
									WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
									ev.setRequestType(POST_AUTHENTICATION);
									TusalonApplication.getEventBus().post(ev);}

						} catch (JSONException e) {
							e.printStackTrace();
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_AUTHENTICATION);
								TusalonApplication.getEventBus().post(ev);}
					}

				});
	}

	/**
	 * Facebook login using the token issued by the Facebook client. It follows the same flow as
	 * authenticateUser, but it does not subscribe the user to notifications. Unlike that method,
	 * the status check wraps the try block instead of sitting inside it.
	 */
	public void authenticateUserFacebook(Context context, String facebookToken) {
		TuSalonRestClient.post(context, POST_AUTHENTICATION_FACEBOOK,
				FactoryEntityRequest.getLogInFacebookEntityRequest(facebookToken),
				new HelperJsonHttpResponseHandlerAdapter(POST_AUTHENTICATION_FACEBOOK) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								User user=User.initWithAttributer(response);
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_AUTHENTICATION_FACEBOOK);
								AuthenticateFacebookResponse authenticateFacebookResponse=new AuthenticateFacebookResponse();
								authenticateFacebookResponse.setValid(response.getBoolean("isValid"));
								authenticateFacebookResponse.setErrorMessage(response.getString("errorMessage"));
								authenticateFacebookResponse.setUser(user);
								ev.setBaseResponse(authenticateFacebookResponse);
								TusalonApplication.getEventBus().post(ev);
							} catch (Exception e) {
								e.printStackTrace();
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_AUTHENTICATION_FACEBOOK);
								TusalonApplication.getEventBus().post(ev);}
						} else {
							WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
							ev.setRequestType(POST_AUTHENTICATION_FACEBOOK);
							TusalonApplication.getEventBus().post(ev);}

						// This is the only handler here that also calls the adapter's own
						// onSuccess. It runs after the event has been posted, whichever branch was
						// taken.
						super.onSuccess(statusCode, headers, response);
					}

				});
	}

	/**
	 * Registers a new account from email, password and full name. A valid reply carries the
	 * created user in a SignInResponse. As with login, isValid false still produces a success
	 * event.
	 */
	public void signInUser(Context context, String email, String password,
			String fullName) {
		TuSalonRestClient.post(context, POST_SIGN_IN,
				FactoryEntityRequest.getSignInEntityRequest(email, password, fullName),
				new HelperJsonHttpResponseHandlerAdapter(POST_SIGN_IN) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (HttpStatus.SC_OK == statusCode) {
								User user=User.initWithAttributer(response);
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_SIGN_IN);
								SignInResponse signInResponse =new SignInResponse();
								signInResponse.setValid(response.getBoolean("isValid"));
								signInResponse.setErrorMessage(response.getString("errorMessage"));
								signInResponse.setUser(user);
								ev.setBaseResponse(signInResponse);
								TusalonApplication.getEventBus().post(ev);
							} else {								
									WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
									ev.setRequestType(POST_SIGN_IN);
									TusalonApplication.getEventBus().post(ev);}

						} catch (JSONException e) {
							e.printStackTrace();
							WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
							ev.setRequestType(POST_SIGN_IN);
							TusalonApplication.getEventBus().post(ev);}
					}

				});
	}

	/**
	 * Sends the token with the new email, password and full name. The reply is read only for
	 * isValid and errorMessage, so no updated User object reaches subscribers.
	 */
	public void updateUser(Context context, String email, String password,
			String fullName, final String token) {
		TuSalonRestClient.post(context, POST_UPDATE,
				FactoryEntityRequest.getUpdateEntityRequest(token, email, password, fullName),
				new HelperJsonHttpResponseHandlerAdapter(POST_UPDATE) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_UPDATE);
								UpdateResponse updateResponse=new UpdateResponse();
								updateResponse.setValid(response.getBoolean("isValid"));
								updateResponse.setErrorMessage(response.getString("errorMessage"));
								ev.setBaseResponse(updateResponse);
								TusalonApplication.getEventBus().post(ev);								
						} catch (Exception e) {
							e.printStackTrace();
							WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
							ev.setRequestType(POST_UPDATE);
							TusalonApplication.getEventBus().post(ev);}
						}else{
							WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
							ev.setRequestType(POST_UPDATE);
							TusalonApplication.getEventBus().post(ev);
							}
					}
				});
	}

	/**
	 * Ends the session for the given token. Success is reported through a LogOutResponse holding
	 * only the validity flag and the message.
	 */
	public void logoutUser(Context context, String token) {
		TuSalonRestClient.post(context, POST_LOGOUT,
				FactoryEntityRequest.getLogOutEntityRequest(token),
				new HelperJsonHttpResponseHandlerAdapter(POST_LOGOUT) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_LOGOUT);
								LogOutResponse getLogoutresponse=new LogOutResponse();
								getLogoutresponse.setValid(response.getBoolean("isValid"));
								getLogoutresponse.setErrorMessage(response.getString("errorMessage"));
								ev.setBaseResponse(getLogoutresponse);
								TusalonApplication.getEventBus().post(ev);
							} catch (Exception e) {
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_LOGOUT);
								TusalonApplication.getEventBus().post(ev);}
						}else{
							WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
							ev.setRequestType(POST_LOGOUT);
							TusalonApplication.getEventBus().post(ev);
							}
				}
				});
	}

	/**
	 * Searches locations by coordinates. The parameters are boxed Doubles handed to the factory as
	 * they are; a null is not checked here.
	 */
	public void findLocationCordinates(Context context, Double longitude,
			Double latitude) {
		TuSalonRestClient.post(context, POST_FIND_LOCATION_COORDINATES,
				FactoryEntityRequest.getFindLocationCordinatesEntityRequest(latitude, longitude),
				new HelperJsonHttpResponseHandlerAdapter(
						POST_FIND_LOCATION_COORDINATES) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								// Needs a "locations" array in the reply. If it is missing,
								// getJSONArray throws and the whole call is reported as
								// unsuccessful.
								JSONArray arrayResponse = response.getJSONArray("locations");
								ArrayList<Location> locations = new ArrayList<Location>();
								// Converts each array element in order. An empty array gives an
								// empty list and still a success event. One bad element throws and
								// discards the locations already parsed, so partial results are
								// never posted.
								for (int i = 0; i < arrayResponse.length(); i++) {
									JSONObject json = arrayResponse.getJSONObject(i);
									Location l = Location.initWithAttributer(json);
									locations.add(l);
								}															
								// The event is built only after the whole list has parsed. Any
								// failure before this point leaves no success event on the bus.
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_FIND_LOCATION_COORDINATES);
								LocationResponse getLocationResponse=new LocationResponse();
								getLocationResponse.setValid(response.getBoolean("isValid"));
								getLocationResponse.setErrorMessage(response.getString("errorMessage"));
								getLocationResponse.setLocations(locations);
								ev.setBaseResponse(getLocationResponse);
								TusalonApplication.getEventBus().post(ev);
							}catch (JSONException e) {
								e.printStackTrace();
								// The stack trace is printed both before and after the failure
								// event is posted, so each parse failure logs twice.
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_FIND_LOCATION_COORDINATES);
								TusalonApplication.getEventBus().post(ev);
								e.printStackTrace();
							}
						}else{
							WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
							ev.setRequestType(POST_FIND_LOCATION_COORDINATES);
							TusalonApplication.getEventBus().post(ev);
							}
					}
				});
	}

	/**
	 * Same flow as the coordinate search, with the address text as the only input. The reply must
	 * also carry a "locations" array.
	 */
	public void findLocationAddress(Context context, String address) {
		TuSalonRestClient.post(context, POST_FIND_LOCATION_ADDRESS,
				FactoryEntityRequest.getFindLocationAddressEntityRequest(address),
				new HelperJsonHttpResponseHandlerAdapter(
						POST_FIND_LOCATION_ADDRESS) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								JSONArray arrayResponse = response.getJSONArray("locations");
								ArrayList<Location> locations = new ArrayList<Location>();
								for (int i = 0; i < arrayResponse.length(); i++) {
									JSONObject json = arrayResponse.getJSONObject(i);
									Location l = Location.initWithAttributer(json);
									locations.add(l);
								}								
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_FIND_LOCATION_ADDRESS);
								LocationResponse getLocationResponse=new LocationResponse();
								getLocationResponse.setLocations(locations);
								getLocationResponse.setValid(response.getBoolean("isValid"));
								getLocationResponse.setErrorMessage(response.getString("errorMessage"));
								ev.setBaseResponse(getLocationResponse);
								TusalonApplication.getEventBus().post(ev);
							} catch (JSONException e) {
								e.printStackTrace();
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_FIND_LOCATION_ADDRESS);
								TusalonApplication.getEventBus().post(ev);
								e.printStackTrace();
							}
						}else{
							WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
							ev.setRequestType(POST_FIND_LOCATION_ADDRESS);
							TusalonApplication.getEventBus().post(ev);
							}
					}
				});
	}

	/**
	 * Searches locations by name, parsing the "locations" array exactly as the address and
	 * coordinate searches do. All three post a LocationResponse, told apart only by request type.
	 */
	public void findLocationName(Context context, String name) {
		TuSalonRestClient.post(context, POST_FIND_LOCATION_NAME,
				FactoryEntityRequest.getFindLocationNameEntityRequest(name),
				new HelperJsonHttpResponseHandlerAdapter(POST_FIND_LOCATION_NAME) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								JSONArray arrayResponse = response.getJSONArray("locations");
								ArrayList<Location> locations = new ArrayList<Location>();
								for (int i = 0; i < arrayResponse.length(); i++) {
									JSONObject json = arrayResponse.getJSONObject(i);
									Location l = Location.initWithAttributer(json);
									locations.add(l);
								}								
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_FIND_LOCATION_NAME);
								LocationResponse getLocationResponse=new LocationResponse();
								getLocationResponse.setLocations(locations);
								getLocationResponse.setValid(response.getBoolean("isValid"));
								getLocationResponse.setErrorMessage(response.getString("errorMessage"));
								ev.setBaseResponse(getLocationResponse);
								TusalonApplication.getEventBus().post(ev);								
							} catch (JSONException e) {
								e.printStackTrace();
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_FIND_LOCATION_NAME);
								TusalonApplication.getEventBus().post(ev);
								e.printStackTrace();
							}
						}else{
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_FIND_LOCATION_NAME);
								TusalonApplication.getEventBus().post(ev);}
					}
				});
	}

	/**
	 * Fetches one location by id. The reply body itself is the location, with isValid and
	 * errorMessage read from the same top-level object.
	 */
	public void getLocationDetail(Context context, int locationId) {
		TuSalonRestClient.post(context, POST_GET_LOCATION_DETAIL,
				FactoryEntityRequest.getLocationDetailEntityRequest(locationId),
				new HelperJsonHttpResponseHandlerAdapter(POST_GET_LOCATION_DETAIL) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if (HttpStatus.SC_OK == statusCode) {																
								// Location.initWithAttributer is given the whole reply, unlike the
								// searches, which pass elements of a "locations" array.
								Location location =  Location.initWithAttributer(response);
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_GET_LOCATION_DETAIL);
								LocationDetailResponse locationDetailResponse=new LocationDetailResponse();
								locationDetailResponse.setValid(response.getBoolean("isValid"));
								locationDetailResponse.setErrorMessage(response.getString("errorMessage"));
								locationDetailResponse.setLocation(location);
								ev.setBaseResponse(locationDetailResponse);
								TusalonApplication.getEventBus().post(ev);}
							 else {
									WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
									ev.setRequestType(POST_GET_LOCATION_DETAIL);
									TusalonApplication.getEventBus().post(ev);}
						} catch (Exception e) {
							WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
							ev.setRequestType(POST_GET_LOCATION_DETAIL);
							TusalonApplication.getEventBus().post(ev);}
					}
				});
	}

	/**
	 * Lists the resources for a service id, parsing a "resources" array into Resource objects. As
	 * with the location searches, one bad element fails the whole call.
	 */
	public void getServiceResource(Context context, int serviceId) {
		TuSalonRestClient.post(context, POST_GET_SERVICE_RESOURCE,
				FactoryEntityRequest.getServiceResourcesEntityRequest(serviceId),
				new HelperJsonHttpResponseHandlerAdapter(
						POST_GET_SERVICE_RESOURCE) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								JSONArray arrayResponse = response.getJSONArray("resources");
								ArrayList<Resource> resources = new ArrayList<Resource>();
								for (int i = 0; i < arrayResponse.length(); i++) {
									JSONObject json = arrayResponse.getJSONObject(i);
									Resource r = Resource.initWithAttributer(json);
									resources.add(r);
								}								
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_GET_SERVICE_RESOURCE);
								ResourceResponse getResourceResponse=new ResourceResponse();
								getResourceResponse.setResources(resources);
								getResourceResponse.setValid(response.getBoolean("isValid"));
								getResourceResponse.setErrorMessage(response.getString("errorMessage"));
								ev.setBaseResponse(getResourceResponse);
								TusalonApplication.getEventBus().post(ev);								
							} catch (JSONException e) {
								e.printStackTrace();
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_GET_SERVICE_RESOURCE);
								TusalonApplication.getEventBus().post(ev);
								e.printStackTrace();
							}
						}else{
							WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
							ev.setRequestType(POST_GET_SERVICE_RESOURCE);
							TusalonApplication.getEventBus().post(ev);
							}
					}
				});

	}

	/**
	 * Lists services of one category at a location. The services are parsed from a "services"
	 * array in the reply.
	 */
	public void getServiceCategory(Context context, int locationId,
			String category) {
		TuSalonRestClient.post(context, POST_GET_SERVICE_CATEGORY,
				FactoryEntityRequest.getServiceCategoryEntityRequest(locationId, category),
				new HelperJsonHttpResponseHandlerAdapter(
						POST_GET_SERVICE_CATEGORY) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								JSONArray arrayResponse = response.getJSONArray("services");
								ArrayList<Service> services = new ArrayList<Service>();
								for (int i = 0; i < arrayResponse.length(); i++) {
									JSONObject json = arrayResponse.getJSONObject(i);
									Service s = Service.initWithAttributer(json);
									services.add(s);
								}								
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_GET_SERVICE_CATEGORY);
								ServiceResponse getServiceResponse=new ServiceResponse();
								getServiceResponse.setServices(services);
								// The category echoed here is the caller's argument, not a value
								// read from the reply. This lets subscribers know which category a
								// list belongs to when several requests are in flight.
								getServiceResponse.setCategory(category);
								getServiceResponse.setValid(response.getBoolean("isValid"));
								getServiceResponse.setErrorMessage(response.getString("errorMessage"));
								ev.setBaseResponse(getServiceResponse);
								TusalonApplication.getEventBus().post(ev);								
							} catch (Exception e) {
								e.printStackTrace();
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_GET_SERVICE_CATEGORY);
								TusalonApplication.getEventBus().post(ev);
								e.printStackTrace();
							}
					}else{
						WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
						ev.setRequestType(POST_GET_SERVICE_CATEGORY);
						TusalonApplication.getEventBus().post(ev);
						}
				}
				});

	}

	/**
	 * Fetches the picture list for a location id, through the endpoint constant named for service
	 * pictures. The event type is therefore POST_GET_SERVICE_PICTURES.
	 */
	public void getLocationGallery(Context context, int locationId) {
		TuSalonRestClient.post(context, POST_GET_SERVICE_PICTURES,
				FactoryEntityRequest.getLocationPicturesEntityRequest(locationId),
				new HelperJsonHttpResponseHandlerAdapter(
						POST_GET_SERVICE_PICTURES) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								// Needs a "pictures" array. Its elements are read as plain
								// strings, not objects, so a reply of two entries becomes a
								// two-element list of those strings in the same order.
								JSONArray arrayResponse = response.getJSONArray("pictures");
								ArrayList<String> Pictures = new ArrayList<String>();
								for (int i = 0; i < arrayResponse.length(); i++) {
									String p = arrayResponse.getString(i);
									Pictures.add(p);
								}								
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_GET_SERVICE_PICTURES);
								LocationGaleryResponse locationPictureResponse=new LocationGaleryResponse();
								locationPictureResponse.setValid(response.getBoolean("isValid"));
								locationPictureResponse.setErrorMessage(response.getString("errorMessage"));
								locationPictureResponse.setPictures(Pictures);
								ev.setBaseResponse(locationPictureResponse);
								TusalonApplication.getEventBus().post(ev);								
							} catch (Exception e) {
								e.printStackTrace();
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_GET_SERVICE_PICTURES);
								TusalonApplication.getEventBus().post(ev);}
					}else{
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_GET_SERVICE_PICTURES);
								TusalonApplication.getEventBus().post(ev);
							}

				}
				});
	}

	/**
	 * Asks for the free turns of a service and resource on a date. The date string is passed to
	 * the factory unchanged, so its format is whatever the factory and server expect.
	 */
	public void getPossibleTurns(Context context, int serviceId, String date,
			int resourceId) {
		TuSalonRestClient.post(context, POST_GET_POSSIBLE_TURNS,
				FactoryEntityRequest.getPossibleTurnsEntityRequest(serviceId, date, resourceId),
				new HelperJsonHttpResponseHandlerAdapter(POST_GET_POSSIBLE_TURNS) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								// Elements of the "turns" array become Schedule objects, while
								// getActiveTurns parses its own "turns" array into Turn objects.
								// The same key is read into different types depending on the
								// endpoint.
								JSONArray arrayResponse = response.getJSONArray("turns");
								ArrayList<Schedule> schedules = new ArrayList<Schedule>();
								for (int i = 0; i < arrayResponse.length(); i++) {
									JSONObject json = arrayResponse.getJSONObject(i);
									Schedule s = Schedule.initWithAttributer(json);
									schedules.add(s);
								}								
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_GET_POSSIBLE_TURNS);
								ScheduleResponse scheduleResponse=new ScheduleResponse();
								scheduleResponse.setValid(response.getBoolean("isValid"));
								scheduleResponse.setErrorMessage(response.getString("errorMessage"));
								scheduleResponse.setSchedules(schedules);
								ev.setBaseResponse(scheduleResponse);
								TusalonApplication.getEventBus().post(ev);								
							} catch (Exception e) {
								e.printStackTrace();
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_GET_POSSIBLE_TURNS);
								TusalonApplication.getEventBus().post(ev);}
					}else{
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_GET_POSSIBLE_TURNS);
								TusalonApplication.getEventBus().post(ev);
							}
				}
				});
	}

	/**
	 * Books a turn for the token's user at the given service, resource, date and start minute,
	 * with the contact phone.
	 */
	public void createTurn(Context context, String token, int serviceId,
			int resourceId, String date, int minuteFrom, String phone) {
		TuSalonRestClient.post(context, POST_CREATE_TURN,
				FactoryEntityRequest.createTurnEntityRequest(token, serviceId, resourceId, date, minuteFrom, phone),
				new HelperJsonHttpResponseHandlerAdapter(POST_CREATE_TURN) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								// "created" is read before the event is built. A 200 reply without
								// it therefore throws and is reported as unsuccessful, and the
								// created flag is carried separately from isValid.
								boolean created=response.getBoolean("created");
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_CREATE_TURN);
								CreateTurnResponse createTurnResponse=new CreateTurnResponse();
								createTurnResponse.setValid(response.getBoolean("isValid"));
								createTurnResponse.setErrorMessage(response.getString("errorMessage"));
								createTurnResponse.setCreated(created);
								ev.setBaseResponse(createTurnResponse);
								TusalonApplication.getEventBus().post(ev);								
							} catch (JSONException e) {
								e.printStackTrace();
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_CREATE_TURN);
								TusalonApplication.getEventBus().post(ev);
							}
					}else{
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_CREATE_TURN);
								TusalonApplication.getEventBus().post(ev);
							}
				}
				});
	}

	/**
	 * Lists the active turns of the user identified by the token, as a TurnResponse.
	 */
	public void getActiveTurns(Context context, String token) {
		TuSalonRestClient.post(context, POST_GET_ACTIVE_TURNS,
				FactoryEntityRequest.getActiveTurnsEntityRequest(token),
				new HelperJsonHttpResponseHandlerAdapter(
						POST_GET_ACTIVE_TURNS) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								JSONArray arrayResponse = response.getJSONArray("turns");
								ArrayList<Turn> turns = new ArrayList<Turn>();
								for (int i = 0; i < arrayResponse.length(); i++) {
									JSONObject json = arrayResponse.getJSONObject(i);
									Turn t = Turn.initWithAttributer(json);
									turns.add(t);
								}
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_GET_ACTIVE_TURNS);
								TurnResponse turnResponse=new TurnResponse();
								turnResponse.setValid(response.getBoolean("isValid"));
								turnResponse.setErrorMessage(response.getString("errorMessage"));
								turnResponse.setTurns(turns);
								ev.setBaseResponse(turnResponse);
								TusalonApplication.getEventBus().post(ev);
							} catch (Exception e) {
								// Any Exception ends in an unsuccessful event with no stack trace
								// printed.
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_GET_ACTIVE_TURNS);
								TusalonApplication.getEventBus().post(ev);}
					}else{
						WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
						ev.setRequestType(POST_GET_ACTIVE_TURNS);
						TusalonApplication.getEventBus().post(ev);
					}
				}
				});
	}

	/**
	 * Cancels a turn by id for the token's user. Only the validity flag and the message are
	 * returned to subscribers.
	 */
	public void deleteTurn(Context context, final String token, int turnId) {
		TuSalonRestClient.post(context, POST_DELETE_TURN,
				FactoryEntityRequest.deleteTurnEntityRequest(token, turnId),
				new HelperJsonHttpResponseHandlerAdapter(POST_DELETE_TURN) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (HttpStatus.SC_OK == statusCode) {
							try {
								WebEvent.OnSuccessFullResponse ev = new WebEvent.OnSuccessFullResponse();
								ev.setRequestType(POST_DELETE_TURN);
								DeleteTurnResponse deleteTurnResponse=new DeleteTurnResponse();
								deleteTurnResponse.setValid(response.getBoolean("isValid"));
								deleteTurnResponse.setErrorMessage(response.getString("errorMessage"));
								ev.setBaseResponse(deleteTurnResponse);
								TusalonApplication.getEventBus().post(ev);								
							} catch (Exception e) {
								e.printStackTrace();
								WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(POST_DELETE_TURN);
								TusalonApplication.getEventBus().post(ev);
							}
					}else{
							WebEvent.OnUnsuccessFullResponse ev = new WebEvent.OnUnsuccessFullResponse();
							ev.setRequestType(POST_DELETE_TURN);
							TusalonApplication.getEventBus().post(ev);
						}
				}
				});
	}
	/**
	 * Looks up a profile picture URL from Facebook's public graph endpoint. It takes no Context,
	 * so it cannot be cancelled through cancelRequests.
	 */
	public void getFacebookImageProfile(String facebookId){
		// The id replaces %s. For example, an id of 12345 yields
		// graph.facebook.com/12345/picture?redirect=false&type=square. The null argument sends no
		// request parameters.
		TuSalonRestClient.getExternal(String.format(GRAPH_PROFILE_PICTURE, facebookId),null,
				new HelperJsonHttpResponseHandlerAdapter(GRAPH_PROFILE_PICTURE) {					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {					
							// The status code is not checked here. A null body posts no event at
							// all, so a subscriber waiting on GRAPH_PROFILE_PICTURE hears nothing
							// in that case.
							if(response != null){
								FBProfileImageResponse entityResponse =new FBProfileImageResponse();
							// isNull is true both when "data" is missing and when it is JSON null.
							// Either way the else branch below runs.
							if (!response.isNull("data")) {
								try {
									entityResponse.setUrlProfileImage(response.getJSONObject("data").getString("url"));
									Log.d("url profile" ,entityResponse.getUrlProfileImage());
									WebEvent.OnSuccessFullResponse ev=new WebEvent.OnSuccessFullResponse();
									ev.setRequestType(GRAPH_PROFILE_PICTURE);
									ev.setBaseResponse(entityResponse);
									TusalonApplication.getEventBus().post(ev);																
										} catch (JSONException e) {
											// A "data" object without a readable "url" is still
											// reported as a success, with a null URL. Subscribers
											// must therefore null-check the URL even on
											// OnSuccessFullResponse.
											entityResponse.setUrlProfileImage(null);
											e.printStackTrace();
											WebEvent.OnSuccessFullResponse ev=new WebEvent.OnSuccessFullResponse();
											ev.setRequestType(GRAPH_PROFILE_PICTURE);
											ev.setBaseResponse(entityResponse);
											TusalonApplication.getEventBus().post(ev);}
                            } else {
								// This is the one unsuccessful event here that carries a payload:
								// the empty FBProfileImageResponse, whose URL was never set.
								WebEvent.OnUnsuccessFullResponse ev=new WebEvent.OnUnsuccessFullResponse();
								ev.setRequestType(GRAPH_PROFILE_PICTURE);
								ev.setBaseResponse(entityResponse);
								TusalonApplication.getEventBus().post(ev);
									}
							}
					}
					
				});
	}
	

}
