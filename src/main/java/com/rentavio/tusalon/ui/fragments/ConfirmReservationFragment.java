/*
 * Shows a summary of a chosen booking (location, service, resource, date with time range, and
 * price range), collects a phone number and asks the server to create the turn. The caller
 * supplies every value through newInstance arguments, which onCreate copies into fields before
 * onCreateView fills the labels. Reserving sends the user to login when nobody is logged in;
 * otherwise it shows a loading view and calls the REST client. The reply arrives as a bus event
 * filtered by POST_CREATE_TURN, and a created turn opens the main activity on the my-dates drawer
 * option.
 */
package com.rentavio.tusalon.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.Resource;
import com.rentavio.tusalon.domain.Schedule;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.CreateTurnResponse;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.IntentHelper;
import com.rentavio.tusalon.util.SharedPreferencesHelper;
import com.rentavio.tusalon.util.Util;
import com.squareup.otto.Subscribe;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Fragment to show the schedule of a receive resource and service and confirm
 * the reservation of a turn.
 */
public class ConfirmReservationFragment extends Fragment implements
		View.OnClickListener {

	private Resource mResource;
	private Schedule mSchedule;
	private Service mService;
	private String mDate;
	/**
	 * mDate is the text shown in the summary, while mDateJson is the form sent to the server in
	 * createTurn.
	 */
	private String mDateJson;
	private String mLocationName;

	private TextView mLabReserLocation;
	private LoadingDataLayout mLoadingDataLayout;
	private TextView mLabReserService;
	private TextView mLabReserResource;
	private TextView mLabReserDate;
	private TextView mLabReserPrice;
	private Button mBtnReserve;
	private Button mBtnNewSearch;
	private EditText mEditReserPhone;

	/**
	 * To check if the fragment has register in the otto bus or not.
	 */
	private boolean isRegisteredInOttoBus = false;

	/**
	 * The values go into an arguments Bundle so they survive the framework recreating the
	 * fragment, which is why Resource, Service and Schedule are stored as Parcelables.
	 */
	public static ConfirmReservationFragment newInstance(Service service,
			Resource resource, Schedule schedule, String date,
			String dateJson, String locationName) {
		ConfirmReservationFragment f = new ConfirmReservationFragment();

		Bundle args = new Bundle();
		args.putParcelable(AppConstants.KEY_RESOURCE, resource);
		args.putParcelable(AppConstants.KEY_SERVICE, service);
		args.putParcelable(AppConstants.KEY_SCHEDULE, schedule);
		args.putString(AppConstants.KEY_DATE, date);
		args.putString(AppConstants.KEY_DATE_JSON, dateJson);
		args.putString(AppConstants.KEY_LOCATION_NAME, locationName);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment must be built with newInstance: without arguments these fields stay null,
		// and initViews dereferences mService, mResource and mSchedule.
		if (getArguments() != null) {
			mService = getArguments().getParcelable(
					AppConstants.KEY_SERVICE);
			mResource = getArguments().getParcelable(
					AppConstants.KEY_RESOURCE);
			mSchedule = getArguments().getParcelable(
					AppConstants.KEY_SCHEDULE);
			mDate = getArguments().getString(AppConstants.KEY_DATE);
			mDateJson = getArguments().getString(AppConstants.KEY_DATE_JSON);
			mLocationName = getArguments().getString(
					AppConstants.KEY_LOCATION_NAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Inflate the root's view
		View rootView = inflater.inflate(R.layout.fragment_confirm_reservation,
				container, false);
		mLabReserLocation = (TextView) rootView
				.findViewById(R.id.lab_reser_location);
		mLoadingDataLayout = (LoadingDataLayout) rootView
				.findViewById(R.id.loading_data_layout);
		mLabReserService = (TextView) rootView
				.findViewById(R.id.lab_reser_service);
		mLabReserResource = (TextView) rootView
				.findViewById(R.id.lab_reser_resource);
		mLabReserDate = (TextView) rootView.findViewById(R.id.lab_reser_date);
		mLabReserPrice = (TextView) rootView.findViewById(R.id.lab_reser_price);
		mBtnReserve = (Button) rootView.findViewById(R.id.btn_reserve);
		mBtnNewSearch = (Button) rootView.findViewById(R.id.btn_new_search);
		mEditReserPhone = (EditText) rootView.findViewById(R.id.edit_phone);

		mBtnReserve.setOnClickListener(this);
		mBtnNewSearch.setOnClickListener(this);
		initViews();
		return rootView;
	}

	/**
	 * The flag keeps register and unregister paired across repeated onStart and onStop calls.
	 */
	private void RegisterInBus() {
		if (!this.isRegisteredInOttoBus) {
			TusalonApplication.getEventBus().register(this);
			this.isRegisteredInOttoBus = true;
		}
	}

	private void UnregisterInBus() {
		if (this.isRegisteredInOttoBus) {
			TusalonApplication.getEventBus().unregister(this);
			this.isRegisteredInOttoBus = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		RegisterInBus();
	}

	@Override
	public void onStop() {
		super.onStop();
		UnregisterInBus();
	}

	/**
	 * Every reply on the shared bus reaches all registered subscribers, so each handler checks the
	 * request type. Any outcome for this request hides the loading view that reserveTurn showed.
	 */
	@Subscribe
	public void onEventMainThread(WebEvent.OnSuccessFullResponse ev) {
		if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_CREATE_TURN)) {
			CreateTurnResponse response = (CreateTurnResponse) ev.getBaseResponse();
			mLoadingDataLayout.showContentView();
			// A valid reply whose created flag is false only restores the form and shows no
			// message.
			if (response.isValid() && response.getCreated()) {
				Toast.makeText(getActivity(), R.string.msg_turn_created, Toast.LENGTH_LONG).show();
				Bundle extras = new Bundle();
				// These extras tell the main activity which drawer option to open on.
				extras.putInt(AppConstants.DRAWER_MENU_ID, AppConstants.DRAWER_MENU_OPTION_MY_DATES);
				IntentHelper.goToMainActivity(getActivity(), extras);
			}
		}
	}

	@Subscribe
	public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev) {
		if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_CREATE_TURN)) {
			mLoadingDataLayout.showContentView();
		}
	}

	@Subscribe
	public void onEventMainThread(WebEvent.OnErrorResponse ev) {
		if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_CREATE_TURN)) {
			mLoadingDataLayout.showContentView();
		}
	}

	/**
	 * Initializa the views and their values.
	 */
	private void initViews() {
		mLabReserLocation.setText(mLocationName);
		mLabReserService.setText(mService.getName());
		mLabReserResource.setText(mResource.getName());
		// With minutes 570 and 615 this builds "<date> de 9:30 am a 10:15 am".
		mLabReserDate.setText(mDate + " de "
				+ getTime(mSchedule.getMinuteFrom()) + " a "
				+ getTime(mSchedule.getMinuteTo()));
		// Prices are truncated to whole units by intValue before formatting; for example, 12500.75
		// becomes "$12,500" under an English locale.
		mLabReserPrice.setText("$" + formatPrice(mService.getPriceFrom().intValue())
				+ " - $" + formatPrice(mService.getPriceTo().intValue()));
	}

	private void reserveTurn() {
		// The number must be exactly ten digits, such as 3001234567. Spaces, a leading + or only
		// nine digits are rejected, and only a toast is shown.
		String regexStr = "^[0-9]{10}$";
		String phone = mEditReserPhone.getText().toString();
		if (!(phone.matches(regexStr))) {
			Toast.makeText(getActivity(),
					R.string.error_msg_form_incorrect_cellphone,
					Toast.LENGTH_SHORT).show();
		} else {
			if (!Util.isAnUserLogged()) {
				// The login activity receives this fragment's class name under the origin key, and
				// no reservation is sent on this path.
				Bundle extras = new Bundle();
				extras.putString(AppConstants.KEY_ORIGIN_ACTIVITY_CLASS,
						ConfirmReservationFragment.class.getName());
				IntentHelper.goToLoginActivity(getActivity(), extras);
			} else {
				mLoadingDataLayout.showLoading();
				String token = SharedPreferencesHelper.loadString(SharedPreferencesHelper.PARAM_TOKEN);
				// Only the start minute is sent; the schedule's end minute is used for display
				// alone.
				TuSalonRestClientUsage.getInstance().createTurn(getActivity(),
						token, mService.getId(), mResource.getId(),
						mDateJson, mSchedule.getMinuteFrom(), phone);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reserve:
			reserveTurn();
			break;
		case R.id.btn_new_search:
			IntentHelper.goToMainActivity(getActivity(), null);
			break;
		default:
			break;
		}
	}

	/**
	 * Converts minutes after midnight to 12-hour text: 570 gives 9:30 am, 725 gives 12:05 pm, and
	 * 810 is hour 13, which becomes 1:30 pm. Minutes under ten are zero-padded; hours are not.
	 */
	private String getTime(int time) {
		int hours = time / 60;
		int minutes = time % 60;
		String finalMinutes;
		if (minutes <= 9) {
			finalMinutes = 0 + "" + minutes;
		} else {
			finalMinutes = minutes + "";
		}

		String finalTime;
		// Hour 12 stays 12 and counts as pm; only hours above 12 are reduced by twelve.
		if (hours >= 12) {
			if (hours > 12) {
				hours = hours - 12;
			}
			finalTime = hours + ":" + finalMinutes + " pm";
		} else {
			finalTime = hours + ":" + finalMinutes + " am";
		}

		return finalTime;

	}

	private String formatPrice(int price) {
		// Uses the grouping of the device locale, so 12500 may appear as 12,500 or 12.500.
		NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
		return nf.format(price);
	}

}
