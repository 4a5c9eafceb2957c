/*
 * Loads either all course categories or the courses of one category from the web service and hands
 * them to a ResultListener as sorted lists. Each request method puts a RestClient and the listener
 * in fields, then starts a BackgroundTask that copies them. The task's result code decides which
 * JSON key is read and which entity type Gson builds. Only the per-category task is remembered, so
 * cancelTask can stop it.
 */
package com.tortator.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.tortator.listener.ResultListener;
import com.tortator.model.CourseCatDocEntity;
import com.tortator.model.CourseEntity;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;
import com.tortator.webservice.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursesManager {
    private RestClient mRestClient;
    private Context mContext;
    private ResultListener mResultListener;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    public static CoursesManager mCoursesManager;
    /**
     * Holds only the latest getCoursesCategoryList task; each call replaces it.
     */
    private BackgroundTask mBackgroundTask;

    public static CoursesManager getInstance(Context context) {
        if (mCoursesManager == null)
            mCoursesManager = new CoursesManager(context);
        return mCoursesManager;
    }

    public CoursesManager(Context context) {
        mContext = context;
    }

    /**
     * Only a task started by getCoursesCategoryList is stored, so this does nothing if none was
     * started yet.
     */
    public void cancelTask() {
        Log.v("doc manager", "cancelTask");
        if (mBackgroundTask != null) {
            // cancel(true) may interrupt a running request; a cancelled AsyncTask gets onCancelled
            // instead of onPostExecute, so its listener is not called.
            mBackgroundTask.cancel(true);
        }
    }

    /**
     * Requests every course category; this task is not stored, so cancelTask cannot stop it.
     */
    public void getCourses(ResultListener resultListener) {
        String url_types = "https://www.api-host.example/api/v1.1/courses";
        mRestClient = new RestClient(url_types);
        mRestClient.AddParam("application", "Demo Portal App");
        mResultListener = resultListener;
        new BackgroundTask(Constants.COURSES_RESPONSE, url_types).execute();
    }

    public void getCoursesCategoryList(String id, ResultListener resultListener) {
        // The id is appended as given: "12" gives "...courses?category-id=12".
        String url = "https://www.api-host.example/api/v1.1/courses?category-id=" + id;
        mRestClient = new RestClient(url);
        mRestClient.AddParam("application", "Demo Portal App");
        mResultListener = resultListener;
        // Stored before execute so cancelTask can reach it.
        mBackgroundTask = new BackgroundTask(Constants.COURSES_CATEGORY_ID_RESPONSE, url);
        mBackgroundTask.execute();
    }

    public class BackgroundTask extends AsyncTask<Void, Void, String> {
        int result_code;
        String url;
        // Each task keeps the client and listener of the call that made it.
        RestClient mRestClient = CoursesManager.this.mRestClient;
        ResultListener mResultListener = CoursesManager.this.mResultListener;

        public BackgroundTask(int result_code, String url) {
            this.result_code = result_code;
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                // Any exception becomes a null response, reported to the listener as null.
                response = mRestClient.executeRequest(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                Log.v("response", response);
                // Course categories: each value under "course-categories" becomes a CourseEntity.
                if (result_code == Constants.COURSES_RESPONSE && !isCancelled()) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals(Constants.STATUS_SUCCESS)) {
                            JSONObject jsonObject_document_types = jsonObject.getJSONObject("course-categories");
                            ArrayList<CourseEntity> mArrayTempList = new ArrayList<>();
                            Gson gson = new Gson();
                            Iterator<String> keyIterator = jsonObject_document_types.keys();
                            while (keyIterator.hasNext()) {
                                String key = keyIterator.next();
                                CourseEntity course_Entity = gson.fromJson(jsonObject_document_types.get(key).toString(), CourseEntity.class);
                                mArrayTempList.add(course_Entity);
                            }

                            // Sorted by name, ignoring case.
                            Collections.sort(mArrayTempList, new Comparator<CourseEntity>() {
                                @Override
                                public int compare(CourseEntity s1, CourseEntity s2) {
                                    return s1.getName().compareToIgnoreCase(s2.getName());
                                }
                            });

                            // The listener gets the sorted list itself.
                            mResultListener.onResponse(mArrayTempList, result_code);
                        } else if (status.equals(Constants.STATUS_FAILURE)) {
                            // A failure status ends the session with no callback; any other
                            // non-success status also gets none here.
                            Utility.onSessionExpire(mContext);
                        }
                    } catch (JSONException e) {
                        mResultListener.onResponse(null, result_code);
                        e.printStackTrace();
                    }
                }

                // Courses of one category: each value under "courses" becomes a
                // CourseCatDocEntity.
                if (result_code == Constants.COURSES_CATEGORY_ID_RESPONSE && !isCancelled()) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals(Constants.STATUS_SUCCESS)) {
                            JSONObject jsonObject_document_types = jsonObject.getJSONObject("courses");
                            ArrayList<CourseCatDocEntity> mArrayTempList = new ArrayList<>();
                            Gson gson = new Gson();
                            Iterator<String> keyIterator = jsonObject_document_types.keys();
                            while (keyIterator.hasNext()) {
                                String key = keyIterator.next();
                                CourseCatDocEntity course_Entity = gson.fromJson(jsonObject_document_types.get(key).toString(), CourseCatDocEntity.class);
                                mArrayTempList.add(course_Entity);
                            }

                            // Sorted by title, ignoring case: "intro" and "Advanced" come out as
                            // "Advanced", "intro".
                            Collections.sort(mArrayTempList, new Comparator<CourseCatDocEntity>() {
                                @Override
                                public int compare(CourseCatDocEntity s1, CourseCatDocEntity s2) {
                                    return s1.getTitle().compareToIgnoreCase(s2.getTitle());
                                }
                            });

                            mResultListener.onResponse(mArrayTempList, result_code);
                        } else if (status.equals(Constants.STATUS_FAILURE)) {
                            // As above, a failure status expires the session without notifying the
                            // listener.
                            Utility.onSessionExpire(mContext);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key reaches the listener as null.
                        mResultListener.onResponse(null, result_code);
                        e.printStackTrace();
                    }
                }
            } else {
                // A failed request reaches the listener as null for either result code.
                mResultListener.onResponse(null, result_code);
            }
        }
    }
}
