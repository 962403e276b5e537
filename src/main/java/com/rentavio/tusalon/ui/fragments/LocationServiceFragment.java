/*
 * Lets the user pick one of three service categories for a location and shows the returned
 * services in a dialog. The location id is read from the arguments in onCreate. Each image tap
 * calls getServiceList with a category key and a display title, which shows loading and sends the
 * request. The success handler for the service-category request type opens
 * DialogListServiceFragment when the reply is valid and its category matches the stored one. Bus
 * registration follows onStart and onStop through the flag, and each handled outcome for this
 * request type ends with the content view.
 */
package com.rentavio.tusalon.ui.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.ServiceResponse;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.AppConstants;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LocationServiceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocationServiceFragment extends Fragment implements View.OnClickListener {

    private LoadingDataLayout mLoadingDataLayout;
    private ImageView mImgServiceWoman;
    private ImageView mImgServiceMan;
    private ImageView mImgServiceChild;

    /**
     * Stays 0 when the fragment has no arguments, and that value is then sent with each request.
     */
    private int mLocationId;
    /**
     * Category key sent with the request and compared with the reply's category.
     */
    private String mCategoryName;
    /**
     * Title handed to the dialog for the category of the latest tap.
     */
    private String mCategoryTitle;

    /**
     * Never left null when a dialog opens: a reply without services becomes an empty list.
     */
    private ArrayList<Service> mServices;

    private boolean isRegisteredInOttoBus = false;

    public static LocationServiceFragment newInstance(int id) {
        LocationServiceFragment f = new LocationServiceFragment();
        Bundle args = new Bundle();
        args.putInt(AppConstants.KEY_ID, id);
        f.setArguments(args);

        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLocationId = getArguments().getInt(AppConstants.KEY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_location_service, container, false);

        mLoadingDataLayout = (LoadingDataLayout) rootView.findViewById(R.id.loading_data_layout);
        mImgServiceWoman = (ImageView) rootView.findViewById(R.id.img_service_woman);
        mImgServiceMan = (ImageView) rootView.findViewById(R.id.img_service_man);
        mImgServiceChild = (ImageView) rootView.findViewById(R.id.img_service_child);

        mImgServiceWoman.setOnClickListener(this);
        mImgServiceMan.setOnClickListener(this);
        mImgServiceChild.setOnClickListener(this);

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
     * Each tap sends a request. Every valid reply for the last chosen category opens a new dialog
     * listing its services.
     */
    @Subscribe
    public void onEventMainThread(WebEvent.OnSuccessFullResponse ev) {
        if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_CATEGORY)) {
            ServiceResponse response = (ServiceResponse) ev.getBaseResponse();
            // A reply for an earlier tap's category is not shown under this tap's title.
            if(response.isValid() && response.getCategory().equals(mCategoryName)) {
                if (response.getServices() != null) {
                    mServices = response.getServices();
                } else {
                    mServices = new ArrayList<>();
                }

                DialogListServiceFragment dialogFragment = DialogListServiceFragment.newInstance(mServices, mCategoryTitle);
                dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialogFragment.show(getActivity().getFragmentManager(), null);
            }
            // Runs for invalid and non-matching replies too, so a stale reply also hides loading
            // while a newer request may still be pending.
            mLoadingDataLayout.showContentView();
        }
    }

    /**
     * Unsuccessful and error replies show no dialog and only clear the loading view.
     */
    @Subscribe
    public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev) {
        if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_CATEGORY)) {
            mLoadingDataLayout.showContentView();
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnErrorResponse ev) {
        if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_CATEGORY)) {
            mLoadingDataLayout.showContentView();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_service_woman:
                // The first argument is the key sent to the server and compared with the reply
                // through case-sensitive equals, so the reply must echo each key exactly as sent,
                // including "Children" with its capital letter.
                getServiceList("women","Servicio para damas");
                break;
            case R.id.img_service_man:
                getServiceList("men","Servicio para hombres");
                break;
            case R.id.img_service_child:
                getServiceList("Children","Servicio para ni\u00f1os");
                break;
        }
    }


    /**
     * Category and title are stored before the request so the success handler pairs the reply with
     * the title of this tap. A later tap before the reply overwrites them, and the earlier reply is
     * then not shown.
     */
    private void getServiceList(String categoryName, String categoryTitle) {
        mLoadingDataLayout.showLoading();
        mCategoryName = categoryName;
        mCategoryTitle = categoryTitle;
        TuSalonRestClientUsage.getInstance().getServiceCategory(getActivity(), mLocationId, mCategoryName);
    }

}
