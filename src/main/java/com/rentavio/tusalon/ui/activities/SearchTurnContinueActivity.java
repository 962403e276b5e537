package com.rentavio.tusalon.ui.activities;

import android.graphics.Typeface;
import android.os.Bundle;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.domain.Resource;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.ui.activities.base.DetailActivity;
import com.rentavio.tusalon.ui.fragments.SearchTurnContinueFragment;

public class SearchTurnContinueActivity extends DetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 = drawer locked closed
        getDrawerLayout().setDrawerLockMode(1);
        // All three extras must be present. Otherwise nothing is placed in content_frame and the
        // toolbar is left unstyled.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("com.rentavio.tusalon_resource") && getIntent()
                .getExtras().containsKey("com.rentavio.tusalon_service") && getIntent().getExtras()
                .containsKey("com.rentavio.tusalon_location_name_key")){
            // The assignments rely on the caller storing a Service and a Resource under these
            // keys. Any other stored type fails with a ClassCastException here.
            Service service = getIntent().getExtras().getParcelable("com.rentavio.tusalon_service");
            Resource resource = getIntent().getExtras().getParcelable("com.rentavio.tusalon_resource");
            String locationName= getIntent().getExtras().getString("com.rentavio.tusalon_location_name_key");
            SearchTurnContinueFragment fragment = SearchTurnContinueFragment.newInstance(service, resource,locationName);
            // The toolbar uses the same logo, title, colour, typeface and size as
            // SearchTurnActivity, so both search steps look alike.
            getSupportActionBar().setLogo(R.drawable.ico_buscar_grande);
            getLabTitleToolBar().setText(getResources().getString(R.string.btn_search_turn));
            getLabTitleToolBar().setTextColor(getResources().getColor(R.color.toolbar_text_title_turn));
            getLabTitleToolBar().setTypeface(Typeface.DEFAULT);
            getLabTitleToolBar().setTextSize(22);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }
}
