/*
 * Lets a logged-in user change the stored email and full name and set a new password, then sends
 * the change to the server and copies it into local storage. The form is prefilled from
 * SharedPreferences when the view is built. The update button checks the input and calls the REST
 * client, whose reply arrives later as a bus event. The handlers act only on replies to
 * POST_UPDATE, and a valid reply saves the new user, clears the password boxes and posts a
 * session-change event.
 */
package com.rentavio.tusalon.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.application.TusalonApplication;
import com.rentavio.tusalon.domain.User;
import com.rentavio.tusalon.events.Event;
import com.rentavio.tusalon.events.WebEvent;
import com.rentavio.tusalon.net.TuSalonRestClientUsage;
import com.rentavio.tusalon.net.responses.UpdateResponse;
import com.rentavio.tusalon.ui.views.LoadingDataLayout;
import com.rentavio.tusalon.util.SharedPreferencesHelper;
import com.squareup.otto.Subscribe;

public class ConfigurationFragment extends Fragment implements View.OnClickListener {

	private LoadingDataLayout mLoadingDataLayout;
	private EditText mTxtEmail;
	private EditText mTxtName;
	private EditText mTxtPassword;
	private EditText mTxtPasswordConfirm;
	private Button mBtnUpdate;

	/**
	 * update() captures these values when the button is clicked, and the success handler builds
	 * the saved User from them instead of reading the views again, so what is stored matches what
	 * was sent even if the fields change before the reply.
	 */
	private String mToken;
	private String mEmail;
	private String mFullName;
	private String mPassword;
	private String mPasswordConfirm;
	private int mUserId;

	/**
	 * To check if the fragment has register in the otto bus or not.
	 */
	private boolean isRegisteredInOttoBus = false;

	public static ConfigurationFragment newInstance() {
		ConfigurationFragment f = new ConfigurationFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Inflate the root's view
		View rootView = inflater.inflate(R.layout.fragment_configuration,
				container, false);
		mLoadingDataLayout = (LoadingDataLayout) rootView
				.findViewById(R.id.loading_data_layout);

		mTxtEmail = (EditText) rootView.findViewById(R.id.txt_email);
		mTxtName = (EditText) rootView.findViewById(R.id.txt_name);
		mTxtPassword = (EditText) rootView.findViewById(R.id.txt_password);
		mTxtPasswordConfirm = (EditText) rootView
				.findViewById(R.id.txt_password_confirm);

		mBtnUpdate = (Button) rootView.findViewById(R.id.btn_update);
		mBtnUpdate.setOnClickListener(this);

		initViews();
		return rootView;
	}

	/**
	 * The flag keeps registration paired: a repeated onStart does not register twice, and
	 * UnregisterInBus only unregisters an object that is actually registered.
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

	/**
	 * The fragment listens on the bus only between onStart and onStop, so a reply that arrives
	 * while it is stopped is not delivered to it.
	 */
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
	 * Otto chooses among the three handlers by parameter type, not by method name, and each reply
	 * on the shared bus reaches every subscriber, so each handler first checks the request type.
	 */
	@Subscribe
	public void onEventMainThread(WebEvent.OnSuccessFullResponse ev) {
		if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_UPDATE)) {
			UpdateResponse response = (UpdateResponse) ev.getBaseResponse();
			mLoadingDataLayout.showContentView();
			if (response.isValid()) {
				// The stored password is the confirmation value, which update() has already
				// checked is equal to the first password field.
				User user = new User(mUserId, mToken, mEmail, mFullName,
						mPasswordConfirm);
				SharedPreferencesHelper.saveUser(getActivity(), user, SharedPreferencesHelper.NORMAL_LOGIN);
				mTxtPassword.setText("");
				mTxtPasswordConfirm.setText("");
				Toast.makeText(getActivity(),
						getString(R.string.msg_updated_user), Toast.LENGTH_SHORT)
						.show();
				// This is posted only after saveUser, and Otto dispatches synchronously, so the
				// preferences are already updated when subscribers run.
				Event.SessionStateChanged event = new Event.SessionStateChanged(false);
				TusalonApplication.getEventBus().post(event);
			}
		}
	}

	@Subscribe
	public void onEventMainThread(WebEvent.OnUnsuccessFullResponse ev) {
		if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_UPDATE)) {
			mLoadingDataLayout.showContentView();
		}
	}

	@Subscribe
	public void onEventMainThread(WebEvent.OnErrorResponse ev) {
		if (ev.getRequestType().equals(TuSalonRestClientUsage.POST_UPDATE)) {
			mLoadingDataLayout.showContentView();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_update:
			update();
			break;
		default:
			break;
		}
	}

	private void update() {
		mEmail = mTxtEmail.getText().toString();
		mFullName = mTxtName.getText().toString();
		mPassword = mTxtPassword.getText().toString();
		mPasswordConfirm = mTxtPasswordConfirm.getText().toString();
		mToken = SharedPreferencesHelper.loadString(SharedPreferencesHelper.PARAM_TOKEN);
		mUserId = SharedPreferencesHelper.loadInt(SharedPreferencesHelper.PARAM_USERID);

		// All four fields must be non-empty and the two passwords must match. For example, "abc"
		// and "abd" fail and show the same empty-field message as a blank field, and no request is
		// sent.
		if (!mEmail.isEmpty()
				&& !mFullName.isEmpty()
				&& !mPassword.isEmpty()
				&& !mPasswordConfirm.isEmpty()
				&& (mPasswordConfirm.equals(mPassword))
		) {
			TuSalonRestClientUsage.getInstance().updateUser(getActivity(),
					mEmail, mPasswordConfirm, mFullName, mToken);
		} else {
			Toast.makeText(getActivity(), getString(R.string.error_msg_empty_field_update), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Initialize the views depending of the login user.
	 */
	private void initViews() {
		// Only email and name are prefilled; the password boxes start empty, so an update always
		// needs a password typed twice.
		mTxtEmail.setText(SharedPreferencesHelper.loadString(SharedPreferencesHelper.KEY_EMAIL));
		mTxtName.setText(SharedPreferencesHelper.loadString(SharedPreferencesHelper.KEY_FULL_NAME));
	}

}
