package com.brinonex.drivercustomer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.brinonex.drivercustomer.R;
import com.brinonex.manager.SettingManager;

public class TutorialFragment extends Fragment {

	public static final String ARG_RESOURCE_ID = "tutorialResourceId";
	public static final String ARG_SHOW_WELCOME = "showWelcomeToUseButton";
	
	private int mTutorialImageResourceId;
	private boolean showWelcomeToUseButton = false;
	
	/**
	 * The values go into the arguments Bundle rather than fields, so they survive when the system
	 * recreates the fragment through its empty constructor.
	 */
	public static TutorialFragment create(int tutorialResourceId, boolean showWelcomeToUseButton) {
		TutorialFragment fragment = new TutorialFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_RESOURCE_ID, tutorialResourceId);
		args.putBoolean(ARG_SHOW_WELCOME, showWelcomeToUseButton);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is null if the fragment was built without create(), and that would throw
		// here.
		mTutorialImageResourceId = getArguments().getInt(ARG_RESOURCE_ID);
		showWelcomeToUseButton = getArguments().getBoolean(ARG_SHOW_WELCOME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the tutorial page layout.
		ViewGroup rootView = (ViewGroup) inflater
				.inflate(R.layout.tutorial_page_fragment, container, false);

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This runs after onCreateView, so getView() already holds the inflated page layout.
		ImageView tutorialImageView = (ImageView)getView().findViewById(R.id.tutorialImageView);
		tutorialImageView.setImageResource(mTutorialImageResourceId);
		
		//Show button only when requested for this page
		Button showWelcomeToUseButton = (Button)getView().findViewById(R.id.welcomeToUseButton);
		// The listener is set on every page. An INVISIBLE button receives no taps, so only a page
		// created with the flag can finish the tutorial.
		showWelcomeToUseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//save the tutorial status such that we don't need to show the tutorial next time
				SettingManager.getInstance().saveTutorialStatus(SettingManager.TUTORIAL_STATUS_READED);

				//close the tutorial
				getActivity().finish();
			}
		});
		
		if (this.showWelcomeToUseButton) {
			//Show welcome to use button
			showWelcomeToUseButton.setVisibility(View.VISIBLE);
		} else {
			/*
			 * Hide welcome to use button but it still takes the space as visible
			 * otherwise, the middle image will be resized automatically
			 */
			showWelcomeToUseButton.setVisibility(View.INVISIBLE);		
		}
		
	}
}
