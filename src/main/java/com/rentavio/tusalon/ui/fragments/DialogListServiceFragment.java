/*
 * Shows a titled list of services in a dialog. newInstance puts the title and the services into
 * the arguments, and onCreate reads them back. onCreateView then inflates the layout, and
 * initViews sets the title and passes the list to a ServiceListAdapter.
 */
package com.rentavio.tusalon.ui.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.ui.adapters.ServiceListAdapter;
import com.rentavio.tusalon.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment that shows a list of services 
 */
public class DialogListServiceFragment extends DialogFragment {

	private ListView mListView;
	private ServiceListAdapter mListAdapter;
	private TextView mLabTitle;

	private List<Service> mListServices;
	private String mServiceTitle;

	/**
	 * This is the argument key for the parcelable service list; the title is stored under
	 * AppConstants.KEY_SERVICE instead.
	 */
	public static final String SERVICE_LIST_KEY = "com.rentavio.tusalon_service_list";

	public static DialogListServiceFragment newInstance(
			ArrayList<Service> listServices, String serviceName) {
		DialogListServiceFragment f = new DialogListServiceFragment();

		Bundle args = new Bundle();
		args.putString(AppConstants.KEY_SERVICE, serviceName);
		args.putParcelableArrayList(SERVICE_LIST_KEY, listServices);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mListServices = getArguments().getParcelableArrayList(
					SERVICE_LIST_KEY);
			mServiceTitle = getArguments().getString(AppConstants.KEY_SERVICE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Inflate root's view
		View convertView = inflater.inflate(R.layout.dialog_list_service,
				container, true);
		// The list is looked up by the platform id android.R.id.list, so the layout must declare
		// its ListView with that id.
		mListView = (ListView) convertView
				.findViewById(android.R.id.list);
		mLabTitle = (TextView) convertView.findViewById(R.id.lab_title);
		initViews();
		return convertView;
	}

	/**
	 * This depends on onCreate having read the arguments; when there are none, the adapter is
	 * given a null list and the title is null.
	 */
	private void initViews() {
		mLabTitle.setText(mServiceTitle);
		mListAdapter = new ServiceListAdapter(mListServices, getActivity());
		mListView.setAdapter(mListAdapter);
	}

}
