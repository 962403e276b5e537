/*
 * Shows the locations passed in the intent under LocationListFragment.LOCATION_LIST_KEY in a
 * LocationListFragment. Unlike the gallery, service and confirmation screens, it leaves the drawer
 * unlocked.
 */
package com.rentavio.tusalon.ui.activities;

import android.os.Bundle;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.domain.Location;
import com.rentavio.tusalon.ui.activities.base.DetailActivity;
import com.rentavio.tusalon.ui.fragments.LocationListFragment;

import java.util.ArrayList;

public class LocationListActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Location> locations;

        if (getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey(LocationListFragment.LOCATION_LIST_KEY)) {
            locations = getIntent().getExtras().getParcelableArrayList(LocationListFragment.LOCATION_LIST_KEY);
        } else {
            // Missing extras fall back to an empty list. The fragment is therefore always added
            // and never gets null from this branch.
            locations = new ArrayList<>();
        }

        getFragmentManager().beginTransaction().replace(R.id.content_frame, LocationListFragment.newInstance(locations)).commit();
    }
}
