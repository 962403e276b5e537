/*
 * Shows a seven-day strip starting today and the turns on the picked day for the service and
 * resource passed in the arguments, then hands an available turn on to the reservation
 * confirmation screen. onCreateView fills the day labels through initViews, which also requests
 * today's turns; tapping a day number calls getPossibleTurns with that day's index, which empties
 * the list and sends a new request. Replies arrive over the event bus only while the fragment is
 * registered between onStart and onStop, and a valid reply stores the schedules and rebuilds the
 * adapter in requestData. mDate and mDateJSON hold the last requested day and travel with the
 * chosen turn.
 */
package com.rentavio.tusalon.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.Resource;
import com.rentavio.tusalon.domain.Schedule;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.ScheduleResponse;
import com.rentavio.tusalon.ui.adapters.ScheduleListAdapter;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.IntentHelper;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SearchTurnContinueFragment extends Fragment	implements	View.OnClickListener,
																	AdapterView.OnItemClickListener
{
	/**
	 * Keeps register and unregister paired, so each bus call is made once per start and stop.
	 */
	private boolean isRegisteredInOttoBus = false;
	
	/**
	 * Created in initViews with the device's default locale, so day and month names follow the
	 * device language.
	 */
	private SimpleDateFormat mSdfShort;
	private SimpleDateFormat mSdfDateSelect;
	private SimpleDateFormat mSdfExtra;
	private SimpleDateFormat mSdfLabNum;
	private SimpleDateFormat mSdfJson;
	
	private LoadingDataLayout mLoadingDataLayout;
	
	private TextView mLabDateSelected;
	private TextView mLabDayOne;
	private TextView mLabDayTwo;
	private TextView mLabDayThree;
	private TextView mLabDayFour;
	private TextView mLabDayFive;
	private TextView mLabDaySix;
	private TextView mLabDaySeven;
	private TextView mLabNumDayOne;
	private TextView mLabNumDayTwo;
	private TextView mLabNumDayThree;
	private TextView mLabNumDayFour;
	private TextView mLabNumDayFive;
	private TextView mLabNumDaySix;
	private TextView mLabNumDaySeven;
	
	private ListView mListView;
	private ScheduleListAdapter mListAdapter;
	/**
	 * Null until the first valid reply.
	 */
	private List<Schedule> mListSchedule;
	
	private Service mService;
	private Resource mResource;
	/**
	 * mDate is the readable weekday, day and month passed on with the turn; mDateJSON is the
	 * year-month-day form sent in the request and also passed on.
	 */
	private String mDate;
	private String mDateJSON;
	/**
	 * The day number label drawn as selected; initViews sets it to the first label.
	 */
	private View mViewSelected;
	/**
	 * Seven dates, index 0 today and index 6 six days later, in the same order as the day labels.
	 */
	private ArrayList<Date> mDates;
	
	/**
	 * The location name is only read back in onItemClick to pass on to the next screen.
	 */
	public static SearchTurnContinueFragment newInstance(Service service,Resource resource, String locationName)
	{
		SearchTurnContinueFragment f = new SearchTurnContinueFragment();
		
		Bundle args = new Bundle();
		args.putString(AppConstants.KEY_LOCATION_NAME, locationName);
	    args.putParcelable(AppConstants.KEY_RESOURCE, resource);
	    args.putParcelable(AppConstants.KEY_SERVICE, service);
	    
	    f.setArguments(args);
	    
	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Service and resource come from newInstance and are needed by every turns request.
		if(getArguments() != null)
		{
			mService = getArguments().getParcelable(AppConstants.KEY_SERVICE);
			mResource = getArguments().getParcelable(AppConstants.KEY_RESOURCE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(
                R.layout.fragment_search_turn_continue, container, false);
		
		mLoadingDataLayout = (LoadingDataLayout) rootView.findViewById(R.id.loading_data_layout);
		
		mLabDayOne = (TextView) rootView.findViewById(R.id.lab_day_one);
		mLabDayTwo = (TextView) rootView.findViewById(R.id.lab_day_two);
		mLabDayThree = (TextView) rootView.findViewById(R.id.lab_day_three);
		mLabDayFour = (TextView) rootView.findViewById(R.id.lab_day_four);
		mLabDayFive = (TextView) rootView.findViewById(R.id.lab_day_five);
		mLabDaySix = (TextView) rootView.findViewById(R.id.lab_day_six);
		mLabDaySeven = (TextView) rootView.findViewById(R.id.lab_day_seven);
		
		mLabNumDayOne = (TextView) rootView.findViewById(R.id.lab_num_day_one);
		mLabNumDayTwo = (TextView) rootView.findViewById(R.id.lab_num_day_two);
		mLabNumDayThree = (TextView) rootView.findViewById(R.id.lab_num_day_three);
		mLabNumDayFour = (TextView) rootView.findViewById(R.id.lab_num_day_four);
		mLabNumDayFive = (TextView) rootView.findViewById(R.id.lab_num_day_five);
		mLabNumDaySix = (TextView) rootView.findViewById(R.id.lab_num_day_six);
		mLabNumDaySeven = (TextView) rootView.findViewById(R.id.lab_num_day_seven);
		
		mLabDateSelected = (TextView) rootView.findViewById(R.id.lab_date_selected);
		
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		
		mLabNumDayOne.setOnClickListener(this);
		mLabNumDayTwo.setOnClickListener(this);
		mLabNumDayThree.setOnClickListener(this);
		mLabNumDayFour.setOnClickListener(this);
		mLabNumDayFive.setOnClickListener(this);
		mLabNumDaySix.setOnClickListener(this);
		mLabNumDaySeven.setOnClickListener(this);
		
		// The loading view stays up until one of the bus handlers sees the turns reply or its
		// failure.
		mLoadingDataLayout.showLoading();
		
		// Runs after every view is found, because it writes their texts and sends the first
		// request.
		initViews();
		
		return rootView;
	}
	
	private void RegisterInBus()
	{
		if(!isRegisteredInOttoBus)
		{
			TusalonApplication.getEventBus().register(this);
			isRegisteredInOttoBus = true;
		}
	}

	private void UnregisterInBus()
	{
		if(isRegisteredInOttoBus)
		{
			TusalonApplication.getEventBus().unregister(this);
			isRegisteredInOttoBus = false;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registration is tied to onStart and onStop, so replies that arrive while the fragment is
		// stopped do not reach it.
		RegisterInBus();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		UnregisterInBus();
	}
	 
    @Subscribe
    public void onEventMainThread(WebEvent.OnSuccessFullResponse ev)
    {
		// The bus is shared, so events for other request types are ignored here.
		if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_POSSIBLE_TURNS))
		{
	    	// The cast relies on the request type checked above.
	    	ScheduleResponse response = (ScheduleResponse) ev.getBaseResponse();
	    	// The list is stored and the adapter rebuilt only for a valid response, so onItemClick
	    	// indexes the list that is shown.
	    	if (response.isValid()) {
	    		mListSchedule = response.getSchedules();
	    		requestData();
			} else {
				// An invalid reply leaves no adapter set, since getPossibleTurns cleared it and
				// the first load never had one.
				mLoadingDataLayout.showContentView();
			}
		}
    }
	
	@Subscribe
	public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev)
	{
		if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_POSSIBLE_TURNS))
		{
			// A failed request only hides the loading view. The list was emptied when the day was
			// picked, so no turn of another day can be tapped.
			mLoadingDataLayout.showContentView();
		}
	}
	
    @Subscribe
    public void onEventMainThread(WebEvent.OnErrorResponse ev)
    {
		if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_POSSIBLE_TURNS))
		{
			mLoadingDataLayout.showContentView();
		}
	}
	
	private void initViews()
	{
		// Starts at the current time in the default time zone.
		Calendar c = new GregorianCalendar();
		
		mSdfDateSelect = new SimpleDateFormat("EEEE dd 'de' MMMM yyyy");
		mSdfExtra = new SimpleDateFormat("EEEE dd 'de' MMMM");
		mDates = new ArrayList<Date>();
		
		// Today followed by the next six days
		for(int i = 0; i <= 6; i++)
		{
			if(i == 0)
			{
				// Adding zero keeps today for index 0; each later pass adds one day, so if today
				// is a Friday, index 6 is the next Thursday.
				c.add(Calendar.DATE, 0);
			}
			else
			{
				c.add(Calendar.DATE, 1);
			}
			// getTime returns a new Date on each pass, so the seven entries differ.
			mDates.add(c.getTime());
		}
		
		// Day 0 is the initial selection, so both date strings and the header start on today.
		mDate = mSdfExtra.format(mDates.get(0));
		mLabDateSelected.setText(mSdfDateSelect.format(mDates.get(0)));
		
		mSdfShort = new SimpleDateFormat("E");
		mLabDayOne.setText(mSdfShort.format(mDates.get(0)));
		mLabDayTwo.setText(mSdfShort.format(mDates.get(1)));
		mLabDayThree.setText(mSdfShort.format(mDates.get(2)));
		mLabDayFour.setText(mSdfShort.format(mDates.get(3)));
		mLabDayFive.setText(mSdfShort.format(mDates.get(4)));
		mLabDaySix.setText(mSdfShort.format(mDates.get(5)));
		mLabDaySeven.setText(mSdfShort.format(mDates.get(6)));
		
		mSdfLabNum = new SimpleDateFormat("d");
		mLabNumDayOne.setText(mSdfLabNum.format(mDates.get(0)));
		mLabNumDayTwo.setText(mSdfLabNum.format(mDates.get(1)));
		mLabNumDayThree.setText(mSdfLabNum.format(mDates.get(2)));
		mLabNumDayFour.setText(mSdfLabNum.format(mDates.get(3)));
		mLabNumDayFive.setText(mSdfLabNum.format(mDates.get(4)));
		mLabNumDaySix.setText(mSdfLabNum.format(mDates.get(5)));
		mLabNumDaySeven.setText(mSdfLabNum.format(mDates.get(6)));
		
		mLabNumDayOne.setSelected(true);
		mViewSelected = mLabNumDayOne;
		
		mSdfJson = new SimpleDateFormat("yyyy'-'MM'-'dd");
		mDateJSON = mSdfJson.format(mDates.get(0));
		
		// First request, for today; the reply is handled by the bus subscribers above.
		TuSalonRestClientUsage.getInstance().getPossibleTurns(getActivity(), mService.getId(), mDateJSON, mResource.getId());
	}
	
	/**
	 * Makes no request: it shows the list stored from the last valid reply and hides the loading
	 * view.
	 */
	private void requestData()
	{
		mListAdapter = new ScheduleListAdapter(mListSchedule, getActivity());
		mListView.setAdapter(mListAdapter);
		
		mLoadingDataLayout.showContentView();
	}

	@Override
	public void onClick(View view) {
		
		// Unselects the previous day label before marking the tapped one, so one label at a time
		// shows as selected.
		if(mViewSelected == null)
		{
			mViewSelected = view;
			mViewSelected.setSelected(true);
		}
		else
		{
			mViewSelected.setSelected(false);
			mViewSelected = view;
			mViewSelected.setSelected(true);
		}
		
		// Maps each day number label to its index into mDates, from 0 to 6.
		switch (view.getId()) {
		case R.id.lab_num_day_one:
			getPossibleTurns(0);
			break;
		case R.id.lab_num_day_two:
			getPossibleTurns(1);
			break;
		case R.id.lab_num_day_three:
			getPossibleTurns(2);
			break;
		case R.id.lab_num_day_four:
			getPossibleTurns(3);
			break;
		case R.id.lab_num_day_five:
			getPossibleTurns(4);
			break;
		case R.id.lab_num_day_six:
			getPossibleTurns(5);
			break;
		case R.id.lab_num_day_seven:
			getPossibleTurns(6);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		mLoadingDataLayout.showLoading();
		
		// The position indexes mListSchedule, which is the list the current adapter was built
		// from.
		Schedule schedule = mListSchedule.get(position);
	
		if(schedule.getAvailable())
		{
			// Read from the arguments here because the location name is not kept in a field.
			String locationName = getArguments().getString(AppConstants.KEY_LOCATION_NAME);
			
			Bundle extras = new Bundle();
			extras.putParcelable(AppConstants.KEY_SCHEDULE,schedule);
			extras.putParcelable(AppConstants.KEY_RESOURCE,mResource);
			extras.putParcelable(AppConstants.KEY_SERVICE,mService);
			
			extras.putString(AppConstants.KEY_DATE, mDate);
			extras.putString(AppConstants.KEY_DATE_JSON, mDateJSON);
			extras.putString(AppConstants.KEY_LOCATION_NAME, locationName);
			
			mLoadingDataLayout.showContentView();
			
			// The extras carry the turn, resource, service, both date strings and the location
			// name.
			IntentHelper.goToConfirmReservationActivity(getActivity(), extras);
		}
		else
		{
			mLoadingDataLayout.showContentView();
			// An unavailable turn only shows a message and the user stays on this screen.
			Toast.makeText(getActivity(), "Este Horario no esta disponible", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Expects a position from 0 to 6. Both date strings are updated before the request, so a later
	 * item click passes on the day whose turns were asked for last. The previous day's turns are
	 * taken off the list until that day's reply arrives.
	 */
	private void getPossibleTurns(int position)
	{
		mLoadingDataLayout.showLoading();
		mListView.setAdapter(null);
		
		mDate = mSdfExtra.format(mDates.get(position));
		mDateJSON = mSdfJson.format(mDates.get(position));
		
		// The header shows the full weekday, day, month and year of the picked day.
		mLabDateSelected.setText(mSdfDateSelect.format(mDates.get(position)));
	    TuSalonRestClientUsage.getInstance().getPossibleTurns(getActivity(), mService.getId(), mDateJSON, mResource.getId());
	}
}
