/*
 * Base activity for screens with a toolbar and a left slide menu. onCreate inflates the shared
 * layout, makes the toolbar the action bar and loads menu titles and icons from resources. It then
 * builds the drawer entries from stored login state and wires an ActionBarDrawerToggle whose
 * callbacks swap the toolbar title and track whether the drawer is open. A menu tap is passed by
 * id to an optional LeftMenuListener that subclasses register; then the row is checked and the
 * drawer closes. While started, the activity listens on the app's event bus for profile-picture
 * responses and refreshes the avatar.
 */
package com.rentavio.tusalon.ui.activities.base;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.NavDrawerItem;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.FBProfileImageResponse;
import com.rentavio.tusalon.ui.adapters.NavDrawerListAdapter;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.CropCircleTransformation;
import com.rentavio.tusalon.util.SharedPreferencesHelper;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public abstract class DrawerMenuActivity extends ActionBarActivity {

    /**
     * Receives the id of the tapped NavDrawerItem, not its list position, and is called before the
     * row is checked and the drawer closes.
     */
    public interface LeftMenuListener {
        void onSelectMenuItem(int id);
    }

    /******************************************** PRIVATE ATTRIBUTES *****************************************/

    private String[] mNavMenuTitles;

    /**
     * Icon resources, matched by index to the title array. The array is recycled in onDestroy and
     * cannot be read after that.
     */
    private TypedArray navMenuIcons;

    private DrawerLayout mDrawerLayout;

    private Toolbar mToolbar;

    private TextView mLabTitleToolBar;

    private ImageView mImgProfile;

    private TextView mLabUsername;

    private ListView mDrawerList;

    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mDrawerTitle;

    private CharSequence mTitle;

    private ArrayList<NavDrawerItem> mNavDrawerItems;

    private NavDrawerListAdapter mDrawerListAdapter;

    /**
     * Id of the option this screen stands for. It starts at 0 until a subclass sets it, and this
     * class's own click handling never consults it.
     */
    private int mSelectedMenuId;

    /**
     * Kept in step by the toggle's open and close callbacks and read by onBackPressed.
     */
    private boolean isOpenedDrawer = false;

    private LeftMenuListener mLeftMenuListener;

    /**
     * Guards the bus calls. onStart can run many times per instance while unregistering happens
     * only in onDestroy, so the flag blocks a second registration and an unregister of an object
     * that was never registered.
     */
    private boolean isRegisteredInOttoBus = false;

    /******************************************* Otto Bus Methods ****************************************/

    private void RegisterInBus() {
        if (!isRegisteredInOttoBus) {
            TusalonApplication.getEventBus().register(this);
            isRegisteredInOttoBus = true;
        }
    }

    private void UnregisterInBus() {
        if (isRegisteredInOttoBus) {
            TusalonApplication.getEventBus().unregister(this);
            isRegisteredInOttoBus = false;
        }
    }

    /******************************************* Activity LifeCycle Methods *************************************/

    @Override
    protected void onStart() {
        super.onStart();
        RegisterInBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Returns the TypedArray to the system. generateLeftMenuOptions reads it, so that method
        // must not run after destroy.
        navMenuIcons.recycle();
        UnregisterInBus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawer_menu);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mToolbar.setNavigationIcon(R.drawable.btn_menuslide);
        mToolbar.setTitleTextColor(Color.BLACK); // Change color of title
        // The toolbar's own title is cleared because the visible title is drawn in the custom
        // lab_toolbar_title label.
        mToolbar.setTitle("");

        // Both titles start as the activity title. The closed-drawer title follows setTitle, while
        // the open-drawer one keeps this first value.
        mTitle = mDrawerTitle = getTitle();

        // Titles and icons must be loaded before generateLeftMenuOptions, which indexes both
        // arrays at fixed positions 0 to 4.
        mNavMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

        navMenuIcons = getResources()
                .obtainTypedArray(R.array.nav_drawer_icons);

        mImgProfile = (ImageView) findViewById(R.id.img_profile);

        mLabUsername = (TextView) findViewById(R.id.lab_username);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The title label lives inside the toolbar layout. setTitle writes to it, so titles can
        // only be set after this lookup.
        mLabTitleToolBar = (TextView) mToolbar.findViewById(R.id.lab_toolbar_title);

        Typeface fontGabriola = Typeface.createFromAsset(getAssets(), "fonts/gabriola.ttf");
        mLabTitleToolBar.setTypeface(fontGabriola);
        mLabTitleToolBar.setTextSize(30F);
        mLabTitleToolBar.setText(mTitle);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Runs only after the profile image, username and list views are found, since it fills all
        // three.
        generateLeftMenuOptions();

        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                mToolbar,
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                mLabTitleToolBar.setText(mTitle);
                // calling onPrepareOptionsMenu() to show action bar icons
                invalidateOptionsMenu();
                isOpenedDrawer = false;
            }

            public void onDrawerOpened(View drawerView) {
                mLabTitleToolBar.setText(mDrawerTitle);
                // calling onPrepareOptionsMenu() to hide action bar icons
                invalidateOptionsMenu();
                isOpenedDrawer = true;
            }
        };
        // The indicator is enabled here and DetailActivity turns it off afterwards. syncState
        // draws the icon to match the current drawer state.
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise the activity finishes directly instead of
        // going through the default back handling.
        if (isOpenedDrawer) {
            mDrawerLayout.closeDrawers();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toggle nav drawer on selecting action bar app icon/title
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*****************************************************************************************
     ******************************** OVERRIDEN METHODS **************************************
     *****************************************************************************************/

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Overridden so that titles go to the custom toolbar label. Only the closed-drawer title
     * changes, so an open drawer keeps showing the first title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        mLabTitleToolBar.setText(mTitle);
    }

    /******************************************************************************************
     ********************************* PRIVATE INNER CLASSES **********************************
     *****************************************************************************************/

    /**
     * Slide menu item click listener
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Relies on the adapter tagging each row view with its NavDrawerItem. The id, not the
            // position, goes to the listener, because positions shift when the configuration entry
            // is absent.
            final NavDrawerItem navDrawerItem = (NavDrawerItem) view.getTag();
            if (mLeftMenuListener != null) {
                mLeftMenuListener.onSelectMenuItem(navDrawerItem.getId());
            }
            // Runs after the listener, so the row is checked and the drawer closed even when the
            // listener has started another activity.
            selectItem(position);
        }

    }

    /******************************************************************************************
     ************************************** METHODS *******************************************
     ******************************************************************************************/

    public void selectItem(int position) {
        // update selected item, then close the drawer
        mDrawerList.setItemChecked(position, true);
        mDrawerList.setSelection(position);
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Finds an entry's list position by option id with a linear scan and returns -1 if none
     * matches. For a user whose stored type is not NORMAL_LOGIN, the list is search, my dates,
     * favorites, exit, so the exit id gives 3 and the configuration id gives -1.
     */
    public int getIndexNavDrawerItem(int menuItemType) {
        for (int i = 0; i < mNavDrawerItems.size(); i++) {
            if (menuItemType == mNavDrawerItems.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    public ArrayList<NavDrawerItem> getNavDrawerItems() {
        return mNavDrawerItems;
    }

    public NavDrawerListAdapter getDrawerListAdapter() {
        return mDrawerListAdapter;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public TextView getLabTitleToolBar() {
        return mLabTitleToolBar;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * Rebuilds the entries, adapter and click listener on each call, replacing any earlier list.
     * Titles and icons come from fixed array positions, but the exit entry takes only icon 4 from
     * the arrays and gets its label from getTitleLogout.
     */
    public void generateLeftMenuOptions() {

        getProfileImage();

        mLabUsername.setText(SharedPreferencesHelper.loadString(SharedPreferencesHelper.KEY_FULL_NAME));

        // adding nav drawer items to array

        mNavDrawerItems = new ArrayList<NavDrawerItem>();
        mNavDrawerItems.add(new NavDrawerItem(AppConstants.DRAWER_MENU_OPTION_SEARCH, mNavMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
        mNavDrawerItems.add(new NavDrawerItem(AppConstants.DRAWER_MENU_OPTION_MY_DATES, mNavMenuTitles[1], navMenuIcons.getResourceId(1, -1)));
        mNavDrawerItems.add(new NavDrawerItem(AppConstants.DRAWER_MENU_OPTION_FAVORITES, mNavMenuTitles[2], navMenuIcons.getResourceId(2, -1)));

        // The configuration entry is added only when the stored user type equals NORMAL_LOGIN, so
        // other users get four entries.
        if (SharedPreferencesHelper.loadInt(SharedPreferencesHelper.USER_TYPE) == SharedPreferencesHelper.NORMAL_LOGIN) {
            mNavDrawerItems.add(new NavDrawerItem(AppConstants.DRAWER_MENU_OPTION_CONFIGURATION, mNavMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
        }
        mNavDrawerItems.add(new NavDrawerItem(AppConstants.DRAWER_MENU_OPTION_EXIT, getTitleLogout(), navMenuIcons.getResourceId(4, -1)));

        mDrawerListAdapter = new NavDrawerListAdapter(this,
                mNavDrawerItems);
        mDrawerList.setAdapter(mDrawerListAdapter);

        // setting the nav drawer list item click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    public int getSelectedMenuId() {
        return mSelectedMenuId;
    }

    public void setSelectedMenuId(int selectedMenuId) {
        this.mSelectedMenuId = selectedMenuId;
    }

    public void setLeftMenuListener(LeftMenuListener leftMenuListener) {
        this.mLeftMenuListener = leftMenuListener;
    }

    /**
     * Returns the exit label when a non-empty token is stored and the enter label when the token
     * is null or empty, so the last entry's label depends on stored session state.
     */
    public String getTitleLogout() {

        final String userToken = SharedPreferencesHelper.loadString(SharedPreferencesHelper.PARAM_TOKEN);

        if (userToken != null && !userToken.isEmpty()) {
            return getResources().getString(R.string.nav_drawer_exit);
        } else {
            return getResources().getString(R.string.nav_drawer_enter);
        }
    }

    /**
     * With a stored Facebook user id, Picasso fetches the large Graph API picture for that id,
     * crops it to a circle and fits it to the view, showing the default avatar while loading and
     * on failure. Without an id, it shows the default avatar.
     */
    private void getProfileImage() {

        final String fbUserId = SharedPreferencesHelper.loadFacebookUserId();

        if (fbUserId != null) {
            Picasso.with(DrawerMenuActivity.this)
                    .load(String.format(Locale.ENGLISH, "https://graph.facebook.com/%s/picture?type=large", fbUserId))
                    .transform(new CropCircleTransformation())
                    .fit()
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(mImgProfile);
        } else {
            loadDefaultAvatar();
        }
    }

    /**
     * Draws the bundled default avatar through the same circular crop, without fit, so it matches
     * the shape of loaded photos.
     */
    private void loadDefaultAvatar() {

        Picasso.with(DrawerMenuActivity.this)
                .load(R.drawable.default_avatar)
                .transform(new CropCircleTransformation())
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(mImgProfile);
    }


    /******************************************* WEBSERVICES RESULTS ******************************/

    @Subscribe
    public void onEventMainThread(WebEvent.OnSuccessFullResponse ev) {


        // The request type is the unformatted template, with %s left in.
        if (ev.getRequestType().equals(TuSalonRestClientUsage.GRAPH_PROFILE_PICTURE)) {
            // The cast relies on profile-picture requests producing an FBProfileImageResponse.
            final FBProfileImageResponse response = (FBProfileImageResponse)ev.getBaseResponse();
            final String profilePictureurl = response.getUrlProfileImage();
            // The URL is saved, then the avatar reloads through getProfileImage, which builds its
            // own Graph URL from the stored user id and does not use the saved one.
            SharedPreferencesHelper.saveFacebookPictureURL(profilePictureurl);
            getProfileImage();
        }

    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev) {

        if (ev.getRequestType().equals(TuSalonRestClientUsage.GRAPH_PROFILE_PICTURE)) {
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnErrorResponse ev) {

        if (ev.getRequestType().equals(TuSalonRestClientUsage.GRAPH_PROFILE_PICTURE)) {

        }
    }
}
