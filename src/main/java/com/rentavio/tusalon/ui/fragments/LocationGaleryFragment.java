/*
 * Requests the photo URLs of a location by the id in its arguments and shows them as a strip of
 * thumbnails with one enlarged picture. requestData runs from onCreateView and shows loading. The
 * success handler for the service-pictures request type stores the URL list, and initViews adds
 * one thumbnail per URL. Tapping a thumbnail moves the selected state to it and loads its URL,
 * kept in the view tag, into the enlarged image. The thumbnail whose URL equals the first one is
 * preselected and shown enlarged as it is built.
 */
package com.rentavio.tusalon.ui.fragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.LocationGaleryResponse;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.AppConstants;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LocationGaleryFragment extends Fragment {

    private ImageView mImgExpand;
    private LinearLayout mPanelPicture;
    private LoadingDataLayout mLoadingDataLayout;

    /**
     * Assigned from each success reply before validity is checked; getImageViewlocation compares
     * against its first element.
     */
    private ArrayList<String> mPictures;

    /**
     * The thumbnail currently marked selected; the click listener clears it before marking
     * another.
     */
    private View mViewSelected;

    private boolean isRegisteredInOttoBus = false;


    /**
     * Clears the previous selection, if any, before marking the tapped view, so a tap normally
     * leaves one thumbnail selected. The URL to enlarge comes from the tag set in
     * getImageViewlocation.
     */
    private View.OnClickListener mOnImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mViewSelected == null) {
                mViewSelected  = view;
                mViewSelected.setSelected(true);
            }
            else {
                mViewSelected.setSelected(false);
                mViewSelected  = view;
                mViewSelected.setSelected(true);
            }

            String urlImage = (String) view.getTag();
            Picasso.with(getActivity()).load(urlImage).into(mImgExpand);

        }
    };

    public static LocationGaleryFragment newInstance(int id) {
        LocationGaleryFragment f = new LocationGaleryFragment();
        Bundle args = new Bundle();
        args.putInt(AppConstants.KEY_ID, id);
        f.setArguments(args);

        return f;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_location_galery, container, false);


        mImgExpand = (ImageView) rootView.findViewById(R.id.img_location_expand);
        mPanelPicture = (LinearLayout) rootView.findViewById(R.id.panel_pictures);
        mLoadingDataLayout = (LoadingDataLayout) rootView.findViewById(R.id.loading_data_layout);

        // The request is sent on every view creation, not only when no pictures are held.
        requestData();
        return rootView;
    }


    private void RegisterInBus() {

        if(!isRegisteredInOttoBus) {
            TusalonApplication.getEventBus().register(this);
            isRegisteredInOttoBus= true;
        }
    }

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
    }

    @Override
    public void onStop() {
        super.onStop();
        UnregisterInBus();
    }


    /**
     * Replies for other request types are ignored, which the cast to LocationGaleryResponse
     * depends on.
     */
    @Subscribe
    public void onEventMainThread(WebEvent.OnSuccessFullResponse ev) {
        if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_PICTURES)) {
            LocationGaleryResponse response = (LocationGaleryResponse) ev.getBaseResponse();
            mPictures = response.getPictures();
            if(response.isValid()) {
                initViews();
            } else {
                mLoadingDataLayout.showContentView();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev) {
        if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_PICTURES)) {
            mLoadingDataLayout.showContentView();
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnErrorResponse ev) {
        if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_PICTURES)) {
            mLoadingDataLayout.showContentView();
        }
    }



    private void initViews() {
        // A null or empty list adds no thumbnails, but loading is still replaced by the content
        // view.
        if(mPictures != null && !mPictures.isEmpty()) {
            for(int i=0; i<mPictures.size(); i++ ) {
                mPanelPicture.addView(getImageViewlocation(mPictures.get(i)));
            }
        }
        mLoadingDataLayout.showContentView();
    }



    /**
     * Sizes are given in dp and converted with the display metrics: at density 2.0 the 80dp square
     * becomes 160px, the 4dp padding 8px and the 6dp side margins 12px, while the vertical margins
     * stay 2 raw pixels.
     */
    private ImageView getImageViewlocation(String urlImageLocation) {
        ImageView imageView = new ImageView(getActivity());

        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,80,r.getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,r.getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,6,r.getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(px, px);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setOnClickListener(mOnImageClickListener);
        imageView.setTag(urlImageLocation);

        // The params object is already attached to the view, so setting its margins here still
        // applies when the view is added to the panel.
        layoutParams.setMargins(margin, 2, margin, 2);
        imageView.setBackground(getResources().getDrawable(R.drawable.selector_img_location_gallery));


        Picasso.with(getActivity()).load(urlImageLocation).into(imageView);

        // Matching is by string equality, so if the first URL appears more than once each copy is
        // marked selected and mViewSelected ends on the last one built.
        if(urlImageLocation.equals(mPictures.get(0))) {
            //Load Image in expand image for the first time
            mViewSelected = imageView;
            mViewSelected.setSelected(true);
            String urlImage = mPictures.get(0);
            Picasso.with(getActivity()).load(urlImage).into(mImgExpand);
        }

        return imageView;
    }


    private void requestData() {
        // Loading is shown before the request, and every reply handler for this request type
        // clears it.
        mLoadingDataLayout.showLoading();
        int id = getArguments().getInt(AppConstants.KEY_ID);
        TuSalonRestClientUsage.getInstance().getLocationGallery(getActivity(), id);
    }
}
