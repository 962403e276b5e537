/*
 * Lists the favourite locations saved in the local ActiveAndroid database, and for a tapped row
 * offers to delete it or open its detail screen. loadData reads every stored EntityLocation and
 * rebuilds the adapter. It runs when the view is created, after a delete made from the dialog, and
 * when a LocationDeleted event arrives on the bus. Tapping a row stores that entity in
 * mEntityLocation, and both dialog callbacks act on it.
 */
package com.rentavio.tusalon.ui.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.entity.EntityLocation;
import com.rentavio.tusalon.events.Event;
import com.rentavio.tusalon.ui.adapters.EntityLocationListAdapter;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.IntentHelper;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MyFavoritesFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        DialogOptionFavoriteFragment.FavoriteDialogListener {

    private ListView mListView;
    /**
     * Holds the rows the adapter shows; positions from onItemClick index into it.
     */
    private List<EntityLocation> mListEntityLocation;
    private EntityLocationListAdapter mListAdapter;
    /**
     * The entity tapped last; it stays null until the first tap.
     */
    private EntityLocation mEntityLocation;

    public static MyFavoritesFragment newInstance() {
        MyFavoritesFragment f = new MyFavoritesFragment();
        return f;
    }

    public MyFavoritesFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_favorites_places, container, false);

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        // Needs mListView to be found first, because loadData sets its adapter.
        loadData();

        return rootView;
    }

    private boolean isRegisteredInOttoBus = false;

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

    @Override
    public void onStart() {
        super.onStart();
        RegisterInBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment joins the bus in onStart but leaves only here, so LocationDeleted events
        // also reach it while it is stopped. After a restart the flag turns the next RegisterInBus
        // into a no-op.
        UnregisterInBus();
    }

    @Subscribe
    public void onEventMainThread(Event.LocationDeleted ev) {
        // The event's contents are not used; the whole list is simply read again from the
        // database.
        loadData();
    }

    /**
     * Replaces both the list and the adapter together, so row positions keep matching
     * mListEntityLocation.
     */
    private void loadData() {
        mListEntityLocation = EntityLocation.getAll();

        mListAdapter = new EntityLocationListAdapter(mListEntityLocation, getActivity());
        mListView.setAdapter(mListAdapter);
    }

    //AdapterView.OnItemClickListener begin
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mEntityLocation = mListEntityLocation.get(position);

        DialogOptionFavoriteFragment dialogFragment = new DialogOptionFavoriteFragment();
        dialogFragment.setListener(this);
        dialogFragment.setLocationName(mEntityLocation.name);
        dialogFragment.show(getActivity().getFragmentManager(), null);
    }
    //AdapterView.OnItemClickListener end

    //FavoriteDialogListener begin
    @Override
    public void onDeleteFavoriteClick(DialogFragment dialog) {
        dialog.dismiss();

        // Looks up the stored row again by location_id, with the id passed as a string (locationId
        // 42 gives "42"). executeSingle yields null when no row matches.
        EntityLocation entity = new Select().from(EntityLocation.class).where("location_id = ?", "" + mEntityLocation.locationId)
                .executeSingle();

        // If no row matches, nothing is deleted and the list is not reloaded.
        if (entity != null) {
            entity.delete(); //Delete location from DB
            loadData();
        }
    }

    @Override
    public void onViewDetailClick(DialogFragment dialog) {
        dialog.dismiss();

        // Null only if no row has been tapped yet, in which case nothing is opened.
        if (mEntityLocation != null) {
            Bundle extras = new Bundle();
            // The detail screen receives only the location id, under AppConstants.KEY_ID.
            extras.putInt(AppConstants.KEY_ID, mEntityLocation.locationId);
            IntentHelper.goToLocationDetailActivity(getActivity(), extras);
        }
    }
    //FavoriteDialogListener end
}
