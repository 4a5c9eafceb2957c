/*
 * Sends login and logout requests to a web service off the main thread and hands the raw reply
 * text to a caller's listener. It also checks email format and reads menu items from the local
 * users store. Each request method builds a fresh RestClient with its form parameters and stores
 * it and the listener in fields. It then starts a BackgroundTask, which copies both fields when
 * constructed, so a later call replaces the fields without changing a task already made. One
 * shared instance is kept in a static field.
 */
package com.tortator.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tortator.listener.ResultListener;
import com.tortator.model.MenuEntity;
import com.tortator.utils.Constants;
import com.tortator.webservice.RestClient;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsersManager {

	public static UsersManager mUsersManager = null;
	private ResultListener mResultListener;
	private RestClient mRestClient;
	private UsersDatabaseManager mUsersDatabaseManager;
	/**
	 * Only the Context of the first call is used; later calls return the same instance whatever
	 * context they pass.
	 */
	public static UsersManager getInstance(Context mContext) {
		if (mUsersManager == null) {
			mUsersManager = new UsersManager(mContext);
		}

		return mUsersManager;
	}

	public UsersManager(Context context) {
		mUsersDatabaseManager = UsersDatabaseManager.getInstance(context);
	}

	/**
	 * The client and listener must be stored before the task is built, because the task's field
	 * initializers read them at construction.
	 */
	public void onUserLogin(String userName, String password, ResultListener result_listner) {
		mRestClient = new RestClient("https://www.docscenter.example/api/v1.1/login");
		mRestClient.AddParam("username", userName);
		mRestClient.AddParam("password", password);
		mRestClient.AddParam("application", "Example Docs Portal");
		mResultListener = result_listner;
		new BackgroundTask(Constants.LOGIN_RESPONSE, "https://www.docscenter.example/api/v1.1/login").execute();
	}

	public void onUserLogout(ResultListener result_listner) {
		mRestClient = new RestClient("https://www.docscenter.example/api/v1.1/logout");
		mRestClient.AddParam("application", "Example Docs Portal");
		mResultListener = result_listner;
		new BackgroundTask(Constants.LOGOUT_RESPONSE, "https://www.docscenter.example/api/v1.1/logout").execute();
	}

	public class BackgroundTask extends AsyncTask<Void, Void, String> {
		int result_code;
		String url;
		// Each task keeps the client and listener of the call that made it.
		RestClient mRestClient = UsersManager.this.mRestClient;
		ResultListener mResultListener = UsersManager.this.mResultListener;

		public BackgroundTask(int result_code, String url) {
			this.result_code = result_code;
			this.url = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				// Any exception leaves response null, which onPostExecute reports as a null result
				// with the same code.
				response = mRestClient.executeRequest(url);
			}

			catch (Exception ex) {
				ex.printStackTrace();

			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			Log.v("response", "response " + response);
			// Both branches pass the reply string unparsed; a reply whose code is neither login
			// nor logout gets no callback.
			if (response != null) {
					if (result_code == Constants.LOGIN_RESPONSE) {
						mResultListener.onResponse(response, result_code);
					}
					if (result_code == Constants.LOGOUT_RESPONSE) {
						mResultListener.onResponse(response, result_code);
					}
			} else {
				mResultListener.onResponse(null, result_code);
			}
		}

	}

	public boolean emailValidator(String email) {

		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();

	}
	
	public ArrayList<MenuEntity> getUserMenuItems() {
		return mUsersDatabaseManager.getUserMenuItems();
	}
}
