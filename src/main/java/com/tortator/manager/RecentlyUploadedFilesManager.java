/*
 * Fetches recently uploaded documents (the query asks for recent entries, limited to 15) and
 * delivers them to a ResultListener as a list sorted newest first by their yyyy-MM-dd date.
 * getRecentlyUploadedFiles records the client and listener, then starts a BackgroundTask. The task
 * copies both when it is constructed, requests the URL off the main thread and parses the JSON in
 * onPostExecute.
 */
package com.tortator.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.tortator.listener.ResultListener;
import com.tortator.model.DocumentEntity;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;
import com.tortator.webservice.RestClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentlyUploadedFilesManager {
	private Context mContext;
	private RestClient mRestClient;
	private ResultListener mResultListener;
	/**
	 * Process-wide instance, created with the Context from the first getInstance call.
	 */
	public static RecentlyUploadedFilesManager mRecentlyUploadedFilesManager;

	public static RecentlyUploadedFilesManager getInstance(Context context) {
		if (mRecentlyUploadedFilesManager == null) {
			mRecentlyUploadedFilesManager = new RecentlyUploadedFilesManager(context);
		}
		return mRecentlyUploadedFilesManager;
	}

	public RecentlyUploadedFilesManager(Context context){
		this.mContext = context;
	}

	/**
	 * Both fields must be set before the task is constructed, since its field initializers copy
	 * them then.
	 */
	public void getRecentlyUploadedFiles(ResultListener resultListener){
		mRestClient = new RestClient("https://www.docs-portal.example/api/v1.1/documents?recent=1&limit=15");
		mRestClient.AddParam("application", "Example Resource Center");
		mResultListener = resultListener;
		new BackgroundTask(Constants.RECENTLY_UPLOADED_FILES_RESPONSE,"https://www.docs-portal.example/api/v1.1/documents?recent=1&limit=15").execute();
	}
	
	public class BackgroundTask extends AsyncTask<Void, Void, String> {
		int result_code;
		String url;
		// Each task keeps the client and listener of the call that made it.
		RestClient mRestClient = RecentlyUploadedFilesManager.this.mRestClient;
		ResultListener mResultListener = RecentlyUploadedFilesManager.this.mResultListener;
		/**
		 * Set in onPostExecute before any sort, because the comparator reads this field.
		 */
		SimpleDateFormat sdf;
		
		public BackgroundTask(int result_code, String url){
			this.result_code = result_code;
			this.url = url;
		}

		protected String doInBackground(Void... urls) {
			String response = null;
			try {
				response = mRestClient.executeRequest(url);

			} catch (Exception e) {
				e.printStackTrace();			
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if(response != null){
				Log.v("response", "result_code "+result_code);
				Log.v("response", ""+response);
				if(result_code == Constants.RECENTLY_UPLOADED_FILES_RESPONSE){
					try {
						JSONObject jsonObject = new JSONObject(response);
						
						sdf = new SimpleDateFormat("yyyy-MM-dd");
						String status = jsonObject.getString("status");
						if(status.equals(Constants.STATUS_SUCCESS)){

							JSONObject documents =jsonObject.getJSONObject("documents");
							ArrayList<DocumentEntity> documentEntities = new ArrayList<>();
							Gson gson = new Gson();
							Iterator<String> x = documents.keys();
							Log.v("dfdf", "x fgfg "+x);
							while (x.hasNext()){
								String key =  x.next();
								// Entries are kept whatever their status, and no current-id or new
								// flag is set on them.
								DocumentEntity documentEntity = gson.fromJson(documents.get(key).toString(), DocumentEntity.class);
								Log.v("dfdf", "documentEntity "+documentEntity);
								documentEntities.add(documentEntity);
								
								// newest date first; a missing or unreadable date counts as the oldest
								Collections.sort(documentEntities,new Comparator<DocumentEntity>(){
							     	public int compare(DocumentEntity s1, DocumentEntity s2) {
	
							     		// Each side falls back to the epoch on its own, so two
							     		// undated documents compare equal and keep their relative
							     		// order, as Collections.sort is stable.
							     		Date d1 = new Date(0);
							    	    Date d2 = new Date(0);
							    	    try {
							    	        d1 = sdf.parse(s1.getDate());
							    	    } catch (ParseException | NullPointerException e) {
							    	        e.printStackTrace();
							    	    }
							    	    try {
							    	        d2 = sdf.parse(s2.getDate());
							    	    } catch (ParseException | NullPointerException e) {
							    	        e.printStackTrace();
							    	    }
							    	    
							    	    // Reversed comparison gives descending order: the document
							    	    // with the later date compares as smaller and moves ahead.
							    	    return d2.compareTo(d1);
							     	}
								});
							}
							Log.v("dfdf", "documentEntities "+documentEntities+" "+result_code);
							mResultListener.onResponse(documentEntities, result_code);

						}else if(status.equals(Constants.STATUS_FAILURE)){

							Utility.onSessionExpire(mContext);
						}
					} catch (JSONException e) {
						mResultListener.onResponse(null, result_code);
						e.printStackTrace();
					}
				}
			}else {
				mResultListener.onResponse(null, result_code);
			}
		}
	}
}
