/*
 * Shows a list of documents and, on tap, opens a stored copy or downloads the file and then opens
 * it with an app chooser. onCreateView inflates the layout and calls init() to find the widgets;
 * the manager and saved ids must be read before any adapter is built. A tap goes from onItemClick
 * to downloadCheck to a downloadingTask. The task's onPostExecute saves the record, opens the file
 * and refreshes the list through updateList. Document ids being fetched sit as strings in the
 * static DashBoard.mDownloadingDocIds, so every fragment instance sees the same in-progress set.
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

public class TechDocListViewFragment extends Fragment implements AdapterView.OnItemClickListener{

    private DashBoard mActivity;
    /**
     * Null until passed to the constructor or to updateList; while null the view shows the loader,
     * or the no-network panel when offline.
     */
    private ArrayList<DocumentEntity> mEntities;
    private Button mBtnTryAgain;
    private ProgressBar mProgressBar;
    private ListView mListProducts;
    private TextView mTvNoResults;
    private DocumentItemListAdapter mItemAdapter;
    private LinearLayout mLlNoNetwork;
    private View mRootview;
    private DocumentsDownloadManager mDocumentsDownloadManager;
    /**
     * Ids of documents that have a stored local copy; re-read from the manager on each updateList
     * so the adapter can mark newly saved items.
     */
    private ArrayList<Integer> mSavedDocumentIds;
    /**
     * Static, so it holds the header of whichever instance ran init() most recently, until that
     * view is destroyed, and it can be read without a fragment reference.
     */
    public static  LinearLayout mll_header;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter exists only once a list has been shown, so it may still be null here.
        if (mItemAdapter != null) {
            mItemAdapter.dismissPopup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static header goes with this view, unless a newer instance has set its own.
        if (mll_header == mRootview.findViewById(R.id.ll_header)) {
            mll_header = null;
        }
    }

    /**
     * Leaves mEntities null, so the view starts in the loading state until updateList supplies the
     * documents.
     */
    public  TechDocListViewFragment() {
    }

    public TechDocListViewFragment(ArrayList<DocumentEntity> entities) {
        mEntities = entities;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init() looks up widgets inside mRootview, so it must come after this inflate.
        mRootview=inflater.inflate(R.layout.fragment_list,container,false);

        mActivity=(DashBoard)getActivity();

        init();
        mDocumentsDownloadManager=DocumentsDownloadManager.getInstance(mActivity);
        // The manager and the saved ids are set here, before the adapter below is built, because
        // the adapter takes the ids as an argument.
        mSavedDocumentIds=mDocumentsDownloadManager.getSavedDocumentsId();

        // Entities given at construction are shown at once: an empty list shows the no-results
        // text. Without entities the loader spins, and offline the no-network panel replaces it.
        if (mEntities != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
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
            mProgressBar.setVisibility(View.VISIBLE);
            if (!Utility.isNetworkAvailable(mActivity))
                visibleNoNetworkLayout();
        }
        return mRootview;

    }

    /**
     * Finds the shared list layout's widgets and points the static header at this view's header;
     * needs mRootview to be inflated first.
     */
    public void init() {
        mProgressBar=(ProgressBar)mRootview.findViewById(R.id.progressBar);
        mLlNoNetwork=(LinearLayout)mRootview.findViewById(R.id.ll_no_network);
        mBtnTryAgain=(Button)mRootview.findViewById(R.id.btn_try_again);
        mTvNoResults=(TextView)mRootview.findViewById(R.id.txt_no_results);
        mListProducts=(ListView)mRootview.findViewById(R.id.list_items);
        mll_header=(LinearLayout) mRootview.findViewById(R.id.ll_header);



        mListProducts.setOnItemClickListener(this);
        mBtnTryAgain.setTypeface(DashBoard.mTfArial);
        mTvNoResults.setTypeface(DashBoard.mTfArial);
    }

    /**
     * Picks the URL for a tap. For a note with "x/notes.pdf", the note is fetched with
     * downloadCheck(position, true). For a note "x/pack.zip" and a document URL "x/manual.pdf",
     * the document is fetched with downloadCheck(position, false). Entries whose only URLs are
     * null or archives are not opened.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(mEntities.get(position).getNote()!=null){
            if(mEntities.get(position).getNote().getUrl()!=null){
                // The first test reads the note URL; when the note is an archive the document URL
                // is tested and opened instead.
                if(!mEntities.get(position).getNote().getUrl().contains(".zip") && !mEntities.get(position).getNote().getUrl().contains(".gz")){

                    downloadCheck(position,true);

                }else{
                    // A null or archive document URL behind an archive note leads to no action.
                    if(mEntities.get(position).getUrl() == null || mEntities.get(position).getUrl().contains(".zip") || mEntities.get(position).getUrl().contains(".gz")){

                    }else{
                        downloadCheck(position,false);

                    }
                }

            }else{
                Log.v("RecentlyFrag","Note URL is null..");
            }

        }else{
            // Without a note, only a non-archive document URL is used, so an entry like "x/fw.gz"
            // is ignored.
            if(mEntities.get(position).getUrl()!=null){
                if(!mEntities.get(position).getUrl().contains(".zip") && !mEntities.get(position).getUrl().contains(".gz")){
                    downloadCheck(position,false);

                }

            }else{
                Log.v("RecentlyFrag","else URL is null..");
           }
        }
    }



    /**
     * Builds the mail subject by type, compared without case. "Firmware" or "Software" with
     * description "X" gives the type_name string, then " Firmware (X)"; any other type uses the
     * description alone. The entity URL is the second argument.
     */
    private void checkMailType(ArrayList<DocumentEntity> mEntities,int position) {
        if (!mEntities.get(position).getType().equalsIgnoreCase("Firmware") && !mEntities.get(position).getType().equalsIgnoreCase("Software") ) {
            Constants.emailComposerListener.openEmailComposer(mEntities.get(position).getDescription(), mEntities.get(position).getUrl().toString());

        } else {
            Constants.emailComposerListener.openEmailComposer(mActivity.getString(R.string.type_name)+" "+mEntities.get(position).getType()
                    + " (" + mEntities.get(position).getDescription() + ")", mEntities.get(position).getUrl().toString());

        }
    }
    /**
     * Takes one of three paths. A saved id whose file still exists is opened directly. A saved id
     * whose file is gone is fetched again with isDownloadAgain true, but only when online. An
     * unsaved id is downloaded when online, and offline an alert is shown. The id string is added
     * to the shared in-progress set before the task starts, so a second tap meanwhile only shows a
     * toast.
     */
    private void downloadCheck(int position,boolean isNote){
        if (mSavedDocumentIds != null && mSavedDocumentIds.contains(mEntities.get(position).getId())) {
            // The path comes from the stored record, not from the list entity, so it is where the
            // earlier download wrote the file.
            DocumentEntity documentEntity=mDocumentsDownloadManager.getSavedDocumentDetail(mEntities.get(position).getId());
            File file = new File(documentEntity.getSavedPath());
            if(file.exists()){
                openFile(file);
            }else if(Utility.isNetworkAvailable(mActivity)) {
                if(DashBoard.mDownloadingDocIds.contains(""+mEntities.get(position).getId())){
                    Utility.showToast(mActivity, "Already downloading");
                }else{
                    DashBoard.mDownloadingDocIds.add(""+mEntities.get(position).getId());
                    if(isNote){
                        new downloadingTask(mEntities.get(position).getNote().getUrl(),true).execute(mEntities.get(position));
                    }else{
                        new downloadingTask(mEntities.get(position).getUrl(),true).execute(mEntities.get(position));

                    }
                }

            }else{
                Utility.showNetworkAlertDialog(mActivity,"Seems like the document has been deleted from SD card, Please check your network connection settings and download again");

            }

        } else if (Utility.isNetworkAvailable(mActivity)) {

            if(DashBoard.mDownloadingDocIds.contains(""+mEntities.get(position).getId())){
                Utility.showToast(mActivity, "Already downloading");
            }else{
                DashBoard.mDownloadingDocIds.add(""+mEntities.get(position).getId());
                if(isNote){
                    new downloadingTask(mEntities.get(position).getNote().getUrl(),false).execute(mEntities.get(position));
                }else{
                    new downloadingTask(mEntities.get(position).getUrl(),false).execute(mEntities.get(position));

                }
            }

        } else {
            Utility.showNetworkAlertDialog(mActivity,mActivity.getString(R.string.network_unavailable));

        }


    }

    /**
     * Runs one download off the main thread. url is the note or document URL the caller chose.
     * isDownloadAgain marks the re-fetch of a saved document whose file is missing: it shows a
     * progress dialog and, on success, updates only the viewed date instead of inserting a new
     * record.
     */
    public  class downloadingTask extends AsyncTask<DocumentEntity, Integer, DocumentEntity> {
        String url;
        boolean isDownloadAgain;
        public downloadingTask(String url,boolean isDownloadAgain){
            Log.v("sf","url "+url);
            this.url=url;
            this.isDownloadAgain=isDownloadAgain;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Redraws the list from the current saved ids before the download starts.
            updateList(mEntities);
            if(isDownloadAgain){
                Utility.showProgressDialog(mActivity, "Seems like the document has been deleted from SD card, downloading again...", true);
            }

        }
        @Override
        protected DocumentEntity doInBackground(DocumentEntity... entity) {
            if (mDocumentsDownloadManager == null) {
                mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);
            }
            // The manager's return value is not used; the outcome is read afterwards in
            // onPostExecute from Constants.isDownloaded and
            // Constants.CURRENT_DOWNLOADED_FILE_PATH.
            mDocumentsDownloadManager.downloadFile(url, entity[0].getId());
            return entity[0];
        }

        @Override
        protected void onPostExecute(DocumentEntity result) {
            super.onPostExecute(result);
            if(isDownloadAgain){
                Utility.hideProgressDialog();

            }
            // Removed on success and on failure alike, so the same document can be tapped again
            // either way.
            DashBoard.mDownloadingDocIds.remove(""+result.getId());

            if (Constants.isDownloaded) {
                File file = new File(Constants.CURRENT_DOWNLOADED_FILE_PATH);
                // Opens the file only while this fragment is the visible one, so a download that
                // ends after navigation brings up no chooser; the record below is still saved.
                if(mActivity.getVisibleFragment() instanceof TechDocListViewFragment){
                    openFile(file);

                    if(isDownloadAgain) {
                        /**get Calendar instance*/
                        Calendar now = Calendar.getInstance();
                        // The viewed date is stored as epoch milliseconds in string form.
                        mDocumentsDownloadManager.updateRecentlyViewedDate(""+now.getTimeInMillis(),result.getId());
                    }

                }if(!isDownloadAgain){
                    Calendar now = Calendar.getInstance();
                    // Calendar.MONTH counts from zero, so one is added and March 5 of a year Y is
                    // stored as "Y-3-5".
                    result.setDownloadedDate(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE));
                    // A first download stores its download date, the path reported by the download
                    // and the viewed time, then inserts the record.
                    result.setSavedPath(Constants.CURRENT_DOWNLOADED_FILE_PATH);
                    result.setViewedDate(""+now.getTimeInMillis());
                    mDocumentsDownloadManager.insertDocumentPath(result);
                }




                // Re-reads the saved ids so the adapter can reflect the document just stored.
                updateList(mEntities);
            }else{
               Utility.showToast(mActivity, mActivity.getString(R.string.document_download_failed));
                updateList(mEntities);

            }
        }
    }


    /**
     * Replaces the entities and re-reads the saved ids, reusing the adapter when one exists. Null
     * entities mean nothing was loaded: offline this shows the no-network panel, online the
     * no-results text. It touches the widgets, so it needs the view to be made.
     */
    public void updateList(ArrayList<DocumentEntity> mEntities) {
        mProgressBar.setVisibility(View.INVISIBLE);

        mSavedDocumentIds = mDocumentsDownloadManager.getSavedDocumentsId();
        this.mEntities = mEntities;
        if (mEntities != null) {
            mLlNoNetwork.setVisibility(View.INVISIBLE);
            if (mItemAdapter == null) {
                mItemAdapter = new DocumentItemListAdapter(mActivity, mEntities, mSavedDocumentIds);
                mListProducts.setAdapter(mItemAdapter);
            } else {
                mItemAdapter.updateList(mEntities, mSavedDocumentIds);
            }
            if (this.mEntities.size() > 0) {
                mListProducts.setVisibility(View.VISIBLE);
                mTvNoResults.setVisibility(View.INVISIBLE);
            } else {
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }

        } else {
            if (!Utility.isNetworkAvailable(mActivity))
                visibleNoNetworkLayout();
            else {
                mLlNoNetwork.setVisibility(View.INVISIBLE);
                mListProducts.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
            }

        }


    }
    /**
     * Switches every other widget off and arms the retry button. A tap while still offline does
     * nothing. When online it shows the loader and asks the activity to fetch the document list
     * again for its current type id.
     */
    public void visibleNoNetworkLayout(){
        mProgressBar.setVisibility(View.INVISIBLE);
        mLlNoNetwork.setVisibility(View.VISIBLE);
        mTvNoResults.setVisibility(View.INVISIBLE);
        mListProducts.setVisibility(View.INVISIBLE);
        mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utility.isNetworkAvailable(mActivity)) {
                    mLlNoNetwork.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mActivity.callOnlyGetDocumentListAPI(mActivity.mDocumentTypeID,Constants.TECH_DOCUMENT_TYPE_ID_RESPONSE);
                }

            }
        });
    }


    /**
     * Derives the MIME type from the file name's extension and looks it up again in lower case if
     * the first lookup finds nothing, so an upper-case "PDF" is retried as "pdf". A type still
     * null after both lookups is set on the intent as is.
     */
    public void openFile(File file) {

        MimeTypeMap map = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = map.getMimeTypeFromExtension(ext);

        if (type == null)
            type = map.getMimeTypeFromExtension(ext.toLowerCase());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(file);

        intent.setDataAndType(data, type);

        showActivityWithChooser("Complete action using", intent);

    }

    /**
     * ActivityNotFoundException, when no app handles the intent, shows the no-app dialog.
     * IllegalStateException, which Fragment.startActivity throws when the fragment is not
     * attached, is only logged.
     */
    public void showActivityWithChooser(String chooserLabelTitleId, Intent intent) {
        try {
            this.startActivity(Intent.createChooser(intent, chooserLabelTitleId));
        } catch (ActivityNotFoundException e) {
            Utility.showNoAppAlertDialog(mActivity);


        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }


}
