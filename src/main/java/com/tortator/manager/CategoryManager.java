/*
 * Fetches document types from the web service, groups them by category and stores them through
 * CategoryDatabaseManager, then serves the stored categories sorted. getDocumentTypes puts a
 * RestClient and the listener in fields and starts a BackgroundTask that copies them. The task
 * runs the request off the main thread and parses the reply in onPostExecute. On success the
 * grouped map replaces the stored categories, the user's active flag is set from the number of
 * groups, and the listener gets the status string.
 */
package com.tortator.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.tortator.listener.ResultListener;
import com.tortator.model.CategoryEntity;
import com.tortator.utils.Constants;
import com.tortator.utils.MyLinkedMap;
import com.tortator.utils.Utility;
import com.tortator.webservice.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryManager {
    private RestClient mRestClient;
    private Context mContext;
    private ResultListener mResultListener;
    private UsersDatabaseManager mUsersDatabaseManager;
    private CategoryDatabaseManager mCategoryDatabaseManager;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    public static CategoryManager mCategoryManager;

    public static CategoryManager getInstance(Context context) {
        if (mCategoryManager == null)
            mCategoryManager = new CategoryManager(context);
        return mCategoryManager;
    }

    public CategoryManager(Context context) {
        // Kept for the session-expiry handling in the task.
        mContext = context;
        mUsersDatabaseManager = UsersDatabaseManager.getInstance(context);
        mCategoryDatabaseManager = CategoryDatabaseManager.getInstance(context);
    }

    public void getDocumentTypes(ResultListener resultListener) {
        String url_types = "https://www.api-host.example/api/v1.1/document-types";
        // The client and listener go through fields to the task, which keeps them for itself.
        mRestClient = new RestClient(url_types);
        // Sent with the request so the service knows the calling application.
        mRestClient.AddParam("application", "Demo Portal App");
        mResultListener = resultListener;
        // The result code picks the parsing branch in onPostExecute and is passed back to the
        // listener.
        new BackgroundTask(Constants.DOCUMENTS_TYPES_RESPONSE, url_types).execute();
    }

    /**
     * Sorted by description, ignoring case: "billing" and "Accounts" come back as "Accounts",
     * "billing".
     */
    public ArrayList<CategoryEntity> getSalesCategories() {
        ArrayList<CategoryEntity> mCategories = mCategoryDatabaseManager.getSalesCategory();
        Collections.sort(mCategories, new Comparator<CategoryEntity>() {
            @Override
            public int compare(CategoryEntity s1, CategoryEntity s2) {
                return s1.getDescription().compareToIgnoreCase(s2.getDescription());
            }
        });
        return mCategories;
    }

    /**
     * Same case-insensitive description sort as for the sales categories.
     */
    public ArrayList<CategoryEntity> getTechSupportCategory() {
        ArrayList<CategoryEntity> mCategories = mCategoryDatabaseManager.getTechSupportCategory();
        Collections.sort(mCategories, new Comparator<CategoryEntity>() {
            @Override
            public int compare(CategoryEntity s1, CategoryEntity s2) {
                return s1.getDescription().compareToIgnoreCase(s2.getDescription());
            }
        });
        return mCategories;
    }

    /**
     * Inner class, so it can reach the manager's database helpers and context.
     */
    public class BackgroundTask extends AsyncTask<Void, Void, String> {
        int result_code;
        String url;
        // Each task keeps the client and listener of the call that made it.
        RestClient mRestClient = CategoryManager.this.mRestClient;
        ResultListener mResultListener = CategoryManager.this.mResultListener;

        public BackgroundTask(int result_code, String url) {
            this.result_code = result_code;
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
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
            // Runs on the main thread, so listener callbacks can touch views.
            super.onPostExecute(response);
            if (response != null) {
                Log.v("response", response);
                // Only this code is parsed; a non-null response for any other code gets no
                // callback.
                if (result_code == Constants.DOCUMENTS_TYPES_RESPONSE) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals(Constants.STATUS_SUCCESS)) {
                            JSONObject jsonObject_document_types = jsonObject.getJSONObject("document-types");
                            MyLinkedMap<String, ArrayList<CategoryEntity>> mCategoryMap = new MyLinkedMap<String, ArrayList<CategoryEntity>>();
                            Gson gson = new Gson();
                            // Each value under "document-types" is an object that Gson turns into
                            // a CategoryEntity; the keys themselves are not kept.
                            Iterator<String> keyIterator = jsonObject_document_types.keys();
                            while (keyIterator.hasNext()) {
                                String key = keyIterator.next();
                                CategoryEntity category_Entity = gson.fromJson(jsonObject_document_types.get(key).toString(), CategoryEntity.class);
                                // Entities are grouped by getCategory; the first of a category
                                // starts a new list.
                                if (mCategoryMap.containsKey(category_Entity.getCategory())){
                                    ArrayList<CategoryEntity> mArrayTempList = mCategoryMap.get(category_Entity.getCategory());
                                    mArrayTempList.add(category_Entity);
                                    // Re-sorted after each addition: ["Brochure"] plus "Agreement"
                                    // gives ["Agreement", "Brochure"].
                                    Collections.sort(mArrayTempList, new Comparator<CategoryEntity>() {
                                        @Override
                                        public int compare(CategoryEntity s1, CategoryEntity s2) {
                                            return s1.getDescription().compareToIgnoreCase(s2.getDescription());
                                        }
                                    });
                                    mCategoryMap.put(category_Entity.getCategory(), mArrayTempList);
                                } else {
                                    ArrayList<CategoryEntity> mArrayTempList = new ArrayList<>();
                                    mArrayTempList.add(category_Entity);
                                    mCategoryMap.put(category_Entity.getCategory(), mArrayTempList);
                                }
                            }
                            // Replaces both stored category tables with the groups just parsed.
                            mCategoryDatabaseManager.insertCategorgyValues(mCategoryMap);
                            // Two groups set the user active and one sets them inactive; zero or
                            // more than two leave the flag unchanged.
                            if (mCategoryMap.size() == 2)
                                mUsersDatabaseManager.updateIsActive(true);
                            else if (mCategoryMap.size() == 1)
                                mUsersDatabaseManager.updateIsActive(false);

                            // The listener gets the status string, not the map; callers read the
                            // categories back from the database.
                            mResultListener.onResponse(status, result_code);
                        } else if (status.equals(Constants.STATUS_FAILURE)) {
                            // On 401 the listener is not called, so callers must not wait on it
                            // then; any other status reaches it as is, a parse error as null.
                            Utility.onSessionExpire(mContext);
                        } else {
                            mResultListener.onResponse(status, result_code);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing "status" or "document-types" key reaches the
                        // listener as null.
                        mResultListener.onResponse(null, result_code);
                        e.printStackTrace();
                    }
                }
            } else {
                // A failed request reaches the listener as null.
                mResultListener.onResponse(null, result_code);
            }
        }
    }
}
