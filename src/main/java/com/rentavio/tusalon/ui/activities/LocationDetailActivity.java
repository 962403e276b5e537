/*
 * Shows the detail of one location: with the drawer locked shut, it places a
 * LocationDetailFragment for the id passed in the intent.
 */
package com.rentavio.tusalon.ui.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.ui.activities.base.DetailActivity;
import com.rentavio.tusalon.ui.fragments.LocationDetailFragment;
import com.rentavio.tusalon.util.AppConstants;

public class LocationDetailActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Without a KEY_ID extra no fragment is added, so the content frame stays empty.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(AppConstants.KEY_ID)) {
            int id = getIntent().getExtras().getInt(AppConstants.KEY_ID);
            LocationDetailFragment f = LocationDetailFragment.newInstance(id);
            // Replace drops any fragment already in content_frame.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
        }
    }
}
