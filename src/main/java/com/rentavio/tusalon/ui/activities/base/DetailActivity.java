/*
 * Turns the drawer screen into a detail screen. It reuses the toolbar and side menu built by the
 * parent activity and swaps the drawer button for a back arrow that performs Up navigation.
 * Side-menu picks send the user to the main activity with the chosen option. The parent's onCreate
 * must run first, because every call here reads the toolbar, toggle or listener slot that it set
 * up.
 */
package com.rentavio.tusalon.ui.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.IntentHelper;

public class DetailActivity extends DrawerMenuActivity implements DrawerMenuActivity.LeftMenuListener {

    /*****************************************************************************************
     *****************************  ACTIVITY LIFECYCLE METHODS  ******************************
     *****************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With -1 stored, onSelectMenuItem goes ahead for every id other than -1, so a menu pick
        // always leaves this screen unless an option carries that id.
        setSelectedMenuId(-1);

        // Registered so that the parent's drawer click listener routes picks to onSelectMenuItem
        // below.
        setLeftMenuListener(this);

        // Turning the indicator off stops the toggle from drawing its menu icon, which leaves room
        // for the back arrow set on the next lines.
        getDrawerToggle().setDrawerIndicatorEnabled(false);

        getSupportActionBar().setHomeButtonEnabled(true);

        getToolbar().setNavigationIcon(R.drawable.btn_atras);

        // Setting this listener replaces the one the drawer toggle put on the toolbar, so a tap on
        // the arrow runs Up navigation instead of going through the toggle.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upIntent = NavUtils.getParentActivityIntent(DetailActivity.this);
                if (NavUtils.shouldUpRecreateTask(DetailActivity.this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(DetailActivity.this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(DetailActivity.this, upIntent);
                }
            }
        });

    }

    /******************************************************************************************
     ********************************** PUBLIC METHODS ****************************************
     *****************************************************************************************/

    @Override
    public void onSelectMenuItem(int id) {

        if (getSelectedMenuId() != id) {

            final Bundle bundle = new Bundle();

            // Only the five known options are copied under DRAWER_MENU_ID. For example, picking
            // favorites stores DRAWER_MENU_OPTION_FAVORITES, while an unknown id leaves the bundle
            // empty and still opens the main activity.
            switch (id) {
                case AppConstants.DRAWER_MENU_OPTION_SEARCH:
                    bundle.putInt(AppConstants.DRAWER_MENU_ID, AppConstants.DRAWER_MENU_OPTION_SEARCH);
                    break;
                case AppConstants.DRAWER_MENU_OPTION_MY_DATES:
                    bundle.putInt(AppConstants.DRAWER_MENU_ID, AppConstants.DRAWER_MENU_OPTION_MY_DATES);
                    break;
                case AppConstants.DRAWER_MENU_OPTION_FAVORITES:
                    bundle.putInt(AppConstants.DRAWER_MENU_ID, AppConstants.DRAWER_MENU_OPTION_FAVORITES);
                    break;
                case AppConstants.DRAWER_MENU_OPTION_CONFIGURATION:
                    bundle.putInt(AppConstants.DRAWER_MENU_ID, AppConstants.DRAWER_MENU_OPTION_CONFIGURATION);
                    break;
                case AppConstants.DRAWER_MENU_OPTION_EXIT:
                    bundle.putInt(AppConstants.DRAWER_MENU_ID, AppConstants.DRAWER_MENU_OPTION_EXIT);
                    break;
            }

            IntentHelper.goToMainActivity(this, bundle);
        }
    }
}
