/*
 * Lets the user pick a service category with radio buttons, a service of that category and a
 * resource for it at the location given in the arguments, then opens the next search screen with
 * the service and resource. Checking a category requests its services; a valid reply fills the
 * services spinner and selects its first row, and each service selection requests that service's
 * resources, which fill the person spinner. Replies arrive over the event bus only between onStart
 * and onStop, and each reply or failure hides the loading view. Service lists are kept per
 * category once loaded, while the resources list holds only the last selected service's resources.
 */
package com.rentavio.tusalon.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.Resource;
import com.rentavio.tusalon.domain.Service;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.ResourceResponse;
import com.rentavio.tusalon.net.responses.ServiceResponse;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.AppConstants;
import com.rentavio.tusalon.util.IntentHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class SearchTurnFragment extends Fragment	implements	View.OnClickListener,
															RadioGroup.OnCheckedChangeListener,
															AdapterView.OnItemSelectedListener
{
	//Types of categories for services
	private static final String CATEGORY_MAN = "men";
	/**
	 * These values are sent with each category request and compared with the category named in the
	 * reply.
	 */
	private static final String CATEGORY_WOMAN = "women";
	private static final String CATEGORY_CHILDREN = "children";
	
	/**
	 * Keeps register and unregister paired, so each bus call is made once per start and stop.
	 */
	private boolean isRegisteredInOttoBus = false;
	
	private Spinner mSpinService;
	private Spinner mSpinPerson;
	private Button mBtnContinue;
	private RadioGroup mRadioGrpCategory;
	private RadioButton mRadioMan;
	private RadioButton mRadioWoman;
	private RadioButton mRadioChild;
	private LoadingDataLayout mLoadingDataLayout;
	
	/**
	 * Each list is filled from the first valid reply for its category and reused afterwards;
	 * spinner positions index into the list of the checked category.
	 */
	private ArrayList<Service> mListManServices;
	private ArrayList<Service> mListWomanServices;
	private ArrayList<Service> mListChildrenServices;
	/**
	 * Replaced by each valid resources reply; spinner positions in the person spinner index into
	 * it.
	 */
	private ArrayList<Resource> mListResources;
	
	private Service mService;
	private Resource mResource;
	
	private int locationId;
	
	public static SearchTurnFragment newInstance(int locationId, String locationName)
	{
		SearchTurnFragment f = new SearchTurnFragment();
		
		Bundle args = new Bundle();
		args.putString(AppConstants.KEY_LOCATION_NAME, locationName);
		args.putInt(AppConstants.KEY_LOCATION, locationId);
		
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_search_turn,
                container, false);
		
		mSpinService = (Spinner) rootView.findViewById(R.id.spin_who_service);
		mSpinPerson = (Spinner) rootView.findViewById(R.id.spin_person);
		mBtnContinue = (Button) rootView.findViewById(R.id.btn_continue);
		mRadioGrpCategory = (RadioGroup) rootView.findViewById(R.id.radio_grp_category);
		mRadioMan = (RadioButton) rootView.findViewById(R.id.radio_man);
		mRadioWoman = (RadioButton) rootView.findViewById(R.id.radio_woman);
		mRadioChild = (RadioButton) rootView.findViewById(R.id.radio_child);
		mLoadingDataLayout = (LoadingDataLayout) rootView.findViewById(R.id.loading_data_layout);
		// Sent with every category request made from this fragment.
		locationId = getArguments().getInt(AppConstants.KEY_LOCATION);
		
		mBtnContinue.setOnClickListener(this);
		
		// The listener is set before the check, so a check that changes the selection runs through
		// onCheckedChanged.
		mRadioGrpCategory.setOnCheckedChangeListener(this);
		mRadioGrpCategory.check(R.id.radio_woman);
		
		mLoadingDataLayout.showLoading();
		// Shows loading and requests the women's services, matching the radio button checked
		// above.
		TuSalonRestClientUsage.getInstance().getServiceCategory(getActivity(), locationId, CATEGORY_WOMAN);
		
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
		// The response is matched to the radio button checked now, and is skipped when it was
		// requested for another category.
		if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_CATEGORY))
		{
	    	ServiceResponse response = (ServiceResponse) ev.getBaseResponse();
	    	ArrayList<String> categoryNames = new ArrayList<String>();
	    	// Falls back to children when neither man nor woman is checked.
	    	String checkedCategory = mRadioMan.isChecked() ? CATEGORY_MAN
	    			: mRadioWoman.isChecked() ? CATEGORY_WOMAN : CATEGORY_CHILDREN;
	    	
	    	if (response.isValid() && checkedCategory.equals(response.getCategory())) {
	    		
	    		if(mRadioMan.isChecked())
				{
	    			// Only the first valid reply for a category is stored; later replies for it
	    			// reuse that list.
	    			if(mListManServices == null)
	    			{
	    				mListManServices = response.getServices(); 
	    			}
	    			
	    			for(int i = 0; i < mListManServices.size(); i++)
	    			{
	    				categoryNames.add(mListManServices.get(i).getName());
	    			}
				}
				else if (mRadioWoman.isChecked())
				{
					if(mListWomanServices == null)
					{
						mListWomanServices = response.getServices();
					}
					
					for(int i = 0; i < mListWomanServices.size(); i++)
					{
						categoryNames.add(mListWomanServices.get(i).getName());
					}
				}
				
				else if (mRadioChild.isChecked())
				{
					if(mListChildrenServices == null)
					{
						mListChildrenServices = response.getServices();
					}
					
					for(int i = 0; i < mListChildrenServices.size(); i++)
					{
						categoryNames.add(mListChildrenServices.get(i).getName());
					}
				}
				
				// Names are added in list order, so a spinner position is also an index into the
				// category's list.
				ArrayAdapter<String> spinServiceAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_list_spiner_turn, categoryNames);
				spinServiceAdapter.setDropDownViewResource(R.layout.item_list_dropdown_white);
				
				mSpinService.setAdapter(spinServiceAdapter);
				// The listener is set first, so this selection asks for the first service's
				// resources whichever category's reply comes first.
				mSpinService.setOnItemSelectedListener(this);
				mSpinService.setSelection(0, true);
	    	}
	    	// With no service to select, no resources request follows to hide the loading view.
	    	if (categoryNames.isEmpty()) {
	    		mLoadingDataLayout.showContentView();
	    	}
		}
		else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_RESOURCE))
		{
			ResourceResponse response = (ResourceResponse) ev.getBaseResponse();
			ArrayList<String> resources = new ArrayList<String>();
			
			// An invalid reply leaves the person spinner empty, since onItemSelected cleared it.
			if (response.isValid()) {
				
				mListResources = response.getResources();
				
				for(int i = 0; i < mListResources.size(); i++)
				{
					resources.add(mListResources.get(i).getName());
				}
				
				// Built in list order, so the selected position in proccessContinue indexes
				// mListResources.
				ArrayAdapter<String> spinResourceAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_list_spiner_turn, resources);
				spinResourceAdapter.setDropDownViewResource(R.layout.item_list_dropdown_white);
				
				mSpinPerson.setAdapter(spinResourceAdapter);
				mLoadingDataLayout.showContentView();
			}
			else
			{
				mLoadingDataLayout.showContentView();
			}
		}
	}
	
	@Subscribe
	public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev)
	{
		// A failed request only hides the loading view. The services spinner keeps its previous
		// contents; the person spinner was emptied when the service was selected.
		if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_CATEGORY))
		{
			mLoadingDataLayout.showContentView();
		}
		else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_RESOURCE))
		{
			mLoadingDataLayout.showContentView();
		}
    }
	
    @Subscribe
    public void onEventMainThread(WebEvent.OnErrorResponse ev)
    {
		// Error events hide the loading view the same way as failures.
		if(ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_CATEGORY))
		{
			mLoadingDataLayout.showContentView();
		}
		else if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_GET_SERVICE_RESOURCE))
		{
			mLoadingDataLayout.showContentView();
		}
    }
	
	/**
	 * Opens the next screen with the service from the last selection and the resource picked in
	 * the person spinner.
	 */
	private void proccessContinue()
	{
		// Needs loaded resources and a selected row. With nothing selected the position is -1 and
		// there is nothing to continue with.
		if (mSpinPerson.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
			return;
		}
		// The position is valid only against the list the current person adapter was built from.
		mResource = mListResources.get(mSpinPerson.getSelectedItemPosition());
		
		// Read from the arguments because the location name is not kept in a field.
		String locationName = getArguments().getString(AppConstants.KEY_LOCATION_NAME);
		
		Bundle extras = new Bundle();
		extras.putString(AppConstants.KEY_LOCATION_NAME, locationName);
		extras.putParcelable(AppConstants.KEY_SERVICE,mService);
		extras.putParcelable(AppConstants.KEY_RESOURCE,mResource);
		
		IntentHelper.goToSearchTurnContinueActivity(getActivity(), extras);
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.btn_continue:
			proccessContinue();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Reads the group's checked id, which equals checkedId here; a cleared check gives -1 and
		// falls to default with no request.
		switch (mRadioGrpCategory.getCheckedRadioButtonId()) {
			case R.id.radio_man:
				mLoadingDataLayout.showLoading();
				TuSalonRestClientUsage.getInstance().getServiceCategory(getActivity(), locationId, CATEGORY_MAN);
				break;
			case R.id.radio_woman:
				mLoadingDataLayout.showLoading();
				TuSalonRestClientUsage.getInstance().getServiceCategory(getActivity(), locationId, CATEGORY_WOMAN);
				break;
			case R.id.radio_child:
				mLoadingDataLayout.showLoading();
				TuSalonRestClientUsage.getInstance().getServiceCategory(getActivity(), locationId, CATEGORY_CHILDREN);
				break;
	
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position,
			long id) {
		
		// The position indexes the stored list of the checked category, the same list the services
		// spinner was built from.
		if(mRadioChild.isChecked())
		{
			mService = mListChildrenServices.get(position);
		}
		else if (mRadioMan.isChecked())
		{
			mService = mListManServices.get(position);
		}
		else if (mRadioWoman.isChecked())
		{
			mService = mListWomanServices.get(position);
		}
		
		mLoadingDataLayout.showLoading();
	    // Every service selection fetches its resources again, and the previous service's resources
	    // are taken off. The loading view is hidden when the response or failure arrives.
	    mSpinPerson.setAdapter(null);
	    TuSalonRestClientUsage.getInstance().getServiceResource(getActivity(), mService.getId());
	}

	/**
	 * With nothing selected, mService keeps the last selected service.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
		
	}
}
