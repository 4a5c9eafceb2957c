/*
 * Shows a list of sales documents and, when a row is tapped, opens a saved local copy or downloads
 * the file first and then opens it. The list arrives either through the constructor or later
 * through updateList, and onCreateView must run first because it binds the views and the download
 * manager that both paths use. A tap goes through checkForDownload, which picks a URL, then
 * downloadCheck, which decides between opening and downloading, then downloadingTask, which
 * fetches the file off the UI thread, records it and opens it. The DashBoard.mDownloadingDocIds
 * collection is shared with other screens and holds the ids, as strings, of downloads in progress,
 * so the same document is not fetched twice.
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

public class SalesDocListViewFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private DashBoard mActivity;
	private View mRootview;

	/**
	 * Null until a list is supplied; a null list means the data is still loading, while an empty
	 * list means there are no records.
	 */
	private ArrayList<DocumentEntity> mEntities;
	private DocumentItemListAdapter mItemAdapter;
	
	private ListView mListProducts;
	private LinearLayout mLlNoNetwork;
	private ProgressBar mProgressBar;
	private TextView mTvNoResults;
	private Button mBtnTryAgain;

	private DocumentsDownloadManager mDocumentsDownloadManager;
	
	/**
	 * Ids the download manager reports as saved. The adapter uses them to mark rows, and
	 * downloadCheck uses them to choose between opening a local file and downloading. They are
	 * re-read in onCreateView and updateList.
	 */
	private ArrayList<Integer> mSavedDocumentIds;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is null if no list has arrived yet, so the check avoids a
		// NullPointerException when the fragment is destroyed early.
		if (mItemAdapter != null) {
			mItemAdapter.dismissPopup();
		}
	}
	
	public SalesDocListViewFragment() {
	}
	
	/**
	 * A fragment built with a list shows it straight away in onCreateView, with no spinner.
	 */
	public SalesDocListViewFragment(ArrayList<DocumentEntity> entities) {
		this.mEntities = entities;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootview = inflater.inflate(R.layout.fragment_list, container, false);
		
		mActivity = (DashBoard) getActivity();

		init();
		
		mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);
		mSavedDocumentIds = mDocumentsDownloadManager.getSavedDocumentsId();
		
		// With data already present, the spinner and the offline panel are hidden and the list or
		// the "no records" text is shown, the same branch that updateList uses.
		if (mEntities != null) {

			mProgressBar.setVisibility(View.INVISIBLE);
			mLlNoNetwork.setVisibility(View.INVISIBLE);
			
			mItemAdapter = new DocumentItemListAdapter(mActivity, mEntities, mSavedDocumentIds);
			
			mListProducts.setAdapter(mItemAdapter);

			if (mEntities.size() > 0) {
				mListProducts.setVisibility(View.VISIBLE);
				mTvNoResults.setVisibility(View.INVISIBLE);
				mTvNoResults.setText("");
			} else {
				mListProducts.setVisibility(View.INVISIBLE);
				mTvNoResults.setVisibility(View.VISIBLE);
				mTvNoResults.setText(getString(R.string.no_records_found));
			}
		} else {
			// Without data the spinner stays up until updateList is called; if there is no
			// network, the offline panel replaces it at once.
			mProgressBar.setVisibility(View.VISIBLE);
			if (!Utility.isNetworkAvailable(mActivity)) {
				visibleNoNetworkLayout();
			}
		}
		return mRootview;

	}

	/**
	 * Must run after mRootview is inflated. It also registers this fragment as the list's click
	 * listener, which is what leads to checkForDownload.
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
	 * This method for checking DocumentEntity Object has the Note and its corresponding
	 * URL to download. If Not file could not download.
	 * 
	 * @param position - Selected Item Position
	 * 
	 */
	private void checkForDownload(int position) {
		// Example: note URL "a.zip" and document URL "b.pdf" gives downloadCheck(pos, false); if
		// both are archives, the tap does nothing. A note whose URL is null is only logged, and
		// the document URL is not tried. The checks use contains, so ".gz" anywhere in the string
		// counts as an archive.
		if (mEntities.get(position).getNote() != null) {
			if (mEntities.get(position).getNote().getUrl() != null) {
				// The note opens unless it is an archive; then the document's own URL, unless that
				// is one.
				if (!mEntities.get(position).getNote().getUrl().contains(".zip") && !mEntities.get(position).getNote().getUrl().contains(".gz")) {
					downloadCheck(position, true);
				} else if (mEntities.get(position).getUrl() != null && !mEntities.get(position).getUrl().contains(".zip") && !mEntities.get(position).getUrl().contains(".gz")) {
					downloadCheck(position, false);
				}
			} else {
				Log.v("RecentlyFrag", "Note URL is null..");
			}
		} else {
			if (mEntities.get(position).getUrl() != null) {
				if (!mEntities.get(position).getUrl().contains(".zip") && !mEntities.get(position).getUrl().contains(".gz")) {
					downloadCheck(position, false);
				}
			} else {
				Log.v("RecentlyFrag", "else URL is null..");
			}
		}

	}
	
	/**
	 * This method for download checking for SD card and network availability.
	 * 
	 * @param position - Selected Item row
	 * @param flag - If its having Note URL, the Flag will be true otherwise false
	 * 
	 */
	private void downloadCheck(int position, boolean flag) {
		// A saved id whose file still exists opens with no network at all. If the file is gone,
		// the document is fetched again with isDownloadAgain set, which shows a progress dialog
		// and updates the viewed date instead of inserting a new record.
		if (mSavedDocumentIds != null && mSavedDocumentIds.contains(mEntities.get(position).getId())) {
			DocumentEntity documentEntity = mDocumentsDownloadManager.getSavedDocumentDetail(mEntities.get(position).getId());
			File file = new File(documentEntity.getSavedPath());
			if (file.exists()) {
				openFile(file);
			} else {
				if (Utility.isNetworkAvailable(mActivity)) {
					if (DashBoard.mDownloadingDocIds.contains("" + mEntities.get(position).getId())) 
						Utility.showToast(mActivity, "Already downloading");
					else{
							// The id is added in the same "" + id string form that the contains
							// check above uses; onPostExecute removes it.
							DashBoard.mDownloadingDocIds.add(""+mEntities.get(position).getId());
							if (flag) {
								new downloadingTask(mEntities.get(position).getNote().getUrl(), true)
										.execute(mEntities.get(position));
							} else {
								new downloadingTask(mEntities.get(position).getUrl(), true)
										.execute(mEntities.get(position));
							}
					}
				} else {
					Utility.showNetworkAlertDialog(mActivity, "Seems like the document has been deleted from SD card, Please check your network connection settings and download again");
				}
			}
		} else {
			// If not saved in SD card, Need to check network connectivity
			if (Utility.isNetworkAvailable(mActivity)) {
				if (DashBoard.mDownloadingDocIds.contains("" + mEntities.get(position).getId())) 
					Utility.showToast(mActivity, "Already downloading");
				else{
					DashBoard.mDownloadingDocIds.add(""+mEntities.get(position).getId());
					if (flag) {
						new downloadingTask(mEntities.get(position).getNote().getUrl(), false)
								.execute(mEntities.get(position));
					} else {
						new downloadingTask(mEntities.get(position).getUrl(), false)
								.execute(mEntities.get(position));
					}
				}
			} else {
				Utility.showNetworkAlertDialog(mActivity, mActivity.getString(R.string.network_unavailable));
			}
		}
	}
	
	/**
	 * The url is chosen by downloadCheck. isDownloadAgain is true only when replacing a saved file
	 * that has been deleted.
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
			// Runs on the UI thread before the download and refreshes the rows against the current
			// saved ids; it also hides the list spinner.
			updateList(mEntities);

			if (isDownloadAgain) {
				Utility.showProgressDialog(mActivity, "Seems like the document has been deleted from SD card, downloading again...", true);
			}
		}
		
		@Override
		protected DocumentEntity doInBackground(DocumentEntity... entity) {

			// Re-fetches the singleton in case the field was never set, since onCreateView is
			// where it is normally assigned.
			if(mDocumentsDownloadManager == null)
				mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);

			// The download's outcome is not returned here; onPostExecute reads it from
			// Constants.isDownloaded and Constants.CURRENT_DOWNLOADED_FILE_PATH after this call
			// returns.
			mDocumentsDownloadManager.downloadFile(url, entity[0].getId());

			return entity[0];
		}

		@Override
		protected void onPostExecute(DocumentEntity result) {
			super.onPostExecute(result);
			if (isDownloadAgain) {
				Utility.hideProgressDialog();
			}
			// The id is removed whether the download succeeded or failed, so the row can be tapped
			// again.
			DashBoard.mDownloadingDocIds.remove(""+result.getId());
			if (Constants.isDownloaded) {
				File file = new File(Constants.CURRENT_DOWNLOADED_FILE_PATH);
				
				// The file opens only while this list type is the dashboard's visible fragment;
				// otherwise it is just recorded. On a re-download, the viewed date is updated only
				// when the file is opened.
				if(mActivity.getVisibleFragment() instanceof SalesDocListViewFragment){
					openFile(file); // To open the downloaded file...
					
					if (isDownloadAgain) {
						Calendar calendar = Calendar.getInstance();
						mDocumentsDownloadManager.updateRecentlyViewedDate("" + calendar.getTimeInMillis(), result.getId());
					}
				}

				// A first download is stored as a new record. Calendar.MONTH counts from zero,
				// hence the +1, and the parts are not zero-padded, so the fifth day of the third
				// month gives "year-3-5".
				if (!isDownloadAgain) {
					Calendar calendar = Calendar.getInstance();
					
					result.setDownloadedDate(
							calendar.get(Calendar.YEAR) + "-" + 
							(calendar.get(Calendar.MONTH) + 1) + "-" + 
							calendar.get(Calendar.DAY_OF_MONTH));
					result.setSavedPath(Constants.CURRENT_DOWNLOADED_FILE_PATH);
					// The viewed date is epoch milliseconds as a string, the same form passed to
					// updateRecentlyViewedDate.
					result.setViewedDate("" + calendar.getTimeInMillis());

					mDocumentsDownloadManager.insertDocumentPath(result);

				}
				updateList(mEntities);
			} else {
				Utility.showToast(mActivity, mActivity.getString(R.string.document_download_failed));
				updateList(mEntities);
			}
		}
	}
	
	/**
	 * The public entry point for new data. It needs the views and the manager from onCreateView,
	 * re-reads the saved ids, creates the adapter on first use and afterwards pushes data into it.
	 * A null list shows the offline panel when there is no network and the "no records" text
	 * otherwise.
	 */
	public void updateList(ArrayList<DocumentEntity> mNewEntities) {
		mProgressBar.setVisibility(View.INVISIBLE);
		mSavedDocumentIds = mDocumentsDownloadManager.getSavedDocumentsId();
		this.mEntities = mNewEntities;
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
				mTvNoResults.setText("");
			} else {
				mListProducts.setVisibility(View.INVISIBLE);
				mTvNoResults.setVisibility(View.VISIBLE);
				mTvNoResults.setText(getString(R.string.no_records_found));
			}
		} else {
			if (!Utility.isNetworkAvailable(mActivity)) {
				visibleNoNetworkLayout();
			} else {
				mLlNoNetwork.setVisibility(View.INVISIBLE);
				mListProducts.setVisibility(View.INVISIBLE);
				mTvNoResults.setVisibility(View.VISIBLE);
				mTvNoResults.setText(getString(R.string.no_records_found));
			}
		}
	}
	
	/**
	 * Replaces the button's listener on each call. A tap while still offline does nothing; once
	 * online, it shows the spinner and asks the activity to fetch the sales document list again.
	 */
	public void visibleNoNetworkLayout() {
		mProgressBar.setVisibility(View.INVISIBLE);
		mLlNoNetwork.setVisibility(View.VISIBLE);
		mTvNoResults.setVisibility(View.INVISIBLE);
		mListProducts.setVisibility(View.INVISIBLE);
		mBtnTryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utility.isNetworkAvailable(mActivity)) {
					mLlNoNetwork.setVisibility(View.INVISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
					
					mActivity.callOnlyGetDocumentListAPI(mActivity.mDocumentTypeID, Constants.SALES_DOCUMENT_TYPE_ID_RESPONSE);
				}
			}
		});
	}
		
	/**
	 * The extension comes from the file name. If no MIME type is found, the lookup is retried in
	 * lower case, for example "PDF" becomes "pdf". If it still fails, the intent carries a null
	 * type.
	 */
	public void openFile(File file) {
		MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String type = mimeMap.getMimeTypeFromExtension(ext);

		Log.v("Sales doc", ext);
		
		if (type == null) {
			type = mimeMap.getMimeTypeFromExtension(ext.toLowerCase());
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.fromFile(file);
		i.setDataAndType(data, type);
		showActivityWithChooser("Complete action using", i);

	}
	
	/**
	 * This method for telling how to open the document, if multiple application support the intent
	 * 
	 * @param chooserLabelTitleId - Chooser Title
	 * @param intent - Intent Object
	 * 
	 */
	public void showActivityWithChooser(String chooserLabelTitleId, Intent intent) {
		// Fragment.startActivity throws IllegalStateException when the fragment is not attached,
		// which can happen when a download finishes after the user has left; that case is only
		// logged. A device with no app for the type gets the no-app dialog instead.
		try {
			startActivity(Intent.createChooser(intent,
					chooserLabelTitleId));
		} catch (ActivityNotFoundException anfe) {
			Utility.showNoAppAlertDialog(mActivity);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

}
