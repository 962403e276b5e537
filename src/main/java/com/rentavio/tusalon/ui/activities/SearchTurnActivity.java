/*
 * Opens the search-turn screen for one location. It reads the location id and name from the
 * launching intent and builds a SearchTurnFragment from them. It then restyles the toolbar title
 * and puts the fragment in the content frame.
 */
package com.rentavio.tusalon.ui.activities;

import android.graphics.Typeface;
import android.os.Bundle;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.ui.activities.base.DetailActivity;
import com.rentavio.tusalon.ui.fragments.SearchTurnFragment;
import com.rentavio.tusalon.util.AppConstants;

public class SearchTurnActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras must be present. If either is missing, onCreate adds no fragment and leaves
        // the toolbar styling unchanged.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(AppConstants.KEY_ID)
                && getIntent().getExtras().containsKey(AppConstants.KEY_LOCATION_NAME)){
            String locationName= getIntent().getExtras().getString(AppConstants.KEY_LOCATION_NAME);
            int locationId = getIntent().getExtras().getInt(AppConstants.KEY_ID);
            SearchTurnFragment fragment = SearchTurnFragment.newInstance(locationId,locationName);
            getSupportActionBar().setLogo(R.drawable.ico_buscar_grande);
            getLabTitleToolBar().setText(getResources().getString(R.string.btn_search_turn));
            getLabTitleToolBar().setTextColor(getResources().getColor(R.color.toolbar_text_title_turn));
            getLabTitleToolBar().setTypeface(Typeface.DEFAULT);
            getLabTitleToolBar().setTextSize(22);
            // replace swaps out any fragment already in content_frame rather than stacking a
            // second one.
            getFragmentManager().beginTransaction().replace(R.id.content_frame,fragment).commit();
        }
    }
}
