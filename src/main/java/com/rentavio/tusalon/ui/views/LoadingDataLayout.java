package com.rentavio.tusalon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavio.tusalon.R;

/**
 * Displays the layout when user is waiting to load some information 
 * from the server.
 *
 */
public class LoadingDataLayout extends LinearLayout {

	private TextView mLabMessage;
	private Button mBtnAction;
	private ProgressBar mProgressBar;

	public LoadingDataLayout(Context context) {
		super(context, null);
		initView();
	}

	public LoadingDataLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Inflates the layout into this view and starts hidden. Callers must call showLoading or
	 * showMessage before anything shows.
	 */
	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.loading_data_layout, this, true);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		// Gets the view forms.
		mProgressBar = (ProgressBar) findViewById(R.id.loading);
		mLabMessage = (TextView) findViewById(R.id.lab_label);
		mBtnAction = (Button) findViewById(R.id.btn_action);
		// Initial state
		this.setVisibility(View.GONE);
	}

	/**
	 * Shows the view with the data presentation form.
	 */
	public void showContentView() {
		// Only hides the whole layout. The children keep their state until the next show call
		// resets it.
		this.setVisibility(View.GONE);
	}

	/**
	 * Displays the message and not the progress bar.
	 */
	public void showMessage() {
		// Sets the layout itself visible first, so this works straight from the initial GONE
		// state.
		this.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mLabMessage.setVisibility(View.VISIBLE);
		mBtnAction.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the progress bar and not the message.
	 */
	public void showLoading() {
		// Mirror of showMessage: each child is set explicitly, whatever state came before.
		this.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mLabMessage.setVisibility(View.GONE);
		mBtnAction.setVisibility(View.GONE);
	}

	public TextView getLabMessage() {
		return mLabMessage;
	}

	public Button getBtnAction() {
		return mBtnAction;
	}
}
