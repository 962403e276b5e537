/*
 * Dialog that offers two actions on a favorite location, viewing its detail or deleting it, with
 * the location name as its label. Callers set the name and listener through the setters before the
 * dialog is created, because onCreateDialog copies the name into the label only once. Button
 * clicks are forwarded to the listener along with this dialog.
 */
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

/**
 * Dialog fragment that shows a dialog for the user that click an item of the favorite locations list.
 */
public class DialogOptionFavoriteFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * The callback interface for when the user click some option in the dialog with the user.
	 */
	public interface FavoriteDialogListener {
	    public void onViewDetailClick(DialogFragment dialog);
	    public void onDeleteFavoriteClick(DialogFragment dialog); 
	}
	
	/**
	 * These are plain fields, not arguments or saved state, so a dialog recreated by the framework
	 * starts with both null: the label is empty and clicks do nothing.
	 */
	private FavoriteDialogListener mListener;
	private String mLocationName;
	
	private Button mBtnDeleteFav;
	private Button mBtnSeeLocation;
	private TextView mLabLocationName;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_option_favorite, null);
		mBtnDeleteFav = (Button) rootView.findViewById(R.id.btn_delete_fav);
		mBtnSeeLocation = (Button) rootView.findViewById(R.id.btn_see_location);
		mLabLocationName = (TextView) rootView.findViewById(R.id.lab_location_name);
		mLabLocationName.setText(mLocationName);
		
		mBtnDeleteFav.setOnClickListener(this);
		mBtnSeeLocation.setOnClickListener(this);
		
		builder.setView(rootView);
		Dialog dialog = builder.create();
		// Removes the title bar; this must be requested before the dialog is shown.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_delete_fav:
			// With no listener the click does nothing, and nothing here dismisses the dialog in
			// either case.
			if (mListener!=null) {
				mListener.onDeleteFavoriteClick(this);
			}
			break;
		case R.id.btn_see_location:
			if (mListener!=null) {
				mListener.onViewDetailClick(this);
			}
			break;

		default:
			break;
		}
	}
	
	public void setLocationName(String locationName){
		mLocationName=locationName;
	}

	public void setListener(FavoriteDialogListener listener){
		mListener=listener;
	}
	
}
