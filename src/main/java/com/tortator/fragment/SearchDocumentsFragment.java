/*
 * A search screen that checks the typed text, hands it to the host DashBoard activity's search
 * call and shows a list of matching documents handed back through updateList. Tapping a result
 * picks either the note's URL or the document's own URL. It then opens a copy already on disk or
 * downloads one in a background task. Views are looked up in init, so onCreateView must run before
 * searchDoc, updateList or a download task touches them. The result list, the saved-id list and
 * the adapter are shared fields. In-progress downloads are tracked in DashBoard's static id set.
 */
package com.tortator.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

/**
 * Implements the list's item-click listener itself, so onItemClick receives taps on result rows by
 * their position in mDocumentEntities.
 */
public class SearchDocumentsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Cast from getActivity in onCreateView, so hosting this fragment in any activity other than
     * DashBoard throws ClassCastException there.
     */
    private DashBoard mActivity;
    private DocumentsDownloadManager mDocumentsDownloadManager;
    private EditText mEtSearchText;
    private Button mBtnSearch;
    private RelativeLayout mRlSearch;
    private ListView mListDocuments;
    private Button mBtnTryAgain;
    private DocumentItemListAdapter mItemAdapter;
    private View mRootview;
    /**
     * Public and static, so other classes can reach it; each init replaces it with the header of
     * the newest view, and updateList makes it visible.
     */
    public static LinearLayout mLlheader;
    private TextView mTvNoResults;
    private LinearLayout mLlNoNetwork;
    private Dialog mAlertDialog;
    private ProgressBar mProgressBar;
    private TextView mTvSearchMessage;
    /**
     * Stays null until the first call to updateList, and outlives the view, so init can rebuild
     * the list when the view is created again.
     */
    private ArrayList<DocumentEntity> mDocumentEntities;
    /**
     * Reloaded from the download manager in onCreateView, in init and in updateList, so the
     * adapter and downloadCheck see documents saved since the last render.
     */
    private ArrayList<Integer> mSavedDocumentIds;

    /**
     * Dismisses any popup the adapter still shows; the null check covers a fragment destroyed
     * before any results were listed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mItemAdapter != null) {
            mItemAdapter.dismissPopup();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mActivity = (DashBoard) getActivity();
        mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);

        // Read before init, because init hands the saved ids to a new adapter when results already
        // exist.
        mSavedDocumentIds = mDocumentsDownloadManager.getSavedDocumentsId();


        // On tablets the dashboard's horizontal scroll view is hidden, and init also hides this
        // fragment's own search bar.
        if (Utility.isTablet(getContext())) {
            DashBoard.mHorizontalScrollView.setVisibility(View.GONE);

        }

        Log.v("SD", "SD onCreateView");
        // Must come before init, which finds every view under mRootview.
        mRootview = inflater.inflate(R.layout.fragment_search_documents, container, false);
        init();

        // Registered after init because mBtnSearch and mEtSearchText are only assigned there.
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDoc(mEtSearchText, v);
            }
        });

        mEtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter searches on its key press alone, not again on its release.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN)
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    searchDoc(mEtSearchText, v);
                }
                // Returning false leaves the event unconsumed, so the default handling of the key
                // or editor action still runs after the search.
                return false;
            }
        });

        return mRootview;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("SD", "SD onActivityCreated");
    }

    /**
     * Each call builds a new non-cancelable dialog. The OK handler dismisses it through
     * mAlertDialog, which is set before the dialog is shown.
     */
    public void showOfflineAlertDialog() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);

        alertDialogBuilder.setTitle(getString(R.string.alert));
        alertDialogBuilder.setMessage(getString(R.string.saved_doc_message))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                    }
                });

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.setCancelable(false);
        if (mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }


    /*Search doc*/
    public void searchDoc(EditText editText, View v) {
        // Dropping the adapter makes the next updateList build a fresh one for the new results
        // instead of updating the old one.
        mItemAdapter = null;
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the window token of whichever view started the search, the button or the text
        // field, to close the keyboard.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Trimmed first, so input of only spaces counts as empty and shows the empty-search toast.
        if (editText.getText().toString().trim().length() > 0) {
            // Only letters, digits and spaces pass, e.g. "tax form 2" is accepted while "tax-form"
            // shows the special-character toast.
            if (editText.getText().toString().trim().matches("[a-zA-Z0-9 ]+")) {
                String search_text = editText.getText().toString().trim();
                // Spaces are the only character the pattern allows that needs escaping, e.g. "tax
                // form 2" becomes "tax%20form%202".
                if (search_text.contains(" ")) {
                    search_text = search_text.replace(" ", "%20");
                }


                // With a connection, every result view is hidden and the progress bar shown while
                // the host runs the search. Without one, only the no-network panel is shown.
                if (Utility.isNetworkAvailable(mActivity)) {
                    mListDocuments.setVisibility(View.INVISIBLE);
                    mLlNoNetwork.setVisibility(View.INVISIBLE);
                    mTvSearchMessage.setVisibility(View.INVISIBLE);
                    mTvNoResults.setVisibility(View.INVISIBLE);
                    mActivity.callSearchDocAPI(search_text);
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    visibleNoNetworkLayout();
                }


            } else {
                Utility.showToast(mActivity, getString(R.string.special_character_validation));
            }
        } else {
            Utility.showToast(mActivity, getString(R.string.empty_search_text));
        }
    }


    /**
     * Shows only the no-network panel and sets a new Try Again listener on every call. Tapping it
     * does nothing while the device is still offline.
     */
    public void visibleNoNetworkLayout() {
        mTvSearchMessage.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mLlNoNetwork.setVisibility(View.VISIBLE);
        mTvNoResults.setVisibility(View.INVISIBLE);
        mListDocuments.setVisibility(View.INVISIBLE);


        mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isNetworkAvailable(mActivity)) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mLlNoNetwork.setVisibility(View.INVISIBLE);
                    // Runs the full search again, including the empty and character checks, on the
                    // text still in the field.
                    searchDoc(mEtSearchText, v);


                }
            }
        });
    }

    /**
     * Binds every view, applies the dashboard's Arial typeface and restores the list from
     * mDocumentEntities when the view is created again.
     */
    public void init() {
        Log.v("Search", "init");
        mRlSearch = (RelativeLayout) mRootview.findViewById(R.id.rl1);


        // Tablets get no search bar here; phones always show it.
        if (Utility.isTablet(mActivity)) {
            mRlSearch.setVisibility(View.GONE);
        } else {
            mRlSearch.setVisibility(View.VISIBLE);
        }
        mProgressBar = (ProgressBar) mRootview.findViewById(R.id.progressBar);
        mLlNoNetwork = (LinearLayout) mRootview.findViewById(R.id.ll_no_network);
        mLlheader = (LinearLayout) mRootview.findViewById(R.id.ll_header);
        mBtnTryAgain = (Button) mRootview.findViewById(R.id.btn_try_again);
        mTvNoResults = (TextView) mRootview.findViewById(R.id.txt_no_results);
        mTvSearchMessage = (TextView) mRootview.findViewById(R.id.txt_search_message);
        mBtnSearch = (Button) mRootview.findViewById(R.id.btn_search);
        mEtSearchText = (EditText) mRootview.findViewById(R.id.et_search_text);
        // The keyboard shows a Done action that triggers the listener in onCreateView. The two
        // flags keep the field inline instead of in a full-screen editor in landscape.
        mEtSearchText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        mListDocuments = (ListView) mRootview.findViewById(R.id.list_documents);


        mBtnTryAgain.setTypeface(DashBoard.mTfArial);
        mTvNoResults.setTypeface(DashBoard.mTfArial);
        mEtSearchText.setTypeface(DashBoard.mTfArial);
        mBtnSearch.setTypeface(DashBoard.mTfArial);
        mTvSearchMessage.setTypeface(DashBoard.mTfArial);

        mListDocuments.setOnItemClickListener(this);


        // Three states: null means no search yet and shows the prompt. A non-empty list rebuilds
        // the adapter. An empty list also shows the prompt rather than the no-results text.
        if (mDocumentEntities == null) {
            mListDocuments.setVisibility(View.INVISIBLE);
            mTvSearchMessage.setVisibility(View.VISIBLE);

        } else if (mDocumentEntities.size() > 0) {

            mTvSearchMessage.setVisibility(View.INVISIBLE);
            mTvNoResults.setVisibility(View.INVISIBLE);
            mListDocuments.setVisibility(View.VISIBLE);

            // Saved ids are reloaded here, so rows downloaded while the view was gone are marked
            // as saved.
            mSavedDocumentIds = mDocumentsDownloadManager.getSavedDocumentsId();
            mItemAdapter = new DocumentItemListAdapter(mActivity, mDocumentEntities, mSavedDocumentIds);
            mListDocuments.setAdapter(mItemAdapter);
        } else {
            mListDocuments.setVisibility(View.INVISIBLE);
            mTvSearchMessage.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Closes the keyboard before stopping; the focus check avoids reading a window token from a
     * null view.
     */
    @Override
    public void onStop() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getApplicationWindowToken(), 0);
        }
        super.onStop();
    }

    /**
     * Takes a search result list, and is also called by the download task to refresh saved
     * markers. A null list shows the no-network panel when offline, otherwise the no-results text.
     */
    public void updateList(ArrayList<DocumentEntity> documentEntities) {

        Log.v("Search", "updateList");
        mProgressBar.setVisibility(View.INVISIBLE);
        mLlheader.setVisibility(View.VISIBLE);

        // Reloaded on every update, so a document finished by downloadingTask appears as saved
        // when the list is drawn again.
        mSavedDocumentIds = mDocumentsDownloadManager.getSavedDocumentsId();


        mDocumentEntities = documentEntities;
        if (mDocumentEntities != null) {
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            // The adapter is null after a new search or before any results, so a new one is built.
            // Refreshes from the download task reuse the existing adapter.
            if (mItemAdapter == null) {
                mItemAdapter = new DocumentItemListAdapter(mActivity, mDocumentEntities, mSavedDocumentIds);
                mListDocuments.setAdapter(mItemAdapter);
            } else {
                mItemAdapter.updateList(mDocumentEntities, mSavedDocumentIds);
            }

            if (mDocumentEntities.size() > 0) {
                mListDocuments.setVisibility(View.VISIBLE);
                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListDocuments.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }

        } else {
            if (!Utility.isNetworkAvailable(mActivity)) {
                visibleNoNetworkLayout();
            } else {
                mLlNoNetwork.setVisibility(View.INVISIBLE);
                mListDocuments.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Examples: note URL "a.pdf" opens the note (flag true); note URL "a.zip" with own URL "b.pdf"
     * opens the document (flag false). A note whose URL is null only logs and never falls back to
     * the document's own URL.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A document that has a note is opened in note mode, unless the note is an archive; then,
        // and with no note, it is opened from its own URL. Urls containing .zip or .gz are never
        // downloaded or opened.
        if (mDocumentEntities.get(position).getNote() != null) {
            if (mDocumentEntities.get(position).getNote().getUrl() != null) {
                if (!mDocumentEntities.get(position).getNote().getUrl().contains(".zip") && !mDocumentEntities.get(position).getNote().getUrl().contains(".gz")) {
                    downloadCheck(position, true);
                } else if (mDocumentEntities.get(position).getUrl() != null && !mDocumentEntities.get(position).getUrl().contains(".zip") && !mDocumentEntities.get(position).getUrl().contains(".gz")) {
                    downloadCheck(position, false);
                }
            } else {
                Log.v("RecentlyFrag", "Note URL is null..");
            }
        } else if (mDocumentEntities.get(position).getUrl() != null) {

            if (!mDocumentEntities.get(position).getUrl().contains(".zip") && !mDocumentEntities.get(position).getUrl().contains(".gz")) {
                downloadCheck(position, false);
            }
        } else {
            Log.v("RecentlyFrag", "else URL is null..");
        }
    }

    /**
     * Opens the local copy if it is still on disk; otherwise starts a download. The flag says
     * whether the note's URL is fetched in place of the document's own.
     * DashBoard.mDownloadingDocIds, holding ids as strings, stops a second download of the same
     * document from starting while one is running.
     */
    private void downloadCheck(int position, boolean flag) {
        // Both branches start the same download. They differ only in the isDownloadAgain argument,
        // which is true when the document is recorded as saved but its file is gone.
        if (mSavedDocumentIds != null && mSavedDocumentIds.contains(mDocumentEntities.get(position).getId())) {
            DocumentEntity documentEntity = mDocumentsDownloadManager.getSavedDocumentDetail(mDocumentEntities.get(position).getId());

            // The path comes from the download manager's stored record, not from the search result
            // entity.
            File file = new File(documentEntity.getSavedPath());
            if (file.exists()) {
                openFile(file);
            } else {
                if (Utility.isNetworkAvailable(mActivity)) {

                    // The check and the add both run on the main thread, and the task removes the
                    // id in onPostExecute.
                    if (DashBoard.mDownloadingDocIds.contains("" + mDocumentEntities.get(position).getId())) {
                        Utility.showToast(mActivity, "Already downloading");
                    } else {
                        DashBoard.mDownloadingDocIds.add("" + mDocumentEntities.get(position).getId());
                        // Flag true calls getNote without a null check; onItemClick only passes
                        // true after it has seen a note and its URL that are not null.
                        new downloadingTask(flag ? mDocumentEntities.get(position).getNote().getUrl() : mDocumentEntities.get(position).getUrl(), true)
                                .execute(mDocumentEntities.get(position));
                    }
                } else {
                    Utility.showNetworkAlertDialog(mActivity, mActivity.getResources().getString(R.string.network_unavailable));
                }
            }
        } else {

            if (Utility.isNetworkAvailable(mActivity)) {
                if (DashBoard.mDownloadingDocIds.contains("" + mDocumentEntities.get(position).getId())) {
                    Utility.showToast(mActivity, "Already downloading");
                } else {
                    DashBoard.mDownloadingDocIds.add("" + mDocumentEntities.get(position).getId());
                    new downloadingTask(flag ? mDocumentEntities.get(position).getNote().getUrl() : mDocumentEntities.get(position).getUrl(), false)
                            .execute(mDocumentEntities.get(position));
                }
            } else {
                Utility.showNetworkAlertDialog(mActivity, mActivity.getResources().getString(R.string.network_unavailable));
            }
        }
    }

    /**
     * Finds the MIME type from the file extension. If the exact case is not mapped, it tries again
     * in lower case, e.g. "Report.PDF" fails on "PDF" and then maps "pdf" to application/pdf. The
     * type may still be null, and the intent is sent without one.
     */
    public void openFile(File file) {

        MimeTypeMap map = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = map.getMimeTypeFromExtension(ext);

        if (type == null) {
            type = map.getMimeTypeFromExtension(ext.toLowerCase());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(file);

        intent.setDataAndType(data, type);
        showActivityWithChooser("Complete action using", intent);
    }

    /**
     * With no app able to open the file, an alert is shown. An IllegalStateException from
     * startActivity, raised when the fragment is not attached, is only printed.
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

    /**
     * Keeps the chosen URL and whether this is a new download of a file that was already saved.
     * The outcome is read from Constants.isDownloaded and Constants.CURRENT_DOWNLOADED_FILE_PATH,
     * not from the task's result, so those static values must describe this download by the time
     * onPostExecute runs.
     */
    public class downloadingTask extends AsyncTask<DocumentEntity, Integer, DocumentEntity> {
        String url;
        boolean isDownloadAgain;

        public downloadingTask(String str, boolean flag) {
            url = str;
            isDownloadAgain = flag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download, redrawing the current results with
            // freshly loaded saved ids.
            updateList(mDocumentEntities);
            if (isDownloadAgain) {
                Utility.showProgressDialog(mActivity, "Seems like the document has been deleted from SD card, downloading again...", true);
            }
        }

        @Override
        protected DocumentEntity doInBackground(DocumentEntity... params) {
            // Gets the manager again if it is null before downloading.
            if (mDocumentsDownloadManager == null) {
                mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);
            }
            // The download runs on the worker thread. The entity is returned so onPostExecute
            // knows which id finished.
            mDocumentsDownloadManager.downloadFile(url, params[0].getId());

            return params[0];

        }

        @Override
        protected void onPostExecute(DocumentEntity entity) {
            super.onPostExecute(entity);
            if (isDownloadAgain) {
                Utility.hideProgressDialog();
            }
            // The id is removed on success and on failure, so the same row can start a download
            // again later.
            DashBoard.mDownloadingDocIds.remove("" + entity.getId());
            if (Constants.isDownloaded) {
                File file = new File(Constants.CURRENT_DOWNLOADED_FILE_PATH);

                // Opens the file only while this search screen is still the visible fragment;
                // otherwise the download is only stored.
                if (mActivity.getVisibleFragment() instanceof SearchDocumentsFragment) {
                    openFile(file);
                    // A new download of a saved document only stamps its recently viewed time by
                    // id. A first download stores the viewed time with the full record below.
                    if (isDownloadAgain) {
                        Calendar calendar = Calendar.getInstance();
                        mDocumentsDownloadManager.updateRecentlyViewedDate("" + calendar.getTimeInMillis(), entity.getId());
                    }
                }


                // A first download is stored with its path and dates. Calendar.MONTH starts at
                // zero, so one is added and 5 March is saved as "3-5" after the year.
                if (!isDownloadAgain) {
                    Calendar calendar = Calendar.getInstance();
                    entity.setDownloadedDate(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                    entity.setSavedPath(Constants.CURRENT_DOWNLOADED_FILE_PATH);
                    entity.setViewedDate("" + calendar.getTimeInMillis());
                    mDocumentsDownloadManager.insertDocumentPath(entity);
                }
                // Redraws the results so the newly stored document appears as saved.
                updateList(mDocumentEntities);
            } else {
                Utility.showToast(mActivity, mActivity.getString(R.string.document_download_failed));
            }

        }
    }

}
