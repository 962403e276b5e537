/*
 * Shows a list of locations handed in through the fragment arguments and opens the detail screen
 * for a tapped row. newInstance stores the list as parcelables, onCreate reads it back into
 * mListLocation, and onCreateView gives it to LocationListAdapter. No network request is made
 * here; the detail screen receives only the tapped location's id.
 */
package com.rentavio.tusalon.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.domain.Location;
import com.rentavio.tusalon.ui.adapters.LocationListAdapter;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.IntentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LocationListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocationListFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Bundle key under which newInstance stores the list and onCreate reads it.
     */
    public final static String LOCATION_LIST_KEY = "com.rentavio.tusalon_location_list";

    private ListView mListView;
    private LoadingDataLayout mLoadingDataLayout;
    private LocationListAdapter mListAdapter;
    private List<Location> mListLocation;


     public static LocationListFragment newInstance(ArrayList<Location> listLocation) {
        LocationListFragment fragment = new LocationListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(LOCATION_LIST_KEY,listLocation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mListLocation stays null and is handed to the adapter as is.
        if (getArguments() != null) {
            mListLocation = getArguments().getParcelableArrayList(LOCATION_LIST_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_location_list, container, false);

        mLoadingDataLayout = (LoadingDataLayout) rootView.findViewById(R.id.loading_data_layout);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        initViews();
        return rootView;
    }

    private void initViews() {
        mListAdapter = new LocationListAdapter(this.mListLocation, getActivity());
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The loading state is cleared again before the detail screen opens, so the list shows on
        // return.
        mLoadingDataLayout.showLoading();
        // The row position indexes mListLocation directly, so the adapter must show the locations
        // in the same order as this list.
        Location location = mListLocation.get(position);
        Bundle extras = new Bundle();
        // Only the id is passed on; the detail fragment fetches the rest itself.
        extras.putInt(AppConstants.KEY_ID, location.getId());
        mLoadingDataLayout.showContentView();
        IntentHelper.goToLocationDetailActivity(getActivity(), extras);
    }
}
