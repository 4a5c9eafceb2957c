/*
 * Fetches video playlists, and the videos of one playlist, from a web service in the background
 * and passes parsed results to a listener on the main thread. Each request method builds a
 * RestClient and stores it and the listener. It then creates a BackgroundTask that copies both at
 * construction and keeps it in mBackgroundTask, so cancelTask can stop the latest one.
 * onPostExecute reads the reply's "status": success yields a JSONArray of playlists or a
 * title-sorted list of VideoEntity, and failure calls Utility.onSessionExpire with the stored
 * Context. Unparsable JSON or no reply yields null.
 */
package com.tortator.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.tortator.listener.ResultListener;
import com.tortator.model.VideoEntity;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;
import com.tortator.webservice.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosManager {

	public static VideosManager mVideosManager;
	private ResultListener mResultListener;
	private RestClient mRestClient;
	private Context mContext;
	private BackgroundTask mBackgroundTask;

	/**
	 * Only the first Context is kept, and it is the one later handed to onSessionExpire.
	 */
	public static VideosManager getInstance(Context mContext) {
		if (mVideosManager == null) {
			mVideosManager = new VideosManager(mContext);
		}

		return mVideosManager;
	}

	public VideosManager(Context context) {
		mContext = context;
	}

	/**
	 * Only the task from the most recent request is held, so an earlier task still running cannot
	 * be cancelled here.
	 */
	public void cancelTask() {
		Log.v("doc manager", "cancelTask");
		if (mBackgroundTask != null) {
			mBackgroundTask.cancel(true);
		}
	}

	public void getVideosCategories(ResultListener result_listner) {
		mRestClient = new RestClient("https://www.docscenter.example/api/v1.1/videos");
		mRestClient.AddParam("application", "Example Docs Portal");
		mResultListener = result_listner;
		mBackgroundTask = new BackgroundTask(Constants.VIDEOS_RESPONSE, "https://www.docscenter.example/api/v1.1/videos");
		mBackgroundTask.execute();
	}

	/**
	 * The playlist value is appended unchanged after the playlist query key, and that full URL
	 * goes to both the client and the task.
	 */
	public void getVideosListinCategoryt(String playlist, ResultListener result_listner) {
		String url = "https://www.docscenter.example/api/v1.1/videos?playlist=" + playlist;
		mRestClient = new RestClient(url);
		mRestClient.AddParam("application", "Example Docs Portal");
		mResultListener = result_listner;
		mBackgroundTask = new BackgroundTask(Constants.VIDEOS_PLAYLIST_RESPONSE, url);
		mBackgroundTask.execute();
	}

	public class BackgroundTask extends AsyncTask<Void, Void, String> {
		int result_code;
		String url;
		// Each task keeps the client and listener of the call that made it.
		RestClient mRestClient = VideosManager.this.mRestClient;
		ResultListener mResultListener = VideosManager.this.mResultListener;

		public BackgroundTask(int result_code, String url) {
			this.result_code = result_code;
			this.url = url;
		}

		@Override
		protected String doInBackground(Void... params) {

			String response = null;

			try {
				// Any exception leaves response null, which reaches the listener as a null result.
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

			if (response != null) {
				Log.v("response", response);
				// The reply must hold a string "status" and, on success, a "playlists" array; a
				// missing key throws JSONException and the listener gets null.
				if (result_code == Constants.VIDEOS_RESPONSE) {
					if (isCancelled()) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(response);
						String status = jsonObject.getString("status");
						// A status that is neither success nor failure leaves the listener
						// uncalled.
						if (status.equals(Constants.STATUS_SUCCESS)) {
							JSONArray jsonArray = jsonObject.getJSONArray("playlists");
							Log.v("Video Manager", "" + jsonArray.toString());
							mResultListener.onResponse(jsonArray, result_code);
						} else if (status.equals(Constants.STATUS_FAILURE)) {
							Utility.onSessionExpire(mContext);
						}
					} catch (JSONException jsonException) {
						mResultListener.onResponse(null, result_code);
						jsonException.printStackTrace();
					}
				}
				if (result_code == Constants.VIDEOS_PLAYLIST_RESPONSE) {
					ArrayList<VideoEntity> videosEntity = new ArrayList<VideoEntity>();
					if (isCancelled()) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(response);
						String status = jsonObject.getString("status");
						if (status.equals(Constants.STATUS_SUCCESS)) {
							// "videos" is an object whose keys are dropped; each value is turned
							// back into text and mapped by Gson onto a VideoEntity.
							JSONObject videoObject = jsonObject.getJSONObject("videos");
							Gson gson = new Gson();
							Iterator<String> keys = videoObject.keys();
							VideoEntity videoEntity;
							while (keys.hasNext()) {
								String key = keys.next();
								videoEntity = gson.fromJson(videoObject.get(key).toString(), VideoEntity.class);
								videosEntity.add(videoEntity);
							}

							// Titles compare case-insensitively, so "apple", "Banana", "cherry"
							// come out in that order; every title must be non-null for the
							// compare.
							Collections.sort(videosEntity, new Comparator<VideoEntity>() {
								public int compare(VideoEntity s1, VideoEntity s2) {
									return s1.getTitle().compareToIgnoreCase(s2.getTitle());
								}
							});
							mResultListener.onResponse(videosEntity, result_code);
						} else if (status.equals(Constants.STATUS_FAILURE)) {
							Utility.onSessionExpire(mContext);
						}
					} catch (JSONException jsonException) {
						mResultListener.onResponse(null, result_code);
						jsonException.printStackTrace();
					}
				}

			} else {
				// No reply gives the listener null for either request code.
				mResultListener.onResponse(null, result_code);
			}
		}

	}
}
