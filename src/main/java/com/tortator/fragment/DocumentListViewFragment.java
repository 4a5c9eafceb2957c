/*
 * Lists documents, and on a row click opens the saved copy or downloads it first and then opens
 * it. A click goes from onItemClick to checkForDownload, which picks the URL, then to
 * downloadCheck, which either opens the file on disk or starts a downloadingTask. The task's
 * onPostExecute records the download through DocumentsDownloadManager, calls updateList and opens
 * the file. Running downloads are tracked by id string in the static DashBoard.mDownloadingDocIds
 * set: an id is added before a task starts and removed when it ends. Every method that touches a
 * view needs init to have bound the views in onCreateView first.
 */
package com.tortator.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.tortator.adapter.DocumentItemListAdapter;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.model.DocumentEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class DocumentListViewFragment extends Fragment implements AdapterView.OnItemClickListener {

    private DashBoard mActivity;
    private View mRootview;
    private ListView mListProducts;
    private TextView mTvNoResults;
    private ProgressBar mProgressBar;
    /**
     * Documents shown, from the constructor or from updateList; a row position indexes this list
     * directly in the click handlers.
     */
    private ArrayList<DocumentEntity> mEntities;
    private DocumentItemListAdapter mItemAdapter;
    private Button mBtnTryAgain;
    private LinearLayout mLlNoNetwork;
    private DocumentsDownloadManager mDocumentsDownloadManager;
    /**
     * Ids of documents already stored by DocumentsDownloadManager; read in onCreateView and read
     * again on every updateList, so the adapter and downloadCheck see newly saved documents.
     */
    private ArrayList<Integer> mSavedDocumentIds;

    /**
     * Android re-creates fragments through this empty constructor, which leaves mEntities null, so
     * onCreateView takes the no-data branch until updateList is called.
     */
    public DocumentListViewFragment() {
    }


    public DocumentListViewFragment(ArrayList<DocumentEntity> entities) {
        mEntities = entities;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootview = inflater.inflate(R.layout.fragment_list, container, false);
        mActivity = (DashBoard) getActivity();
        init();


        // The manager must be set before the saved ids are read and before any click, because
        // downloadCheck and updateList use it without a null check.
        mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);

        mSavedDocumentIds = mDocumentsDownloadManager.getSavedDocumentsId();

        mProgressBar.setVisibility(View.INVISIBLE);

        // Null means no data was given; then only the offline case changes the layout, and
        // otherwise the inflated visibility stays apart from the hidden progress bar.
        if (mEntities != null) {

            mLlNoNetwork.setVisibility(View.INVISIBLE);

            mItemAdapter = new DocumentItemListAdapter(mActivity, mEntities, mSavedDocumentIds);

            mListProducts.setAdapter(mItemAdapter);

            if (mEntities.size() > 0) {

                mListProducts.setVisibility(View.VISIBLE);

                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }

        } else {
            if (!Utility.isNetworkAvailable(mActivity)) {
                visibleNoNetworkLayout();
            }
        }
        return mRootview;

    }

    /**
     * Binds the views of R.layout.fragment_list; this must run before any other method here
     * touches a view.
     */
    public void init() {
        mProgressBar = (ProgressBar) mRootview.findViewById(R.id.progressBar);

        mLlNoNetwork = (LinearLayout) mRootview.findViewById(R.id.ll_no_network);

        mBtnTryAgain = (Button) mRootview.findViewById(R.id.btn_try_again);

        mTvNoResults = (TextView) mRootview.findViewById(R.id.txt_no_results);

        mListProducts = (ListView) mRootview.findViewById(R.id.list_items);
        mListProducts.setOnItemClickListener(this);

        mBtnTryAgain.setTypeface(DashBoard.mTfArial);

        mTvNoResults.setTypeface(DashBoard.mTfArial);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        checkForDownload(position);
    }

    /**
     * A document with a note opens the note URL, or its own URL when the note is an archive; one
     * without a note uses its own URL; archive URLs containing ".zip" or ".gz" are never opened.
     */
    private void checkForDownload(int position) {
        if (mEntities.get(position).getNote() != null) {
            if (mEntities.get(position).getNote().getUrl() != null) {
                // The first check reads the note URL and the second the entity URL, so each URL is
                // opened only when it holds no archive extension.
                if (!mEntities.get(position).getNote().getUrl().contains(".zip") &&
                        !mEntities.get(position).getNote().getUrl().contains(".gz")) {

                    downloadCheck(position, true);

                } else {
                    // Example: note URL "a.zip" and entity URL "a.pdf" lead to
                    // downloadCheck(position, false) with "a.pdf"; if both hold an archive
                    // extension nothing happens. The test is a substring match, so "a.zip?v=1"
                    // also counts as an archive.
                    if (mEntities.get(position).getUrl() != null && !mEntities.get(position).getUrl().contains(".zip") &&
                            !mEntities.get(position).getUrl().contains(".gz")) {

                        downloadCheck(position, false);
                    }
                }
            } else {
                // A note without a URL ends here with only a log line, even when the entity has a
                // URL of its own.
                Log.v("RecentlyFrag", "Note URL is null..");
            }
        } else {
            if (mEntities.get(position).getUrl() != null) {

                if (!mEntities.get(position).getUrl().contains(".zip") &&
                        !mEntities.get(position).getUrl().contains(".gz")) {
                    downloadCheck(position, false);
                }


            } else {
                Log.v("RecentlyFrag", "else URL is null..");
            }
        }
    }

    /**
     * Here isDownloadAgain only chooses the URL: true downloads the note URL, false the entity
     * URL. The outcome depends on whether the id is in mSavedDocumentIds and whether the saved
     * file still exists. Saved and present opens it at once; saved but missing downloads again
     * with the task flag true; not saved downloads with the task flag false.
     */
    private void downloadCheck(int position, boolean isDownloadAgain) {
        if (mSavedDocumentIds != null && mSavedDocumentIds.contains(mEntities.get(position).getId())) {
            DocumentEntity documentEntity = mDocumentsDownloadManager.getSavedDocumentDetail(mEntities.get(position).getId());
            File file = new File(documentEntity.getSavedPath());
            if (file.exists()) {
                openFile(file);
            } else {
                if (Utility.isNetworkAvailable(mActivity)) {

                    // Ids are compared as strings, so id 42 is kept as "42"; a second click while
                    // that download runs only shows a toast.
                    if (DashBoard.mDownloadingDocIds.contains("" + mEntities.get(position).getId())) {
                        Utility.showToast(mActivity, "Already downloading");
                    } else {
                        // The id is added before the task starts so a quick second click is
                        // refused; onPostExecute removes it whether or not the download worked.
                        DashBoard.mDownloadingDocIds.add("" + mEntities.get(position).getId());

                        if (isDownloadAgain)
                            new downloadingTask(mEntities.get(position).getNote().getUrl(), true).execute(mEntities.get(position));
                        else
                            new downloadingTask(mEntities.get(position).getUrl(), true).execute(mEntities.get(position));
                    }

                } else {
                    Utility.showNetworkAlertDialog(mActivity, "Seems like the document has been deleted from SD card," +
                            " Please check your network connection settings and download again");
                }
            }
        } else {

            if (Utility.isNetworkAvailable(mActivity)) {

                if (DashBoard.mDownloadingDocIds.contains("" + mEntities.get(position).getId())) {
                    Utility.showToast(mActivity, "Already downloading");
                } else {
                    DashBoard.mDownloadingDocIds.add("" + mEntities.get(position).getId());

                    if (isDownloadAgain)
                        new downloadingTask(mEntities.get(position).getNote().getUrl(), false).execute(mEntities.get(position));
                    else
                        new downloadingTask(mEntities.get(position).getUrl(), false).execute(mEntities.get(position));
                }

            } else {
                Utility.showNetworkAlertDialog(mActivity, mActivity.getString(R.string.network_unavailable));
            }
        }
    }

    /**
     * Downloads one document off the main thread. Its isDownloadAgain flag differs from the one of
     * downloadCheck: true means the document was saved before and its file is gone, so a progress
     * dialog is shown and the stored record is updated rather than inserted.
     */
    public class downloadingTask extends AsyncTask<DocumentEntity, Integer, DocumentEntity> {

        String url;

        boolean isDownloadAgain;

        public downloadingTask(String url, boolean isDownloadAgain) {
            this.url = url;
            this.isDownloadAgain = isDownloadAgain;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Redraws the list while the id is already in the downloading set.
            updateList(mEntities);
            if (isDownloadAgain) {
                Utility.showProgressDialog(mActivity, "Seems like the document has been deleted from SD card, downloading again...", true);
            }
        }

        @Override
        protected DocumentEntity doInBackground(DocumentEntity... entity) {

            // The manager is fetched again when the field is null, since downloadFile below needs
            // it.
            if (mDocumentsDownloadManager == null)
                mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);
            // downloadFile blocks this background thread; its outcome is read later from
            // Constants.isDownloaded and Constants.CURRENT_DOWNLOADED_FILE_PATH, not from a return
            // value. The entity is returned so onPostExecute knows which id finished.
            mDocumentsDownloadManager.downloadFile(url, entity[0].getId());
            return entity[0];
        }

        @Override
        protected void onPostExecute(DocumentEntity result) {
            super.onPostExecute(result);

            if (isDownloadAgain) {
                Utility.hideProgressDialog();
            }
            // Removed before the result is checked, so after a failed download the same row can be
            // clicked again.
            DashBoard.mDownloadingDocIds.remove("" + result.getId());

            Log.v("onpostexecute", "" + result.getId());


            if (Constants.isDownloaded) {

                // The path comes from the static Constants field that holds the file of the last
                // download.
                File file = new File(Constants.CURRENT_DOWNLOADED_FILE_PATH);

                // The file is opened only while a fragment of this type is the visible one, so a
                // finished download does not launch a viewer over another screen.
                if (mActivity.getVisibleFragment() instanceof DocumentListViewFragment) {
                    openFile(file);
                    // For a download done again the record already exists, so only its viewed
                    // date, in milliseconds as a string, is updated, and only while this screen is
                    // visible.
                    if (isDownloadAgain) {
                        Calendar calendar = Calendar.getInstance();
                        mDocumentsDownloadManager.updateRecentlyViewedDate(calendar.getTimeInMillis() + "", result.getId());
                    }
                }
                // A first download creates the stored record with the date as year-month-day, the
                // path of the new file and the viewed time in milliseconds as a string.
                if (!isDownloadAgain) {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH is zero based, so one is added: a download on 5 March is stored
                    // as "2024-3-5".
                    result.setDownloadedDate(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                    result.setSavedPath(Constants.CURRENT_DOWNLOADED_FILE_PATH);
                    result.setViewedDate(calendar.getTimeInMillis() + "");
                    mDocumentsDownloadManager.insertDocumentPath(result);
                }

                // Reads the saved ids again so the row of the new document shows as saved.
                updateList(mEntities);
            } else {
                // The activity is kept in a field, so this works after the fragment is detached.
                Utility.showToast(mActivity, mActivity.getString(R.string.document_download_failed));
                updateList(mEntities);
            }

        }
    }

    /**
     * Rebinds the list to entities and to saved ids freshly read from the manager, keeping the
     * existing adapter when there is one. A null list shows the no-network layout when offline and
     * the empty-results text when online.
     */
    public void updateList(ArrayList<DocumentEntity> entities) {

        mSavedDocumentIds = mDocumentsDownloadManager.getSavedDocumentsId();
        mEntities = entities;
        if (mEntities != null) {

            mLlNoNetwork.setVisibility(View.INVISIBLE);

            if (mItemAdapter == null) {
                mItemAdapter = new DocumentItemListAdapter(mActivity, mEntities, mSavedDocumentIds);
                mListProducts.setAdapter(mItemAdapter);
            } else {
                mItemAdapter.updateList(mEntities, mSavedDocumentIds);
            }

            if (mEntities.size() > 0) {

                mListProducts.setVisibility(View.VISIBLE);

                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }

        } else {
            if (!Utility.isNetworkAvailable(mActivity)) {
                visibleNoNetworkLayout();
            } else {
                mLlNoNetwork.setVisibility(View.INVISIBLE);
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Shows only the no-network layout and arms its button; a click while still offline does
     * nothing, and an online click asks the activity to fetch the list for its mDocumentTypeID.
     */
    public void visibleNoNetworkLayout() {


        mLlNoNetwork.setVisibility(View.VISIBLE);

        mTvNoResults.setVisibility(View.INVISIBLE);

        mListProducts.setVisibility(View.INVISIBLE);

        mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isNetworkAvailable(mActivity)) {
                    mActivity.callOnlyGetDocumentListAPI(mActivity.mDocumentTypeID, Constants.DOCUMENT_TYPE_ID_RESPONSE);
                }
            }
        });

    }

    /**
     * Builds an ACTION_VIEW intent with a MIME type taken from the file extension. Example:
     * "Guide.PDF" gives extension "PDF"; if that finds no type, "pdf" gives "application/pdf". A
     * type still null leaves the intent with no type.
     */
    public void openFile(File file) {

        // Get URI and MIME type of file
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = map.getMimeTypeFromExtension(ext);

        // If there is no mimetype for extension, check lower case extension.
        if (type == null)
            type = map.getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(file);
        intent.setDataAndType(data, type);

        // Checked here as well because downloadCheck calls openFile directly for files already on
        // disk.
        if (mActivity.getVisibleFragment() instanceof DocumentListViewFragment) {
            showActivityWithChooser("Complete action using", intent);
        }
    }

    /**
     * Wraps the intent in a chooser titled with the given text. When no app handles it an alert is
     * shown; an IllegalStateException, which Fragment.startActivity throws when the fragment is
     * not attached, is only printed.
     */
    public void showActivityWithChooser(String chooserLabelTitleId, Intent intent) {
        try {
            startActivity(Intent.createChooser(intent, chooserLabelTitleId));
        } catch (ActivityNotFoundException e) {
            Utility.showNoAppAlertDialog(mActivity);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any popup the adapter shows so it does not outlive the fragment.
        if (mItemAdapter != null) {
            mItemAdapter.dismissPopup();
        }
    }

}
