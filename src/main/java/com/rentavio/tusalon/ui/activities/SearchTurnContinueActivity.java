/*
 * Second step of the search-turn flow. It takes the chosen Service, Resource and location name
 * from the launching intent and builds a SearchTurnContinueFragment from them. The fragment is
 * shown in the content frame under the same toolbar styling that SearchTurnActivity uses.
 */
package com.rentavio.tusalon.ui.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.domain.Resource;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.ui.activities.base.DetailActivity;
import com.rentavio.tusalon.ui.fragments.SearchTurnContinueFragment;
import com.rentavio.tusalon.util.AppConstants;

public class SearchTurnContinueActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation drawer is locked closed so it cannot be swiped open here. This runs
        // before the extras check, so the lock applies even when no fragment is shown.
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // All three extras are required. If any one is absent, the screen is left without a
        // fragment.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(AppConstants.KEY_RESOURCE) && getIntent()
                .getExtras().containsKey(AppConstants.KEY_SERVICE) && getIntent().getExtras()
                .containsKey(AppConstants.KEY_LOCATION_NAME)){
            // Service and Resource travel as Parcelables and are rebuilt from the Bundle before
            // being handed to the fragment factory.
            Service service = getIntent().getExtras().getParcelable(AppConstants.KEY_SERVICE);
            Resource resource = getIntent().getExtras().getParcelable(AppConstants.KEY_RESOURCE);
            String locationName= getIntent().getExtras().getString(AppConstants.KEY_LOCATION_NAME);
            SearchTurnContinueFragment fragment = SearchTurnContinueFragment.newInstance(service, resource,locationName);
            getSupportActionBar().setLogo(R.drawable.ico_buscar_grande);
            getLabTitleToolBar().setText(getResources().getString(R.string.btn_search_turn));
            getLabTitleToolBar().setTextColor(getResources().getColor(R.color.toolbar_text_title_turn));
            getLabTitleToolBar().setTypeface(Typeface.DEFAULT);
            // TextView.setTextSize(float) takes scaled pixels, so 22 follows the user's font-size
            // setting.
            getLabTitleToolBar().setTextSize(22);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }
}
