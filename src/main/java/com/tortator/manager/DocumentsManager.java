/*
 * Talks to the documents web service and turns its JSON replies into DocumentEntity lists,
 * type-grouped maps or single refreshed entities for a ResultListener. Each public request method
 * builds a RestClient and records the listener (and, for version checks, the fragment) in fields.
 * It then starts a BackgroundTask that copies those fields when it is constructed, fetches the URL
 * off the main thread and parses the reply in onPostExecute according to its result code. A
 * success status delivers data, a failure status triggers the session-expiry handler, and a null
 * reply or malformed JSON mostly reaches the listener as null. Version checks write their verdict
 * to the local database instead.
 */
package com.tortator.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.tortator.fragment.SavedDocumentsFragment;
import com.tortator.listener.ResultListener;
import com.tortator.model.DocumentEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.utils.Constants;
import com.tortator.utils.MyLinkedMap;
import com.tortator.utils.Utility;
import com.tortator.webservice.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the documents API calls; each call builds a fresh RestClient and stores the listener in
 * fields, which the task it starts takes over, so a second call does not redirect the first.
 */
public class DocumentsManager {
	private Context mContext;
	private RestClient mRestClient;
	private DatabaseManager mDatabaseManager;
	private ResultListener mResultListener;
	private SavedDocumentsFragment mDocumentsFragment;
	private BackgroundTask mBackgroundTask;
	/**
	 * Process-wide instance; the Context given on the first getInstance call is the one kept for
	 * session expiry and for the DashBoard check.
	 */
	public static DocumentsManager mDocumentsManager;

	public static DocumentsManager getInstance(Context context) {
		if (mDocumentsManager == null) {
			mDocumentsManager = new DocumentsManager(context);
		}
		return mDocumentsManager;
		
	}
	
	/**
	 * Private, so getInstance is the way to obtain the manager; the DatabaseManager fetched here
	 * is used only by the version-check branch.
	 */
	private DocumentsManager (Context context){
		this.mContext = context;
		mDatabaseManager = DatabaseManager.getInstance(context);

	}
	
	/**
	 * result_code travels through the task back to the listener; only the sales or tech type codes
	 * match the list-parsing branch, so any other code gets a callback only when the reply is
	 * null.
	 */
	public void getDocumentList(String type_id, ResultListener resultListener,int result_code){

		String path = "https://www.docs-portal.example/api/v1.1/documents?type-id="+type_id;
		// The client and listener must be assigned before the task is constructed, because
		// BackgroundTask copies them in its field initializers; reversing the order would hand the
		// task the previous call's values.
		mRestClient = new RestClient(path);
		mRestClient.AddParam("application", "Example Resource Center");
		mResultListener = resultListener;

		// Stored so cancelTask can reach it; a later getDocumentList or getDocumentProducts call
		// replaces the stored task.
		mBackgroundTask = new BackgroundTask(result_code,path, null);
		mBackgroundTask.execute();
	}

	public void searchDocuments(String search_string, ResultListener resultListener){

		String path = "https://www.docs-portal.example/api/v1.1/documents?description="+search_string;
		mRestClient = new RestClient(path);
		mRestClient.AddParam("application", "Example Resource Center");
		mResultListener = resultListener;

		// This task is not stored in mBackgroundTask, so cancelTask does not affect a search.
		new BackgroundTask(Constants.SEARCH_DOC_RESPONSE,path, null).execute();
	}

	/**
	 * type_id fills the product-id query parameter; the reply reaches the listener as a map from
	 * document type to lists sorted by description.
	 */
	public void getDocumentProducts (int type_id, ResultListener resultListener){

		String path = "https://www.docs-portal.example/api/v1.1/documents?product-id="+type_id;
		mRestClient = new RestClient(path);
		mRestClient.AddParam("application", "Example Resource Center");
		mResultListener = resultListener;

		mBackgroundTask = new BackgroundTask(Constants.DOCUMENT_PRODUCT_ID_RESPONSE,path, null);
		mBackgroundTask.execute();
	}
	
	/**
	 * Does nothing if neither getDocumentList nor getDocumentProducts has run yet.
	 */
	public void cancelTask(){
		Log.v("doc manager", "cancelTask");
		if (mBackgroundTask != null) {
			// cancel(true) also interrupts the worker thread if the request is running, and a
			// cancelled AsyncTask gets onCancelled instead of onPostExecute, so the listener is
			// not called.
			mBackgroundTask.cancel(true);
		}
	}
	
	/**
	 * The fragment is stored so the task can clear that document's checking indicator; the verdict
	 * goes to the database, and resultListener hears only of a null reply.
	 */
	public void checkNewVersion(int doc_id, ResultListener resultListener, SavedDocumentsFragment documentsFragment){
		String path = "https://www.docs-portal.example/api/v1.1/documents?document-id="+doc_id;
		mRestClient = new RestClient(path);
		mRestClient.AddParam("application", "Example Resource Center");
		mResultListener = resultListener;
		mDocumentsFragment = documentsFragment;
		new BackgroundTask(Constants.DOCUMENT_DOCUMENT_ID_RESPONSE,path, null).execute();
	}
	
	public void updateNewVersion(DocumentEntity documentEntity, ResultListener resultListener){

		Log.v("Documents Manager", ""+documentEntity.getCurrentId());
		// Queries by the entity's current id rather than its own id, so the reply is the record
		// that replaces it; the entity rides along to the task so its local fields can be carried
		// over.
		String path = "https://www.docs-portal.example/api/v1.1/documents?document-id="+documentEntity.getCurrentId();
		mRestClient = new RestClient(path);
		mRestClient.AddParam("application", "Example Resource Center");
		mResultListener = resultListener;
		new BackgroundTask(Constants.UPDATE_DOCUMENT_DOCUMENT_ID_RESPONSE,path, documentEntity).execute();
	}
	
	public class BackgroundTask extends AsyncTask<Void, Void, String> {
		int result_code;
		String url;
		/**
		 * Local entity from updateNewVersion; null for every other request and read only in the
		 * update branch.
		 */
		DocumentEntity ddocumentEntity;
		// Each task keeps the client, listener and fragment of the call that made it.
		RestClient mRestClient = DocumentsManager.this.mRestClient;
		ResultListener mResultListener = DocumentsManager.this.mResultListener;
		SavedDocumentsFragment mDocumentsFragment = DocumentsManager.this.mDocumentsFragment;
		public BackgroundTask(int result_code, String url, DocumentEntity documentEntity){
			this.result_code = result_code;
			this.url = url;
			this.ddocumentEntity =documentEntity;
		}

		/**
		 * Any exception from the request is printed and becomes a null result, which onPostExecute
		 * reports to the listener as null.
		 */
		protected String doInBackground(Void... urls) {
			String response = null;
			try {
				response = mRestClient.executeRequest(url);

			} catch (Exception e) {
				e.printStackTrace();			
			}
			return response;

		}
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if(response != null){

				Log.v("Documents Manager", response);
				if(result_code == Constants.SALES_DOCUMENT_TYPE_ID_RESPONSE ||
						result_code == Constants.SEARCH_DOC_RESPONSE || result_code == Constants.TECH_DOCUMENT_TYPE_ID_RESPONSE) {
					if(!isCancelled()){ 
						try {
							Log.v("doc manager", ""+isCancelled());
							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.getString("status");
							if(status.equals(Constants.STATUS_SUCCESS)){
								JSONObject jsonObj =jsonObject.getJSONObject("documents");
								ArrayList<DocumentEntity> documentEntities = new ArrayList<DocumentEntity>();
								Gson gson = new Gson();
								// Only Active entries are kept; current-id and the Y/N new flag
								// are read from the raw JSON after Gson deserialization, and any
								// other new value leaves the flag untouched.
								for (Iterator<String> x = jsonObj.keys(); x.hasNext();){
									String key = x.next();
									JSONObject obj = jsonObj.getJSONObject(key);
									if(obj.getString("status").equals("Active")){
										DocumentEntity documentEntity = gson.fromJson(jsonObj.get(key).toString(), DocumentEntity.class); 
										documentEntity.setCurrentId(obj.getInt("current-id"));
										if(obj.getString("new").equals("N")){
											documentEntity.setNewlyUpload(false);
										}else if(obj.getString("new").equals("Y")){
											documentEntity.setNewlyUpload(true);
										}
										documentEntities.add(documentEntity);
									}
								}
								// Case-insensitive by description, so entries arrive
								// alphabetically whatever order the server keys come in.
								Collections.sort(documentEntities,new Comparator<DocumentEntity>(){
									public int compare(DocumentEntity s1, DocumentEntity s2) {
										return s1.getDescription().compareToIgnoreCase(s2.getDescription());
									}
								});
								mResultListener.onResponse(documentEntities, result_code);

							}else if(status.equals(Constants.STATUS_FAILURE)){

								Utility.onSessionExpire(mContext);
							}
						} catch (JSONException e) {
							mResultListener.onResponse(null, result_code);
							e.printStackTrace();
						}
					}
				}if (result_code == Constants.DOCUMENT_PRODUCT_ID_RESPONSE){
					Log.v("doc manager", ""+isCancelled());
					if(!isCancelled()){
						try {
							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.getString("status");
							MyLinkedMap<String, ArrayList<DocumentEntity>> documentsMap = new MyLinkedMap<String, ArrayList<DocumentEntity>>();
							if(status.equals(Constants.STATUS_SUCCESS)){
								JSONObject jsonObj =jsonObject.getJSONObject("documents");
								Gson gson = new Gson();
								for (Iterator<String> x = jsonObj.keys(); x.hasNext();){
									String key =  x.next();
									JSONObject obj = jsonObj.getJSONObject(key);
									if(obj.getString("status").equals("Active")){
										DocumentEntity documentEntity = gson.fromJson(jsonObj.get(key).toString(), DocumentEntity.class);
										documentEntity.setCurrentId(obj.getInt("current-id"));
										if(obj.getString("new").equals("N")){
											documentEntity.setNewlyUpload(false);
										}else if(obj.getString("new").equals("Y")){
											documentEntity.setNewlyUpload(true);
										}
										// Groups by document type; each time a group grows it is
										// re-sorted by description, so every list is in order when
										// the loop ends.
										if(documentsMap.containsKey(documentEntity.getType())){
											ArrayList<DocumentEntity> arrayList = documentsMap.get(documentEntity.getType());
											arrayList.add(documentEntity);
											Collections.sort(arrayList,new Comparator<DocumentEntity>(){
												public int compare(DocumentEntity s1, DocumentEntity s2) {
													return s1.getDescription().compareToIgnoreCase(s2.getDescription());
												}
											});
											documentsMap.put(documentEntity.getType(), arrayList);
										}else {
											ArrayList<DocumentEntity> arrayList = new ArrayList<>();
											arrayList.add(documentEntity);
											documentsMap.put(documentEntity.getType(), arrayList);
										}
									}
								}
								MyLinkedMap<String, ArrayList<DocumentEntity>> sorteddocumentsMap =new MyLinkedMap<String, ArrayList<DocumentEntity>>();
								// TreeMap orders types by case-sensitive natural String order, so
								// types must be non-null; for example Manual, brochure, Datasheet
								// come out as Datasheet, Manual, brochure, since uppercase letters
								// sort first. The entries are then copied into a MyLinkedMap in
								// that order.
								Map<String,ArrayList<DocumentEntity>> sortedMap =new TreeMap<String, ArrayList<DocumentEntity>>(documentsMap);
								for (String str : sortedMap.keySet()) {
									sorteddocumentsMap.put(str, sortedMap.get(str));
								}

								mResultListener.onResponse(sorteddocumentsMap, result_code);
							}else if(status.equals(Constants.STATUS_FAILURE)){
								Utility.onSessionExpire(mContext);
							}
						} catch (JSONException e) {
							mResultListener.onResponse(null, result_code);
							e.printStackTrace();
						}
					}
				}
				// Entries are not filtered by status here; equal id and current-id, say 40 and 40,
				// store false, while 40 against 52 stores true along with 52, then the fragment
				// hides that document's checking text.
				if (result_code == Constants.DOCUMENT_DOCUMENT_ID_RESPONSE && !isCancelled()){
					try {
						JSONObject jsonObject = new JSONObject(response);
						Log.v("check new version", ""+jsonObject.toString());
						String status = jsonObject.getString("status");
						if(status.equals(Constants.STATUS_SUCCESS)){
							JSONObject jsonObj =jsonObject.getJSONObject("documents");
							Gson gson = new Gson();
							for (Iterator<String> x = jsonObj.keys(); x.hasNext();){
								String key =  x.next();
								JSONObject obj = jsonObj.getJSONObject(key);
								DocumentEntity documentEntity = gson.fromJson(jsonObj.get(key).toString(), DocumentEntity.class);
								documentEntity.setCurrentId(obj.getInt("current-id"));
								if(documentEntity.getId()==documentEntity.getCurrentId()){
									mDatabaseManager.updateIsNewVersionAvailable(false, documentEntity.getId(), documentEntity.getCurrentId());
								}else{
									mDatabaseManager.updateIsNewVersionAvailable(true, documentEntity.getId(), documentEntity.getCurrentId());
								}
								mDocumentsFragment.hideCheckingTxtVisibility(documentEntity.getId());

							}
						}else if(status.equals(Constants.STATUS_FAILURE) && mContext instanceof DashBoard){
							Utility.onSessionExpire(mContext);
						}
					} catch (JSONException e) {
						// Malformed JSON is only printed; neither the listener nor the fragment is
						// told.
						e.printStackTrace();
					}
				}
				if(result_code == Constants.UPDATE_DOCUMENT_DOCUMENT_ID_RESPONSE){
					// ddocumentEntity is dereferenced before the cancel check, so this branch
					// needs the non-null entity that updateNewVersion supplies.
					Log.v("Documents manager doc_id", "-----"+ddocumentEntity.getStoredId());
					if(!isCancelled()){ 
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.v("check new version", ""+jsonObject.toString());
							String status = jsonObject.getString("status");
							if(status.equals(Constants.STATUS_SUCCESS)){
								JSONObject jsonObj =jsonObject.getJSONObject("documents");
								Gson gson = new Gson();
								DocumentEntity documentEntity = null;
								// If several documents come back the last one wins, and if none do
								// the listener receives null. Stored id, viewed date, favorite and
								// saved path are copied from the local entity, and the new-version
								// flag is cleared.
								for (Iterator<String> x = jsonObj.keys(); x.hasNext();){
									String key = x.next();
									JSONObject obj = jsonObj.getJSONObject(key);
									documentEntity = gson.fromJson(jsonObj.get(key).toString(), DocumentEntity.class); 

									documentEntity.setStoredId(ddocumentEntity.getStoredId());
									documentEntity.setViewedDate(ddocumentEntity.getViewedDate());
									documentEntity.setFavorite(ddocumentEntity.isFavorite());
									documentEntity.setSavedPath(ddocumentEntity.getSavedPath());
									documentEntity.setCurrentId(obj.getInt("current-id"));

									if(obj.getString("new").equals("N")){
										documentEntity.setNewlyUpload(false);
									}else if(obj.getString("new").equals("Y")){
										documentEntity.setNewlyUpload(true);
									}
									documentEntity.setNewVersionAvailable(false);
								}
								mResultListener.onResponse(documentEntity, result_code);
							}else if(status.equals(Constants.STATUS_FAILURE)){

								Utility.onSessionExpire(mContext);
							}
						} catch (JSONException e) {
							mResultListener.onResponse(null, result_code);
							e.printStackTrace();
						}
					}
				}
			} else {
				// A null reply, from a failed or thrown request, reaches the listener as null for
				// every result code.
				mResultListener.onResponse(null, result_code);
			}
		}
	}

}
