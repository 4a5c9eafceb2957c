/*
 * Shows the app version for three seconds, then opens LoginActivity and finishes itself.
 */
package com.tortator.resourcecenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.tortator.utils.Utility;

public class SplashActivity extends Activity {

	private Handler mHandler;
	private TextView mtvAppVerion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Tablets get landscape before the layout inflates; unlike the other screens, this one
		// does not set Constants.IS_TABLET.
		if (Utility.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		setContentView(R.layout.activity_splash);

		mtvAppVerion = (TextView) findViewById(R.id.tvAppVerion);
		mtvAppVerion.setText("Version " + getResources().getString(R.string.app_version));

		// The Handler is created on the main thread, so validate runs there after 3000 ms.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				validate();
			}
		}, 3000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before the three seconds are up opens no login screen.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Finishing after starting the login screen keeps the splash off the back stack.
	 */
	private void validate() {
		Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
		SplashActivity.this.startActivity(mainIntent);
		SplashActivity.this.finish();
	}
}
