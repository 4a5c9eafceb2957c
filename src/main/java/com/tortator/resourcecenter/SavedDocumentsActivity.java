/*
 * Hosts SavedDocumentsFragment in the frame container under a header with a back image that closes
 * the activity. On tablets it sets the shared tablet flag and locks landscape before the fragment
 * is added.
 */
package com.tortator.resourcecenter;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;

import com.tortator.fragment.SavedDocumentsFragment;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;

public class SavedDocumentsActivity extends ActionBarActivity {
	

	private SavedDocumentsFragment mSavedDocumentsFragment;
	private ImageView mImgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saved_documents);
		
		if (Utility.isTablet(this)) {
			Constants.IS_TABLET = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Utility.onConfigurationChanged(this, getResources().getConfiguration());
		}
		
		mImgBack = (ImageView)findViewById(R.id.img_back);
		mImgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		// A recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			mSavedDocumentsFragment = new SavedDocumentsFragment();
			addFirstFragment(mSavedDocumentsFragment);
		}
		
	}
	
	/**
	 * Uses add rather than replace, so it expects an empty container; the commit is queued and
	 * runs on the main thread after this returns.
	 */
	public void addFirstFragment(Fragment fragment) {
		FragmentManager mFragmentManager;
		FragmentTransaction mFragmentTransaction;
		mFragmentManager = getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.setBreadCrumbTitle("Products");
		mFragmentTransaction.add(R.id.frame_container, fragment);
		mFragmentTransaction.commit();
	}

}
