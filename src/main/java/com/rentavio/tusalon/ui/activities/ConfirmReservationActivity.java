package com.rentavio.tusalon.ui.activities;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.domain.Resource;
import com.rentavio.tusalon.domain.Schedule;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.ui.activities.base.DetailActivity;
import com.rentavio.tusalon.ui.fragments.ConfirmReservationFragment;

public class ConfirmReservationActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the navigation drawer closed and unswipeable on this detail screen.
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // All six extras must be present. If any one is missing, no fragment is added and the
        // content frame stays empty.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("com.rentavio.tusalon_resource")
                && getIntent().getExtras().containsKey("com.rentavio.tusalon_schedule")
                && getIntent().getExtras().containsKey("com.rentavio.tusalon_service")
                && getIntent().getExtras().containsKey("com.rentavio.tusalon_date")
                && getIntent().getExtras().containsKey("com.rentavio.tusalon_date_json")
                && getIntent().getExtras().containsKey("com.rentavio.tusalon_location_name_key")) {

            Resource resource = getIntent().getExtras().getParcelable("com.rentavio.tusalon_resource");
            Service service = getIntent().getExtras().getParcelable("com.rentavio.tusalon_service");
            Schedule schedule = getIntent().getExtras().getParcelable("com.rentavio.tusalon_schedule");
            String date = getIntent().getExtras().getString("com.rentavio.tusalon_date");
            String dateJson = getIntent().getExtras().getString("com.rentavio.tusalon_date_json");
            String locationName = getIntent().getExtras().getString("com.rentavio.tusalon_location_name_key");

            ConfirmReservationFragment f = ConfirmReservationFragment.newInstance(service, resource, schedule, date,
                    dateJson, locationName);

            // replace runs on every onCreate, recreation included. Each time, a fresh fragment is
            // built from the intent extras.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
        }
    }
}
