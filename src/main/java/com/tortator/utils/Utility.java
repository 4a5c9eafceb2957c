package com.tortator.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tortator.resourcecenter.LoginActivity;
import com.tortator.resourcecenter.R;

/**
 * Helpers shared by the screens: network and screen-size checks, toasts, dialogs and the return to
 * the login screen when the session has expired.
 */
public class Utility {

	/**
	 * The one progress dialog; showProgressDialog replaces it and hideProgressDialog dismisses it.
	 */
	private static ProgressDialog mProgressDialog;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Large and extra-large screens count as tablets.
	 */
	public static boolean isTablet(Context context) {
		return isTablet(context.getResources().getConfiguration());
	}

	private static boolean isTablet(Configuration configuration) {
		return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Keeps Constants.IS_TABLET in step with the screen of the given configuration.
	 */
	public static void onConfigurationChanged(Context context, Configuration configuration) {
		Constants.IS_TABLET = isTablet(configuration);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context context, String message, boolean cancelable) {
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	public static void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	public static void showNetworkAlertDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.alert).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	public static void showNoAppAlertDialog(Context context) {
		showNetworkAlertDialog(context, "No application on this device can open this document.");
	}

	/**
	 * Sends the user back to the login screen, which replaces every screen of the app in a new task.
	 */
	public static void onSessionExpire(Context context) {
		hideProgressDialog();
		Constants.isLoggedout = true;
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
