/*
 * Hosts the reservation confirmation screen with the navigation drawer locked closed. It reads a
 * resource, service and schedule as parcelables, plus date, date JSON and location name strings,
 * from the launching intent. It then passes all six to a ConfirmReservationFragment placed in the
 * content frame. If any of the six extras is missing, no fragment is added and the frame stays
 * empty.
 */
package com.rentavio.tusalon.ui.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.domain.Resource;
import com.rentavio.tusalon.domain.Schedule;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.ui.activities.base.DetailActivity;
import com.rentavio.tusalon.ui.fragments.ConfirmReservationFragment;
import com.rentavio.tusalon.util.AppConstants;

public class ConfirmReservationActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking the drawer closed means the side menu cannot be opened from this screen.
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // All six keys must be present before anything is read. Checking only some would let
        // getParcelable or getString hand null into the fragment.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(AppConstants.KEY_RESOURCE)
                && getIntent().getExtras().containsKey(AppConstants.KEY_SCHEDULE)
                && getIntent().getExtras().containsKey(AppConstants.KEY_SERVICE)
                && getIntent().getExtras().containsKey(AppConstants.KEY_DATE)
                && getIntent().getExtras().containsKey(AppConstants.KEY_DATE_JSON)
                && getIntent().getExtras().containsKey(AppConstants.KEY_LOCATION_NAME)) {

            Resource resource = getIntent().getExtras().getParcelable(AppConstants.KEY_RESOURCE);
            Service service = getIntent().getExtras().getParcelable(AppConstants.KEY_SERVICE);
            Schedule schedule = getIntent().getExtras().getParcelable(AppConstants.KEY_SCHEDULE);
            String date = getIntent().getExtras().getString(AppConstants.KEY_DATE);
            String dateJson = getIntent().getExtras().getString(AppConstants.KEY_DATE_JSON);
            String locationName = getIntent().getExtras().getString(AppConstants.KEY_LOCATION_NAME);

            ConfirmReservationFragment f = ConfirmReservationFragment.newInstance(service, resource, schedule, date,
                    dateJson, locationName);

            getFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
        }
    }
}
