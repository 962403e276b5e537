/*
 * Shows one salon location's details fetched by the id in its arguments, and lets the user mark it
 * as a favorite or open its turn search, service prices and photo gallery screens. onCreateView
 * binds the views and shows the loading state. onStart registers on the shared event bus and calls
 * requestData while mLocation is still null. The success handler for the location-detail request
 * type stores the location and fills the views through initViews, while unsuccessful and error
 * replies only drop the loading state. Taps do nothing until mLocation is set, and the favorite
 * star saves or deletes a row in the local EntityLocation table.
 */
package com.rentavio.tusalon.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.Location;
import com.rentavio.tusalon.entity.EntityLocation;
import com.rentavio.tusalon.events.Event;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.LocationDetailResponse;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.IntentHelper;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

public class LocationDetailFragment extends Fragment implements View.OnClickListener {
    private ImageView mImgLocationCoverPhoto;
    private ImageView mImgFavorite;
    private ImageView mImgProfileLocation;
    private TextView mLabLocationName;
    private TextView mLabAddressLocation;
    private TextView mLabPhoneLocation;
    private TextView mLabScheduleLocation;
    private Button mBtnSearchTurn;
    private Button mBtnServicePrices;
    private Button mBtnGalleryPhoto;
    private LoadingDataLayout mLoadingDataLayout;

    private boolean isRegisteredInOttoBus = false;
    /**
     * Null until a valid detail reply arrives; onStart, onClick and initViews all test it before
     * reading it.
     */
    private Location mLocation;

    /**
     * The id travels in the fragment arguments, which the framework keeps when it recreates the
     * fragment, so requestData can still read it then.
     */
    public static LocationDetailFragment newInstance(int id) {
        LocationDetailFragment f = new LocationDetailFragment();
        Bundle args = new Bundle();
        args.putInt(AppConstants.KEY_ID, id);
        f.setArguments(args);

        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_location_detail, container, false);


        mBtnSearchTurn = (Button) rootView.findViewById(R.id.btn_search_turn);
        mBtnServicePrices = (Button) rootView.findViewById(R.id.btn_service_prices);
        mBtnGalleryPhoto = (Button) rootView.findViewById(R.id.btn_gallery_photo);
        mImgLocationCoverPhoto = (ImageView) rootView.findViewById(R.id.img_location_cover_photo);
        mImgFavorite = (ImageView) rootView.findViewById(R.id.img_favorite);
        mImgProfileLocation = (ImageView) rootView.findViewById(R.id.img_profile_location);
        mLabLocationName = (TextView) rootView.findViewById(R.id.lab_location_name);
        mLabAddressLocation = (TextView) rootView.findViewById(R.id.lab_address_location);
        mLabPhoneLocation = (TextView) rootView.findViewById(R.id.lab_phone_location);
        mLabScheduleLocation = (TextView) rootView.findViewById(R.id.lab_schedule_location);
        mLoadingDataLayout = (LoadingDataLayout) rootView.findViewById(R.id.loading_data_layout);
        // Loading stays visible until one of the three detail-response handlers switches to the
        // content view.
        mLoadingDataLayout.showLoading();

        // All four clickable views share this fragment as listener, and onClick tells them apart
        // by view id.
        mBtnSearchTurn.setOnClickListener(this);
        mBtnServicePrices.setOnClickListener(this);
        mBtnGalleryPhoto.setOnClickListener(this);
        mImgFavorite.setOnClickListener(this);

        return rootView;
    }


    /**
     * The flag keeps register and unregister paired, so a repeated call does nothing instead of
     * registering twice. Responses reach this fragment only between onStart and onStop, so the
     * details are asked for on each start until they have loaded.
     */
    private void RegisterInBus() {

        if(!isRegisteredInOttoBus) {
            TusalonApplication.getEventBus().register(this);
            isRegisteredInOttoBus= true;
        }
    }

    /**
     * Guarded by the flag because Otto rejects unregistering an object that is not registered, and
     * onStop can run without a matching registration.
     */
    private void UnregisterInBus() {
        if (isRegisteredInOttoBus) {
            TusalonApplication.getEventBus().unregister(this);
            isRegisteredInOttoBus=false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        RegisterInBus();
        if (mLocation == null) {
            requestData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        UnregisterInBus();
    }



    /**
     * The bus delivers every web response to each registered subscriber, so all three handlers
     * first compare the request type and ignore replies for other requests; the cast below relies
     * on that check.
     */
    @Subscribe
    public void onEventMainThread(WebEvent.OnSuccessFullResponse ev) {
        if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_LOCATION_DETAIL)) {
            LocationDetailResponse response = (LocationDetailResponse) ev.getBaseResponse();
            // Only a valid response sets mLocation; an invalid one clears the loading view, as a
            // failure does.
            if(response.isValid()) {
                mLocation = response.getLocation();
                initViews();
            } else {
                mLoadingDataLayout.showContentView();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev) {
        if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_LOCATION_DETAIL)) {
            mLoadingDataLayout.showContentView();
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnErrorResponse ev) {
        if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_LOCATION_DETAIL)) {
            mLoadingDataLayout.showContentView();
        }
    }

    @Override
    public void onClick(View view) {

        // One extras bundle is built per tap; the navigation cases fill it from mLocation, so each
        // of them breaks out while it is still null.
        int id = view.getId();
        Bundle extras = new Bundle();
        switch (id) {
            case R.id.img_favorite: {
                if (mLocation != null) {
                    processSelectionFavoriteItem();
                }
                break;
            }
            case R.id.btn_search_turn: {
                if (mLocation == null) {
                    break;
                }
                // Loading and content are switched on the same thread in a row, so the content
                // view is what remains visible when the next screen opens.
                mLoadingDataLayout.showLoading();
                extras.putInt(AppConstants.KEY_ID, mLocation.getId());
                // Only turn search also receives the location name; prices and gallery get just
                // the id.
                extras.putString(AppConstants.KEY_LOCATION_NAME, mLocation.getName());
                mLoadingDataLayout.showContentView();
                IntentHelper.goToSearchTurnActivity(getActivity(), extras);
                break;
            }
            case R.id.btn_service_prices: {
                if (mLocation == null) {
                    break;
                }
                mLoadingDataLayout.showLoading();
                extras.putInt(AppConstants.KEY_ID, mLocation.getId());
                mLoadingDataLayout.showContentView();
                IntentHelper.goToLocationServiceActivity(getActivity(), extras);
                break;
            }
            case R.id.btn_gallery_photo: {
                if (mLocation == null) {
                    break;
                }
                mLoadingDataLayout.showLoading();
                extras.putInt(AppConstants.KEY_ID, mLocation.getId());
                mLoadingDataLayout.showContentView();
                IntentHelper.goToLocationGaleryActivity(getActivity(), extras);
                break;
            }
        }
    }

    private void requestData() {
        // Bundle.getInt returns 0 when the key is absent, so a fragment not built through
        // newInstance asks for location 0.
        int id = getArguments().getInt(AppConstants.KEY_ID);
        TuSalonRestClientUsage.getInstance().getLocationDetail(getActivity(), id);
    }

    /**
     * Images are loaded only for non-null URLs, text fields are set as given, and the content view
     * is shown last; nothing happens while mLocation is null.
     */
    private void initViews() {
        if(mLocation != null) {
            if(mLocation.getMainPictureUrl() != null) {
                Picasso.with(getActivity()).load(mLocation.getMainPictureUrl()).into(mImgLocationCoverPhoto);
            }
            if(mLocation.getIconUrl() != null) {
                Picasso.with(getActivity()).load(mLocation.getIconUrl()).into(mImgProfileLocation);
            }

            mLabLocationName.setText(mLocation.getName());
            mLabAddressLocation.setText(mLocation.getAddress());
            mLabPhoneLocation.setText(mLocation.getTels());
            mLabScheduleLocation.setText(mLocation.getHorary());

            // The id is looked up in its string form, the same form processSelectionFavoriteItem
            // uses in its query. This only ever turns the star on, so a star already selected
            // stays selected.
            if (EntityLocation.isFavorite(mLocation.getId().toString())) {
                mImgFavorite.setSelected(true);
            }

            mLoadingDataLayout.showContentView();
        }
    }



    /**
     * The star's selected state decides the toggle: selected means a saved row exists and is
     * deleted, otherwise a new row is saved. Only deletion posts Event.LocationDeleted on the bus.
     */
    private void processSelectionFavoriteItem() {
        if (mImgFavorite.isSelected()) {
            EntityLocation entity = new Select().from(EntityLocation.class).where("location_id = ?",mLocation.getId().toString()).executeSingle();
            entity.delete();
            mImgFavorite.setSelected(false);
            TusalonApplication.getEventBus().post(new Event.LocationDeleted());
        }
        else {
            // The saved row keeps the id, name, address and icon URL of the loaded location.
            EntityLocation location = new EntityLocation(mLocation.getId(),mLocation.getName(),mLocation.getAddress(),mLocation.getIconUrl());
            location.save();
            mImgFavorite.setSelected(true);
        }
    }


}
