/*
 * Searches salon locations either by the device's current position or by a typed name, and on a
 * valid reply opens the location list screen with the results. The position comes from a
 * NewLocationEvent on the application bus. Location updates are requested and the Google API
 * client is connected in onResume, and both are stopped in onPause. Each search shows the loading
 * view first, and the bus handlers hide it for any outcome of the three search request types. The
 * bus registration lasts from onStart to onStop, so replies posted while the fragment is stopped
 * are not received here.
 */
package com.rentavio.tusalon.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.events.Event;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.LocationResponse;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.IntentHelper;
import com.squareup.otto.Subscribe;

public class SearchLocationFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the last position received from the bus. It is null until the first NewLocationEvent,
     * and the coordinate search refuses to run while it is null.
     */
    private Location mUserLocation;
    private Spinner mSpinAddress;
    private EditText mTxtSearchName;
    private Button mBtnSearchLocationCoordinates;
    private Button mBtnSearchLocationName;
    private LoadingDataLayout mLoadingDataLayout;

    public static SearchLocationFragment newInstance() {
        SearchLocationFragment f = new SearchLocationFragment();
        return f;
    }

    public SearchLocationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_location, container, false);

        mLoadingDataLayout = (LoadingDataLayout) rootView.findViewById(R.id.loading_data_layout);

        mBtnSearchLocationCoordinates = (Button) rootView.findViewById(R.id.btn_search_location_coordinates);
        mBtnSearchLocationName = (Button) rootView.findViewById(R.id.btn_search_location_name);
        mTxtSearchName = (EditText) rootView.findViewById(R.id.txt_search_name);

        mBtnSearchLocationCoordinates.setOnClickListener(this);
        mBtnSearchLocationName.setOnClickListener(this);

        // Only the soft keyboard's search action is handled. For any other action it returns
        // false, so the default editor behaviour continues.
        mTxtSearchName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchLocation();
                    handled = true;

                    //Hide keyboard after click Search button on soft keyboard
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The keyboard is hidden through the focused view's window token, after the
                    // search has already started.
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return handled;
            }
        });

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(),
                R.layout.item_list_spiner_city,
                getResources().getStringArray(R.array.spin_city));

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.item_list_dropdown_city);

        return rootView;
    }

    /**
     * Makes repeated calls to RegisterInBus or UnregisterInBus no-ops, so the bus never sees this
     * object registered or unregistered twice in a row.
     */
    private boolean isRegisteredInOttoBus = false;

    private void RegisterInBus() {
        if (!isRegisteredInOttoBus) {
            TusalonApplication.getEventBus().register(this);
            isRegisteredInOttoBus = true;
        }
    }

    private void UnregisterInBus() {
        if (isRegisteredInOttoBus) {
            TusalonApplication.getEventBus().unregister(this);
            isRegisteredInOttoBus = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        RegisterInBus();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Request Location Updates and start google api client
        TusalonApplication.getInstance().setRequestingLocationUpdates(true);
        // The request flag is set before connect is called, so it is already true when the client
        // connects.
        TusalonApplication.getInstance().getGoogleApiClient().connect();
    }

    @Override
    public void onPause() {
        super.onPause();

        //Disconnect GoogleApiClient
        if (TusalonApplication.getInstance().getGoogleApiClient().isConnected()) {
            // Updates are stopped and the client disconnected only when it is connected; if it
            // never connected, both steps are skipped.
            TusalonApplication.getInstance().stopLocationUpdates();
            TusalonApplication.getInstance().getGoogleApiClient().disconnect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        UnregisterInBus();
    }

    //Event Bus subscribers begin
    @Subscribe
    public void onNewLocationEvent(Event.NewLocationEvent ev) {
        // Each event overwrites the stored position, then stopLocationUpdates is called on the
        // application.
        mUserLocation = ev.location;
        TusalonApplication.getInstance().stopLocationUpdates();
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnSuccessFullResponse ev) {
        // All three search types are handled the same way. The loading view is hidden first. A
        // valid reply sends its locations as a parcelable list under
        // LocationListFragment.LOCATION_LIST_KEY to the list screen. An invalid reply leaves the
        // user on this screen.
        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_FIND_LOCATION_COORDINATES)) {
            mLoadingDataLayout.showContentView();

            LocationResponse response = (LocationResponse) ev.getBaseResponse();
            if (response.isValid()) {
                Bundle extras = new Bundle();
                extras.putParcelableArrayList(LocationListFragment.LOCATION_LIST_KEY, response.getLocations());
                IntentHelper.goToLocationListActivity(getActivity(), extras);
            }
        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_FIND_LOCATION_ADDRESS)) {
            mLoadingDataLayout.showContentView();

            LocationResponse response = (LocationResponse) ev.getBaseResponse();
            if (response.isValid()) {
                Bundle extras = new Bundle();
                extras.putParcelableArrayList(LocationListFragment.LOCATION_LIST_KEY, response.getLocations());
                IntentHelper.goToLocationListActivity(getActivity(), extras);
            }
        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_FIND_LOCATION_NAME)) {
            mLoadingDataLayout.showContentView();

            LocationResponse response = (LocationResponse) ev.getBaseResponse();
            if (response.isValid()) {
                Bundle extras = new Bundle();
                extras.putParcelableArrayList(LocationListFragment.LOCATION_LIST_KEY, response.getLocations());
                IntentHelper.goToLocationListActivity(getActivity(), extras);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev) {
        // A failure or error for any of the three search types only hides the loading view; no
        // message is shown.
        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_FIND_LOCATION_COORDINATES)) {
            mLoadingDataLayout.showContentView();
        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_FIND_LOCATION_ADDRESS)) {
            mLoadingDataLayout.showContentView();
        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_FIND_LOCATION_NAME)) {
            mLoadingDataLayout.showContentView();
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnErrorResponse ev) {
        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_FIND_LOCATION_COORDINATES)) {
            mLoadingDataLayout.showContentView();
        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_FIND_LOCATION_ADDRESS)) {
            mLoadingDataLayout.showContentView();
        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_FIND_LOCATION_NAME)) {
            mLoadingDataLayout.showContentView();
        }
    }
    //Event Bus subscribers end

    private void onSearchLocation() {
        // Only a zero-length field is rejected with a toast, and nothing is sent. A field of just
        // spaces, such as "  ", is not empty and is sent as the name.
        if (mTxtSearchName.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), R.string.error_msg_empty_field_location_name,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Shown before the request, so a bus handler for POST_FIND_LOCATION_NAME must hide it
            // again.
            mLoadingDataLayout.showLoading();
            TuSalonRestClientUsage.getInstance().findLocationName(getActivity(),
                    mTxtSearchName.getText().toString());
        }
    }

    //View.OnClickListener begin
    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btn_search_location_coordinates:
                // With no position yet, a toast is shown and no request is sent; the loading view
                // is not shown either.
                if (mUserLocation == null) {
                    Toast.makeText(getActivity(), R.string.error_msg_no_location,
                            Toast.LENGTH_SHORT).show();
                } else {
                    mLoadingDataLayout.showLoading();
                    // Longitude is passed before latitude, in the order findLocationCordinates
                    // takes them.
                    TuSalonRestClientUsage.getInstance().findLocationCordinates(getActivity(),
                            mUserLocation.getLongitude(), mUserLocation.getLatitude());
                }
                break;
            case R.id.btn_search_location_name:
                // The name button and the keyboard's search action both go through
                // onSearchLocation, so the empty-field check applies to each.
                onSearchLocation();
                break;
        }
    }
    //View.OnClickListener end
}
