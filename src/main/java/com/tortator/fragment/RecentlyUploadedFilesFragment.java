/*
 * Shows recently uploaded documents in a list and, when one is tapped, either opens a stored local
 * copy or downloads it in a background task and then opens it. The host activity pushes data in
 * through updateList, which switches between the list, a "no results" text and a no-network panel.
 * A tap runs onItemClick, then downloadCheck, then downloadingTask, whose result is read from the
 * shared static fields Constants.isDownloaded and Constants.CURRENT_DOWNLOADED_FILE_PATH after
 * DocumentsDownloadManager.downloadFile returns. DashBoard.mDownloadingDocIds holds document IDs
 * as strings and stops the same document from being fetched twice at once. onCreateView must run
 * before updateList, because the views and the manager are set up there.
 */
package com.tortator.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortator.adapter.RecentlyUploadedFilesListAdapter;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.model.DocumentEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class RecentlyUploadedFilesFragment extends Fragment implements AdapterView.OnItemClickListener{
    
    private View mRootview;
    private DashBoard mActivity;
    private ListView mListProducts;
    LinearLayout mLlheader;
    LinearLayout mLlNoNetwork;
    private Button mBtnTryAgain;
    ProgressBar mProgressBar;
    private TextView mTvNoResults;
    /**
     * Latest list given to updateList; onItemClick positions index into it, so it must be the same
     * list the adapter shows.
     */
    private ArrayList<DocumentEntity> mEntities;
    private RecentlyUploadedFilesListAdapter mItemAdapter;
    private DocumentsDownloadManager mDocumentsDownloadManager;
    /**
     * IDs of documents the manager has a stored copy for; downloadCheck uses it to choose between
     * opening a local file and downloading.
     */
    private ArrayList<Integer> mSavedDocumentIds;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // init needs mRootview and mActivity set first: it calls findViewById on the root and
        // checks the network through the activity.
        mRootview = inflater.inflate(R.layout.fragment_list, container, false);
        mActivity = (DashBoard) getActivity();
        init();
        // The manager is fetched here, and updateList uses it at once, so updateList must not be
        // called before this view is created.
        mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);
        mSavedDocumentIds = mDocumentsDownloadManager.getSavedDocumentsId();
        return mRootview;
    }
    
    /**
     * Three outcomes. A non-null list shows either the rows or, when it is empty, the no-results
     * text. A null list shows the no-network panel when offline, or the no-results text when
     * online. The adapter is created once and then refreshed through its own updateList.
     */
    public void updateList(ArrayList<DocumentEntity> entities){
        mProgressBar.setVisibility(View.INVISIBLE);
        // Re-read on every call, so a document just stored by downloadingTask shows as saved in
        // the rows.
        mSavedDocumentIds =  mDocumentsDownloadManager.getSavedDocumentsId();
        mEntities = entities;
        if(mEntities!=null){
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            mLlheader.setVisibility(View.VISIBLE);
            if(mItemAdapter==null){
                mItemAdapter = new RecentlyUploadedFilesListAdapter(mActivity, mEntities, mSavedDocumentIds);
                mListProducts.setAdapter(mItemAdapter);
            }else{
                mItemAdapter.updateList(mEntities,mSavedDocumentIds);
            }
            if(mEntities.size()>0){
                mListProducts.setVisibility(View.VISIBLE);
                mTvNoResults.setVisibility(View.INVISIBLE);
            }else{
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        }else{
            // A null list counts as a failed load; the network check tells an offline device apart
            // from an empty reply.
            if(!Utility.isNetworkAvailable(mActivity))
                visibleNoNetworkLayout();
            else{
                mLlNoNetwork.setVisibility(View.INVISIBLE);
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Finds the views and registers the tap listener. If the device is offline when the view is
     * created, the no-network panel shows at once, until a later updateList replaces it.
     */
    public void init() {
        mLlNoNetwork = (LinearLayout) mRootview.findViewById(R.id.ll_no_network);
        mLlheader = (LinearLayout) mRootview.findViewById(R.id.ll_header);
        mBtnTryAgain = (Button) mRootview.findViewById(R.id.btn_try_again);
        mProgressBar = (ProgressBar) mRootview.findViewById(R.id.progressBar);
        mTvNoResults = (TextView) mRootview.findViewById(R.id.txt_no_results);
        mListProducts = (ListView) mRootview.findViewById(R.id.list_items);
        mListProducts.setOnItemClickListener(this);
        mTvNoResults.setTypeface(DashBoard.mTfArial);
        
        if(!Utility.isNetworkAvailable(mActivity)){
            visibleNoNetworkLayout();
        }
    }
    
    /**
     * Writes to a fixed file, my.wmv, under PROJECT_FOLDER and stores that path in the shared
     * Constants.CURRENT_DOWNLOADED_FILE_PATH. It copies 1024-byte chunks, and errors are only
     * logged.
     */
    private static void downloadFile(String url) {

        Constants.CURRENT_DOWNLOADED_FILE_PATH = Environment.getExternalStorageDirectory()
                + Constants.PROJECT_FOLDER + "/my.wmv";
        try {
            URL u = new URL(url);
            InputStream is = u.openStream();
            DataInputStream dis = new DataInputStream(is);
            byte[] buffer = new byte[1024];
            int length;
            FileOutputStream fos = new FileOutputStream(new File(Constants.CURRENT_DOWNLOADED_FILE_PATH));
            // read returns -1 at end of stream, which ends the loop.
            while ((length = dis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
                Log.v("df", "ddd "+length);
            }
            Log.v("df", "ddd");
        } catch (MalformedURLException mue) {
            Log.e("SYNC getUpdate", "malformed url error", mue);
        } catch (IOException ioe) {
            Log.e("SYNC getUpdate", "io error", ioe);
        } catch (SecurityException se) {
            Log.e("SYNC getUpdate", "security error", se);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.v("RRr", "onItemClick position " + position+" "+mSavedDocumentIds);
        // Items with a note download the note's URL (flag true); items without a note, or whose
        // note is an archive, download their own URL. URLs containing ".zip" or ".gz" are
        // ignored on tap.
        if(mEntities.get(position).getNote()!=null){
            if(mEntities.get(position).getNote().getUrl()!=null){
                // The first test checks the note URL; the second branch falls back to the entity
                // URL, when it is free of both extensions.
                if (!mEntities.get(position).getNote().getUrl().contains(".zip")
                        && !mEntities.get(position).getNote().getUrl().contains(".gz")) {
                    downloadCheck(position, true);
                } else if (mEntities.get(position).getUrl() != null
                        && !mEntities.get(position).getUrl().contains(".zip")
                        && !mEntities.get(position).getUrl().contains(".gz")) {
                    downloadCheck(position, false);
                }
            }else 
                Log.v("RecentlyFrag", "Note URL is null..");
        }else{
            // Without a note, only the entity URL is used; archive URLs fall into the empty branch
            // and nothing happens.
            if(mEntities.get(position).getUrl()!=null){
                if (mEntities.get(position).getUrl().contains(".zip")
                        || mEntities.get(position).getUrl().contains(".gz")) {

                } else {
                    downloadCheck(position, false);
                }
            }else
                Log.v("RecentlyFrag", "else URL is null..");
        }
    }
    
    /**
     * For type "Firmware" or "Software" (any case) and description "X", the subject is the
     * type_name string, then " Firmware (X)"; any other type uses the description alone. The
     * entity URL is the body, so getType() and getUrl() must be non-null.
     */
    private void checkMailType(ArrayList<DocumentEntity> mEntities, int position) {
        if (mEntities.get(position).getType().equalsIgnoreCase("Firmware")
                ||mEntities.get(position).getType().equalsIgnoreCase("Software")) {
            Constants.emailComposerListener
                    .openEmailComposer(mActivity.getString(R.string.type_name)
                            + " " + mEntities.get(position).getType()
                            + " (" + mEntities.get(position).getDescription()
                            + ")", mEntities.get(position).getUrl().toString());
        } else {
            Constants.emailComposerListener.openEmailComposer(mEntities.get(position).getDescription(),
                    mEntities.get(position).getUrl().toString());
        }
    }
    
    /**
     * flag picks the note URL (true) or the entity URL (false). A document with a known saved ID
     * opens its file if it is still on disk; if the file is gone, it is downloaded again with
     * isDownloadAgain set to true. A document without a saved ID gets a first download with
     * isDownloadAgain false. Both download paths need network and skip IDs already being
     * downloaded.
     */
    private void downloadCheck(int position, boolean flag){
        if (mSavedDocumentIds != null
                && mSavedDocumentIds.contains(mEntities.get(position).getId())) {
            DocumentEntity documentEntity = mDocumentsDownloadManager
                    .getSavedDocumentDetail(mEntities.get(position).getId());
            // The ID is in the saved list, so a stored record is expected here.
            File file = new File(documentEntity.getSavedPath());
            Log.v("RRr", "file exists " + file.exists() + " "
                    + documentEntity.getSavedPath());
            if (file.exists()) {
                openFile(file);
            } else {
                if (Utility.isNetworkAvailable(mActivity)) {

                    // IDs are kept as strings, so "" + id must match the form used by remove in
                    // onPostExecute.
                    if (DashBoard.mDownloadingDocIds.contains(""
                            + mEntities.get(position).getId())) {
                        Utility.showToast(mActivity, "Already downloading");
                    } else {

                        // Added before execute, so a second tap while the task runs finds it;
                        // onPostExecute removes it.
                        DashBoard.mDownloadingDocIds.add(""
                                + mEntities.get(position).getId());
                        if(flag)
                            new downloadingTask(mEntities.get(position).getNote().getUrl(), true)
                                .execute(mEntities.get(position));
                        else
                            new downloadingTask(mEntities.get(position).getUrl(), true)
                                    .execute(mEntities.get(position));

                    }

                } else {
                    Utility.showNetworkAlertDialog(
                            mActivity,
                            "Seems like the document has been deleted from SD card, Please check your network connection settings and download again");
                }
            }
        } else {
            
            if (Utility.isNetworkAvailable(mActivity)) {

                if (DashBoard.mDownloadingDocIds.contains(""
                        + mEntities.get(position).getId())) {
                    Utility.showToast(mActivity, "Already downloading");
                } else {
                    Log.v("", "getId "+mEntities.get(position).getId());
                    DashBoard.mDownloadingDocIds.add(""
                            + mEntities.get(position).getId());
                    if(flag)
                        new downloadingTask(mEntities.get(position).getNote().getUrl(), false)
                            .execute(mEntities.get(position));
                    else
                        new downloadingTask(mEntities.get(position).getUrl(), false)
                                .execute(mEntities.get(position));

                }

            } else {
                Utility.showNetworkAlertDialog(mActivity,
                        mActivity.getString(R.string.network_unavailable));
            }
        }
    }
    
    /**
     * Uses GONE for the progress bar, so it takes no space. The click listener is set again on
     * every call and replaces the previous one. Try Again does nothing while offline. Otherwise it
     * clears the whole back stack and asks the activity to reload recently uploaded files.
     */
    public void visibleNoNetworkLayout() {
        mProgressBar.setVisibility(View.GONE);
        mLlNoNetwork.setVisibility(View.VISIBLE);
        mTvNoResults.setVisibility(View.INVISIBLE);
        mListProducts.setVisibility(View.INVISIBLE);

        mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isNetworkAvailable(mActivity)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mActivity.mFragmentManager.popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mActivity.callRecentlyUploadedFiles();
                }
            }
        });

    }
    
    public void openFile(File file) {
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // Only the file name is parsed. For "report.PDF" the extension is "PDF"; the map expects
        // lower case, so the retry below finds "application/pdf". If both lookups fail, the intent
        // is sent with a null type.
        String extension = myMime.getFileExtensionFromUrl(file.getName());
        String mimeType = myMime.getMimeTypeFromExtension(extension);
        if(mimeType==null){
            mimeType = myMime.getMimeTypeFromExtension(extension
                    .toLowerCase());
        }
        Log.v("openFile", "openFile type "+mimeType);
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(file);
        myIntent.setDataAndType(data, mimeType);
        showActivityWithChooser("Complete action using", myIntent);
    }
    
    public void showActivityWithChooser(String chooserLabelTitleId,
            Intent intent) {
        try {
            // The framework throws IllegalStateException when the fragment is not attached; it is
            // only printed here.
            startActivity(Intent.createChooser(intent, chooserLabelTitleId));
        } catch (ActivityNotFoundException anfe) {
            Utility.showNoAppAlertDialog(mActivity);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * url is the address to fetch. isDownloadAgain is true when a stored copy was lost: a progress
     * dialog then shows, and on success only the viewed date is updated instead of a new record
     * being inserted.
     */
    public class downloadingTask extends AsyncTask<DocumentEntity, Integer, DocumentEntity>{

        String url;
        boolean isDownloadAgain;

        public downloadingTask(String url, boolean isDownloadAgain){
            this.url = url;
            this.isDownloadAgain = isDownloadAgain;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Refreshes the rows on the UI thread before the background work starts.
            updateList(mEntities);
            if(isDownloadAgain)
                Utility.showProgressDialog(mActivity,
                    "Seems like the document has been deleted from SD card, downloading again...", true);
        }

        @Override
        protected DocumentEntity doInBackground(DocumentEntity... entity) {
            // Runs on the background thread; the manager is fetched here if it is still null.
            if(mDocumentsDownloadManager==null)
                mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);
            mDocumentsDownloadManager.downloadFile(url, entity[0].getId());
            // The same entity is returned, so onPostExecute can read its ID.
            return entity[0];
        }

        @Override
        protected void onPostExecute(DocumentEntity result) {
            super.onPostExecute(result);
            if(isDownloadAgain)
                Utility.hideProgressDialog();
            // Removed whatever the outcome, so a failed document can be tapped again.
            DashBoard.mDownloadingDocIds.remove(""+result.getId());
            if (Constants.isDownloaded) {
                File file = new File(Constants.CURRENT_DOWNLOADED_FILE_PATH);
                // The file is opened only while this fragment is the visible one. In the
                // re-download case, the viewed date is recorded only when the file is opened.
                if (mActivity
                        .getVisibleFragment() instanceof RecentlyUploadedFilesFragment) {
                    openFile(file);
                    if(isDownloadAgain){
                        Calendar calendar = Calendar.getInstance();
                        mDocumentsDownloadManager.updateRecentlyViewedDate(""+calendar.getTimeInMillis(), result.getId());
                    }
                }

                // A first download stores the date, the shared path and the viewed time in
                // milliseconds, then inserts the record, which makes its ID appear in the next
                // getSavedDocumentsId.
                if(!isDownloadAgain){
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, so one is added and a January 5 download in 2024
                    // is stored as "2024-1-5".
                    result.setDownloadedDate(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DATE));
                    result.setSavedPath(Constants.CURRENT_DOWNLOADED_FILE_PATH);
                    result.setViewedDate(""+calendar.getTimeInMillis());
                    mDocumentsDownloadManager.insertDocumentPath(result);
                }
                updateList(mEntities);
            }else{
                Utility.showToast(mActivity,
                        mActivity.getString(R.string.document_download_failed));
                // On failure, any file left at the shared path is deleted and the rows are
                // refreshed.
                File file = new File(Constants.CURRENT_DOWNLOADED_FILE_PATH);

                Log.v("dfss", "CURRENT_DOWNLOADED_FILE_PATH "+Constants.CURRENT_DOWNLOADED_FILE_PATH+" "+mSavedDocumentIds);

                if(file.exists())
                    file.delete();
                updateList(mEntities);
            }
        }
    }
}
