package com.tortator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton class used to save basic required information in sharedPreferences.
 * 
 * 
 */

public class TortatorPrefrences {

	private Context mContext;
	private SharedPreferences mSharedPreferences;
	/**
	 * Set once by getInstance and never cleared, so later calls ignore their context argument.
	 */
	public static TortatorPrefrences mPreference;

	/**
	 * Constructor to get a sharedPreferences for giving context.
	 * 
	 * @param context
	 *            activity context from which this function is called
	 */
	public TortatorPrefrences(Context context) {
		mContext = context;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Function used to get a instance of class,if instance is not created it
	 * will create a new object and return.
	 * 
	 */
	public static TortatorPrefrences getInstance(Context context) {
		if (null == mPreference) {
			// Not synchronized; two threads calling at once could each build an instance, though
			// both use the same store.
			mPreference = new TortatorPrefrences(context);
		}
		return mPreference;
	}

	/**
	 * Function used to set the user name of logged-in user
	 * 
	 * @param userName
	 *            user name of user
	 */
	public void setUserName(String userName) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(Constants.USERNAME, userName);
		// commit writes synchronously and blocks the calling thread until the value is on disk.
		mEditor.commit();
	}

	/**
	 * Function used to get the user name of logged-in user
	 * 
	 * @return user name of logged-in user
	 */
	public String getUserName() {
		// Returns null when no user name has been saved.
		return mSharedPreferences.getString(Constants.USERNAME, null);
	}

	/**
	 * Function used to set the password of logged-in user
	 * 
	 * @param password
	 *            password of user
	 */
	public void setUserPassword(String password) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// The password is stored as given, under the PASSWORD key.
		mEditor.putString(Constants.PASSWORD, password);
		mEditor.commit();
	}

	/**
	 * Function used to get the password of logged-in user
	 * 
	 * @return password of logged-in user
	 */
	public String getUserPassword() {
		return mSharedPreferences.getString(Constants.PASSWORD, null);
	}

	/**
	 * Function used to save the value of remember me button check-box
	 * 
	 * @param flag
	 *            true if button is checked and false otherwise
	 */
	public void setRememberMe(boolean flag) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(Constants.REMEMBER_ME, flag);
		mEditor.commit();
	}

	/**
	 * Function used to get the details of remember check-box state (whether
	 * user checked it or not)
	 * 
	 * @return true if remember check box is checked and false otherwise
	 */
	public boolean getRememberMe() {
		// Defaults to false when never set.
		return mSharedPreferences.getBoolean(Constants.REMEMBER_ME, false);
	}

	/**
	 * Function used to save a boolean value whether the Document API call is
	 * successful or not
	 * 
	 * @param flag
	 *            Can be either true or false
	 */
	public void setDcoumentTypeApiCall(boolean flag) {
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(Constants.DOCUMENT_TYPE_API_CALL_STATUS, flag);
		mEditor.commit();
	}

	/**
	 * Function used to get the boolean value corresponding to passed string
	 * 
	 * @return boolean value
	 */
	public boolean getDcoumentTypeApiCall() {
		// Defaults to false until a successful call sets it.
		return mSharedPreferences.getBoolean(Constants.DOCUMENT_TYPE_API_CALL_STATUS, false);
	}
}
