/*
 * Shows the user's active turns, fetched from the server, and lets the user delete one after
 * confirming in a dialog. At view creation, initViews shows the loading view, reads the token from
 * shared preferences and requests the active turns. Replies come back as events on the application
 * bus, matched on their request path. Tapping a row stores that turn in mTurn and opens the delete
 * dialog. A yes sends a delete with the same token, and a valid delete reply triggers a new fetch,
 * so the list is always rebuilt from the server rather than edited locally.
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

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.Turn;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.DeleteTurnResponse;
import com.rentavio.tusalon.net.responses.TurnResponse;
import com.rentavio.tusalon.ui.adapters.TurnListAdapter;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.SharedPreferencesHelper;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MyDatesFragment extends Fragment
        implements AdapterView.OnItemClickListener, DialogDeleteTurnFragment.DeleteDialogListener {

    private ListView mListView;
    /**
     * Holds the turns from the last valid reply; row positions index straight into it, because the
     * adapter is built from this same list.
     */
    private List<Turn> mListTurn;
    private TurnListAdapter mListAdapter;
    private LoadingDataLayout mLoadingDataLayout;
    /**
     * Read once in initViews and reused for the delete request and for the reload that follows it.
     */
    private String mToken;
    /**
     * The turn tapped last; onYesClick deletes this one, so it is set before the dialog is shown.
     */
    private Turn mTurn;

    public static MyDatesFragment newInstance() {
        MyDatesFragment f = new MyDatesFragment();
        return f;
    }

    public MyDatesFragment() {
        // Kept across rotation, so the turn chosen for an open delete dialog is not lost.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_dates, container, false);

        mLoadingDataLayout = (LoadingDataLayout) rootView.findViewById(R.id.loading_data_layout);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        // Runs after mLoadingDataLayout and mListView are found, because initViews shows the
        // loading view at once and the reply fills the list.
        initViews();
        return rootView;
    }

    /**
     * Makes repeated calls to RegisterInBus or UnregisterInBus no-ops, so the bus never sees this
     * object registered or unregistered twice in a row.
     */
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
        // The fragment is on the bus only between onStart and onStop, so a reply posted while it
        // is stopped is not received here.
        RegisterInBus();
    }

    @Override
    public void onStop() {
        super.onStop();
        UnregisterInBus();
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnSuccessFullResponse ev) {
        // The bus is shared, so each response is matched on its request path and paths from other
        // screens are ignored.
        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_ACTIVE_TURNS)) {
            TurnResponse response = (TurnResponse) ev.getBaseResponse();
            // Only a valid response replaces the list and rebuilds the adapter, so both stay the
            // same list. Any response hides the loading view.
            if (response.isValid()) {
                mListTurn = response.getTurns();
                // requestData sends nothing to the server; it wraps mListTurn in a new adapter and
                // hides the loading view.
                requestData();
            } else {
                mLoadingDataLayout.showContentView();
            }
        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_DELETE_TURN)) {
            DeleteTurnResponse response = (DeleteTurnResponse) ev.getBaseResponse();
            if (response.isValid()) {
                // The loading view is not shown again here, so the old list stays visible until
                // the reload reply replaces the adapter. An invalid delete reply changes nothing.
                TuSalonRestClientUsage.getInstance().getActiveTurns(getActivity(), mToken);
            }
        }
    }

    /**
     * For either request, a failure only hides the loading view; the list keeps its current
     * adapter, or stays empty if the first load failed.
     */
    @Subscribe
    public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev) {
        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_ACTIVE_TURNS)) {
            mLoadingDataLayout.showContentView();
        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_DELETE_TURN)) {
            mLoadingDataLayout.showContentView();
        }
    }

    @Subscribe
    public void onEventMainThread(WebEvent.OnErrorResponse ev) {
        if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_ACTIVE_TURNS)) {
            mLoadingDataLayout.showContentView();
        } else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_DELETE_TURN)) {
            mLoadingDataLayout.showContentView();
        }
    }

    private void initViews() {
        // Stays up until one of the three bus handlers calls showContentView for this request.
        mLoadingDataLayout.showLoading();

        //Get params
        mToken = SharedPreferencesHelper.loadString(SharedPreferencesHelper.PARAM_TOKEN);

        //Get data from server
        TuSalonRestClientUsage.getInstance().getActiveTurns(getActivity(), mToken);
    }

    /**
     * Builds a new adapter on each call instead of updating the old one, so the view always shows
     * exactly the current mListTurn.
     */
    private void requestData() {
        mListAdapter = new TurnListAdapter(mListTurn, getActivity());
        mListView.setAdapter(mListAdapter);

        mLoadingDataLayout.showContentView();
    }

    //AdapterView.OnItemClickListener begin
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Safe to index mListTurn by position, because the adapter is built from that same list.
        mTurn = mListTurn.get(position);

        DialogDeleteTurnFragment dialogFragment = new DialogDeleteTurnFragment();
        dialogFragment.setLocationName(mTurn.getLocationName());
        dialogFragment.setListener(this);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getActivity().getFragmentManager(), null);
    }
    //AdapterView.OnItemClickListener end

    //DeleteDialogListener begin
    @Override
    public void onYesClick(DialogFragment dialog) {
        // The dialog is closed first, then the turn stored by the last tap is deleted using the
        // saved token.
        dialog.dismiss();

        //Delete turn on server
        TuSalonRestClientUsage.getInstance().deleteTurn(getActivity(), mToken, mTurn.getId());
    }

    @Override
    public void onNoClick(DialogFragment dialog) {
        // Only closes the dialog; mTurn stays set until the next tap replaces it.
        dialog.dismiss();
    }
    //DeleteDialogListener end
}
