package com.rentavio.tusalon.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rentavio.tusalon.R;
import com.rentavio.tusalon.util.AppConstants;

/**
 * Dialog fragment that asks the user if he really wants to delete a turn.
 */
public class DialogDeleteTurnFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * The callback interface for when the user click some option in the dialog with the user.
	 */
	public interface DeleteDialogListener {
	    public void onYesClick(DialogFragment dialog);
	    public void onNoClick(DialogFragment dialog); 
	}
	
	/**
	 * Listener and name are held in fields, not arguments. setLocationName must be called before
	 * the dialog is created, since the label is built in onCreateDialog. When the dialog is
	 * recreated (rotation), the name comes back from the saved state and the listener is the
	 * target fragment.
	 */
	private DeleteDialogListener mListener;
	private String mLocationName;
	
	private Button mBtnYes;
	private Button mBtnNo;
	private TextView mLabLocationName;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mLocationName = savedInstanceState.getString(AppConstants.KEY_LOCATION_NAME);
			mListener = (DeleteDialogListener) getTargetFragment();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null parent is passed because the AlertDialog supplies the container through setView.
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_turn, null);
		mBtnYes = (Button) rootView.findViewById(R.id.btn_yes);
		mBtnNo = (Button) rootView.findViewById(R.id.btn_no);
		mLabLocationName = (TextView) rootView.findViewById(R.id.lab_location_name);
		
		mBtnNo.setOnClickListener(this);
		mBtnYes.setOnClickListener(this);
		
		mLabLocationName.setText("su cita en "+mLocationName);
		
		builder.setView(rootView);
		Dialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(AppConstants.KEY_LOCATION_NAME, mLocationName);
	}

	public void setLocationName(String locationName){
		mLocationName=locationName;
	}

	public void setListener(DeleteDialogListener listener){
		mListener=listener;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_yes:
			// Without a listener the buttons do nothing. This class never dismisses the dialog, so
			// the listener must.
			if (mListener!=null) {
				mListener.onYesClick(this);
			}
			break;
		case R.id.btn_no:
			if (mListener!=null) {
				mListener.onNoClick(this);
			}
			break;

		default:
			break;
		}
	}

}
