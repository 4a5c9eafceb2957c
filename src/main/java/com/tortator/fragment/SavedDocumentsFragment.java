/*
 * Shows the user's downloaded documents in a swipeable list with three tabs (favourites, recently
 * viewed, all saved), and lets each row be opened, shared, deleted or printed. onCreateView
 * inflates the layout and wires the views through init. It then picks the first non-empty tab and,
 * when online inside a DashBoard host, starts one backgroundTask per saved document to check for
 * newer versions. New versions are fetched by chaining updateNewVersionTask, the onResponse
 * callback and downloadingNewVersionTask, while downloadingTask re-downloads a file missing from
 * storage. These tasks and the click handlers share mEntities, the static whichWindow, the
 * Constants flags isUpdatingNewVersions, isSyncClicked and isDownloaded, and
 * DashBoard.mDownloadingDocIds, and most changes end by reloading whichever tab whichWindow names.
 */
package com.tortator.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.print.PrintHelper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortator.adapter.SavedDocumentListAdapter;
import com.tortator.listener.ResultListener;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.manager.DocumentsManager;
import com.tortator.model.DocumentEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.swipemenulistview.SwipeMenu;
import com.tortator.swipemenulistview.SwipeMenuCreator;
import com.tortator.swipemenulistview.SwipeMenuItem;
import com.tortator.swipemenulistview.SwipeMenuListView;
import com.tortator.utils.Constants;
import com.tortator.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SavedDocumentsFragment extends Fragment implements View.OnClickListener, ResultListener {
    /**
     * Rows of the tab currently shown. Positions from the swipe menu and from item clicks index
     * straight into this list, so it must be the same list the current adapter was built from.
     */
    private ArrayList<DocumentEntity> mEntities;
    private Activity mActivity;
    private SwipeMenuListView mListView;
    private SavedDocumentListAdapter mSavedDocumentListAdapter;
    private DocumentsDownloadManager mDocumentsDownloadManager;
    private DocumentsManager mDocumentsManager;
    private TextView mTvNoResults, mTvChecking;
    /**
     * Static, so its value outlives a single fragment instance and other classes can read it; init
     * resets it to FAV_WINDOW each time the view is created.
     */
    public static int whichWindow;
    /**
     * Tab identifiers compared against whichWindow in every refresh switch; any other value would
     * make those switches reload nothing.
     */
    private final int FAV_WINDOW = 1, RECENTLY_VIEWED = 2, ALL = 3;
    private Button mBtnFav, mBtnRecentlyViewed, mBtnAll;

    private View mRootview;
    /**
     * Snapshot of all saved documents, taken when the version check or a sync starts.
     * hideCheckingTxtVisibility compares against its last element, so it must be non-empty by the
     * time that method runs.
     */
    private ArrayList<DocumentEntity> arrayList;
    public updateNewVersionTask mVersionTask;
    /**
     * Collects each document for which a new-version update was started, from either an item click
     * or a sync; it is created lazily on first use.
     */
    private ArrayList<DocumentEntity> mNewVersionArrayList;
    /**
     * Reassigned for every document in the version-check loop, so after the loop it refers only to
     * the last backgroundTask started.
     */
    private backgroundTask mTask;
    private LinearLayout mLayoutButtons;
    /**
     * Path read by the print adapter's callbacks at the moment the print system invokes them, not
     * at the moment the adapter is built.
     */
    private String fileToPrint;


    //region Lifecycle

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter stays null when neither favourites nor recently viewed had rows at creation
        // and no tab was pressed, so it is checked before its popup is dismissed.
        if(mSavedDocumentListAdapter!=null) {
            mSavedDocumentListAdapter.dismissPopup();
        }
    }

    /**
     * Looks up the views, sets the click listeners and fonts, and fetches the documents manager.
     * It reads mRootview and mDocumentsDownloadManager, so onCreateView must set both of them
     * before calling it, as it does.
     */
    public void init() {
        whichWindow = FAV_WINDOW;
        mListView = (SwipeMenuListView) mRootview.findViewById(R.id.listView);
        mTvNoResults = (TextView) mRootview.findViewById(R.id.txt_no_results);
        mTvChecking = (TextView) mRootview.findViewById(R.id.txt_checking);
        mBtnFav = (Button) mRootview.findViewById(R.id.btn_fav_documents);
        mBtnRecentlyViewed = (Button) mRootview.findViewById(R.id.btn_recently_viewed);
        mBtnAll = (Button) mRootview.findViewById(R.id.btn_all_documents);
        mLayoutButtons = (LinearLayout) mRootview.findViewById(R.id.layout_buttons);

        mBtnFav.setOnClickListener(this);
        mBtnRecentlyViewed.setOnClickListener(this);
        mBtnAll.setOnClickListener(this);

        mTvNoResults.setTypeface(DashBoard.mTfArial);
        mTvChecking.setTypeface(DashBoard.mTfArial);
        mBtnFav.setTypeface(DashBoard.mTfArial);
        mBtnRecentlyViewed.setTypeface(DashBoard.mTfArial);
        mBtnAll.setTypeface(DashBoard.mTfArial);

        mDocumentsManager = DocumentsManager.getInstance(mActivity);
        // On tablets the button strip and the checking label get transparent backgrounds.
        if(Utility.isTablet(mActivity)){
            mLayoutButtons.setBackgroundColor(Color.TRANSPARENT);
            mTvChecking.setBackgroundColor(Color.TRANSPARENT);
        }
        // With no new-version update running, the download manager's
        // updateIsNewVersionAvailableDocumentFalse runs before any list is loaded. When updates
        // are running and came from a sync, the checking label reports downloads in progress
        // instead; on this branch the repeated isUpdatingNewVersions test is always true, so only
        // isSyncClicked decides.
        if (!Constants.isUpdatingNewVersions) {
            mDocumentsDownloadManager.updateIsNewVersionAvailableDocumentFalse();
        } else {
            if (Constants.isUpdatingNewVersions && Constants.isSyncClicked) {
                mTvChecking.setVisibility(View.VISIBLE);
                mTvChecking.setText("Downloading new versions..");
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The view must be inflated and the download manager obtained before init runs, because
        // init uses both.
        mRootview = inflater.inflate(R.layout.fragment_saved_documents, container, false);
        mActivity = getActivity();
        mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);

        // mEntities is replaced by a fresh favourites query further down, before any adapter is
        // built. The click listeners read the field only when a click happens, so they always see
        // the latest list.
        mEntities = mDocumentsDownloadManager.getFavDocuments();

        init();


        // Builds the row actions revealed by a swipe: Delete at index 0, a mail icon at index 1
        // and, on KitKat (API 19) and later, a printer icon at index 2. These indexes are the ones
        // the menu-click switch below dispatches on, so the order of the addMenuItem calls must
        // match it.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mActivity);
                // set item background
                deleteItem.setBackground(R.drawable.rectangle_bg2);
                // set item width
                deleteItem.setWidth(dp2px(90));
                // Each item is 90 dp wide, and dp2px converts that into pixels for the current
                // screen.
                deleteItem.setTitle("Delete");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu

                menu.addMenuItem(deleteItem);

                SwipeMenuItem openItem = new SwipeMenuItem(mActivity);
                // set item background
                openItem.setBackground(R.drawable.rectangle_bg2);
                // set item width
                openItem.setWidth(dp2px(90));
                // set a icon
                openItem.setIcon(R.drawable.mail);
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);

                // add to menu
                menu.addMenuItem(openItem);
                // PrintManager, which printDocument uses, exists only from KitKat on. Older
                // devices therefore get no print action, and case 2 below is never reached on
                // them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    SwipeMenuItem printItem = new SwipeMenuItem(mActivity);
                    // set item background
                    printItem.setBackground(R.drawable.rectangle_bg2);
                    // set item width
                    printItem.setWidth(dp2px(90));
                    // set a icon
                    printItem.setIcon(R.drawable.printer);
                    printItem.setTitleSize(18);
                    printItem.setTitleColor(Color.WHITE);

                    // add to menu
                    menu.addMenuItem(printItem);
                }
            }
        };
// set creator
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the position of the tapped item within the swipe menu, following the
                // order in which the creator added the items.
                switch (index) {
                    case 0:
                        // delete
                        int rowID = mDocumentsDownloadManager.deleteDocument(mEntities.get(position).getId());
                        // deleteDocument returns the number of database rows it removed. Only a
                        // positive count deletes the file from storage and removes the row from
                        // the list; a zero count leaves both in place and shows a toast instead.
                        if (rowID > 0) {
                            deleteFileFromSDCard(mEntities.get(position).getSavedPath());
                            mEntities.remove(position);
                            mSavedDocumentListAdapter.notifyDataSetChanged();

                        } else {
                            Utility.showToast(mActivity, getString(R.string.doc_delete_failed));
                        }
                        // When the last row of the tab was removed, the tab is reloaded from the
                        // database. This rebuilds the adapter and shows the tab's own empty
                        // message.
                        if (mEntities.size()<=0) {
                            switch (whichWindow) {
                                case FAV_WINDOW:
                                    updateFavDocList();
                                    break;
                                case RECENTLY_VIEWED:
                                    updateRecentlyViewedList();
                                    break;
                                case ALL:
                                    updateAllDocList();
                                    break;
                            }
                        }
                        // If all three queries (favourites, recently viewed and all saved) come
                        // back empty, the tab buttons are hidden as well and the general
                        // no-saved-documents message is shown.
                        if (!checkSize()) {
                            mLayoutButtons.setVisibility(View.GONE);
                            mListView.setVisibility(View.INVISIBLE);
                            mTvNoResults.setVisibility(View.VISIBLE);
                            mTvNoResults.setText(getString(R.string.no_saved_docs));
                        }

                        break;
                    case 1:
                        // Sharing happens only when the saved file still exists. initShareIntent
                        // then looks for a send handler whose package or class name contains the
                        // given string.
                        File file = new File(mEntities.get(position).getSavedPath());

                        if (file.exists()) {
                            initShareIntent("gmail", file);
                        }

                        break;
                    case 2:
                        // Entities of type "Image" are printed as a bitmap through PrintHelper;
                        // every other type is streamed through printDocument.
                        if (mEntities.get(position).getType().equals("Image")) {
                            doPhotoPrint(mEntities.get(position).getSavedPath());
                        } else {
                            printDocument(mEntities.get(position).getSavedPath());
                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A row flagged with a new version starts an update instead of opening the file.
                // Nothing happens when the stored id is already in DashBoard.mDownloadingDocIds,
                // when the downloading flag is non-zero, or when the host is not a DashBoard; only
                // a missing network produces a dialog.
                if (mEntities.get(position).isNewVersionAvailable()) {
                    if(Utility.isNetworkAvailable(mActivity)) {
                        if (!DashBoard.mDownloadingDocIds.contains(mEntities.get(position).getStoredId()+"")) {
                            if (mEntities.get(position).getIsDownloading() == 0) {
                                if (mActivity instanceof DashBoard) {
                                    DashBoard board = (DashBoard) mActivity;
                                    // A new-version update starts only while the dashboard reports
                                    // itself enabled. A sync disables it in
                                    // updateNewVersionTask.onPreExecute. Only a started update
                                    // marks the document as downloading.
                                    if (board.getEnable()) {
                                        // isSyncClicked is cleared so that the update's
                                        // onPreExecute skips the sync label. The later
                                        // downloadingNewVersionTask then treats this as a single
                                        // update: it stamps the viewed date and opens the new
                                        // file.
                                        Constants.isUpdatingNewVersions = true;
                                        DashBoard.mDownloadingDocIds.add(mEntities.get(position).getStoredId()+"");
                                        if(mNewVersionArrayList==null) {
                                            mNewVersionArrayList = new ArrayList<>();
                                        }
                                        mNewVersionArrayList.add(mEntities.get(position));
                                        Constants.isSyncClicked = false;
                                        Log.v("onitemclick",""+mEntities.get(position).getStoredId());
                                        updateNewVersionTask mVersionTask = new updateNewVersionTask();
                                        mVersionTask.execute(mEntities.get(position));
                                        // The downloading flag is set right after the task starts,
                                        // and the tab is reloaded so the row reflects its new
                                        // state. A second tap is blocked both by the id set and by
                                        // this flag.
                                        mDocumentsDownloadManager.updateIsDownloadingFlag(1, mEntities.get(position).getId());
                                       switch (whichWindow) {
                                         case FAV_WINDOW:
                                              updateFavDocList();
                                               break;
                                              case RECENTLY_VIEWED:
                                            updateRecentlyViewedList();
                                             break;
                                               case ALL:
                                                updateAllDocList();
                                             break;
                                          }
                                     }
                                }
                            }
                        }
                    }else{
                        Utility.showNetworkAlertDialog(mActivity,mActivity.getResources().getString(R.string.network_unavailable));
                    }

                } else {


                    // A row without a new version opens its local file if it exists. Before
                    // opening, the current time in milliseconds is stored, as a string, as the
                    // document's recently viewed date.
                    File file = new File(mEntities.get(position).getSavedPath());

                    if (file.exists()) {
                        Calendar calendar = Calendar.getInstance();
                        mDocumentsDownloadManager.updateRecentlyViewedDate(calendar.getTimeInMillis() + "", mEntities.get(position).getId());

                        openFile(file);
                        // The tab is reloaded after opening so the list reflects the updated
                        // record.
                        switch (whichWindow) {
                            case FAV_WINDOW:
                                updateFavDocList();
                                break;
                            case RECENTLY_VIEWED:
                                updateRecentlyViewedList();
                                break;
                            case ALL:
                                updateAllDocList();
                                break;
                        }
                    } else {
                        // A file missing from storage is downloaded again when online. Its getId
                        // value is added to DashBoard.mDownloadingDocIds, and
                        // downloadingTask.onPostExecute removes the same key when the download
                        // finishes.
                        if(Utility.isNetworkAvailable(mActivity)) {
                            DashBoard.mDownloadingDocIds.add(mEntities.get(position).getId()+"");

                            new downloadingTask(mEntities.get(position).getUrl()).execute(mEntities.get(position));
                        }else {
                            Utility.showNetworkAlertDialog(mActivity,"Seems like the document has been deleted from SD card, Please check your network connection settings and download again");
                        }
                    }
                }
            }
        });

        // Chooses the opening tab: favourites when it has rows, otherwise recently viewed. When
        // both are empty, the buttons and list are hidden and the no-saved-documents message
        // shows, with whichWindow left at RECENTLY_VIEWED. The chosen tab's button is highlighted
        // with green text on white.
        mEntities = mDocumentsDownloadManager.getFavDocuments();
        if (mEntities.size() > 0) {
            mSavedDocumentListAdapter = new SavedDocumentListAdapter(mActivity, mEntities,mDocumentsDownloadManager,this);
            mListView.setAdapter(mSavedDocumentListAdapter);
            mBtnFav.setTextColor(mActivity.getResources().getColor(R.color.color_header_green));
            mBtnFav.setBackgroundColor(Color.WHITE);
        } else {
            whichWindow = RECENTLY_VIEWED;
            mEntities = mDocumentsDownloadManager.getRecentlyViewedDocuments();
            if (mEntities.size() > 0) {
                mSavedDocumentListAdapter = new SavedDocumentListAdapter(mActivity, mEntities,mDocumentsDownloadManager,this);
                mListView.setAdapter(mSavedDocumentListAdapter);
                mBtnRecentlyViewed.setTextColor(mActivity.getResources().getColor(R.color.color_header_green));
                mBtnRecentlyViewed.setBackgroundColor(Color.WHITE);
            } else {
                mLayoutButtons.setVisibility(View.GONE);
                mListView.setVisibility(View.INVISIBLE);
                mTvNoResults.setVisibility(View.VISIBLE);
                mTvNoResults.setText(getString(R.string.no_saved_docs));
            }
        }

        // The version check runs only online, only in a DashBoard host (backgroundTask casts the
        // activity to it), and only when no new-version update is already in progress. One
        // backgroundTask is started per saved document; with no saved documents, the checking
        // label is hidden instead.
        if (Utility.isNetworkAvailable(mActivity)) {
            if (mActivity instanceof DashBoard) {
                arrayList = mDocumentsDownloadManager.getSavedDocuments();
                if ((!Constants.isUpdatingNewVersions)) {

                    if (arrayList.size() > 0) {
                        for (int i = 0; i < arrayList.size(); i++) {
                            mTask = new backgroundTask();
                            mTask.execute(arrayList.get(i));
                        }
                    } else {
                        mTvChecking.setVisibility(View.GONE);
                    }
                }
            }
        }
        return mRootview;
    }
    //endregion

    //region Printing
    private void doPhotoPrint(String path) {
        // Prints an image scaled to fit the page. The first decode reads only the dimensions,
        // which are then passed as the requested size. calculateInSampleSize therefore returns 1
        // and the full-resolution bitmap is printed. The job name is the text after the last '/',
        // for example "photo.jpg" for "/storage/docs/photo.jpg".
        PrintHelper photoPrinter = new PrintHelper(getActivity());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        Bitmap bitmap = decodeSampledBitmapFromResource(path, 0, imageWidth, imageHeight);
        int index = path.lastIndexOf("/");

       photoPrinter.printBitmap(path.substring(index + 1), bitmap);
    }

    /**
     * Decodes the file in two passes. The bounds-only pass fills outWidth and outHeight without
     * allocating pixels, and the second pass decodes the real bitmap using the computed sample
     * size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String filePath, int resId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Doubles the sample size while both half-dimensions divided by it still exceed the request,
     * so each decoded side stays at least as large as requested. Example: a 4000x3000 image with
     * request 1000x750 gives halves 2000x1500. Since 1500/1 > 750 and 2000/1 > 1000, the size
     * doubles to 2. Then 1500/2 = 750 is not greater than 750, so 2 is returned and the bitmap
     * decodes at 2000x1500. An image that already fits gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    //endregion

    public void deleteFileFromSDCard(String path) {
        // Removes the saved file only when it exists on storage.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    private int dp2px(int i) {
        // Converts density-independent pixels to pixels using the screen's metrics, then
        // truncates; for example, 90 dp at density 2.0 gives 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i,

                mActivity.getResources().getDisplayMetrics());

    }

    @Override
    public void onClick(View v) {

        // Each tab button marks itself as selected (green text on white) and the other two as
        // unselected (white text on rectangle_bg1). It then stores its tab in whichWindow and
        // reloads that tab from the database.
        switch (v.getId()) {
            case R.id.btn_fav_documents:
                whichWindow = FAV_WINDOW;
                mBtnFav.setTextColor(mActivity.getResources().getColor(R.color.color_header_green));
                mBtnAll.setTextColor(Color.WHITE);
                mBtnRecentlyViewed.setTextColor(Color.WHITE);
                mBtnAll.setBackgroundResource(R.drawable.rectangle_bg1);
                mBtnFav.setBackgroundColor(Color.WHITE);
                mBtnRecentlyViewed.setBackgroundResource(R.drawable.rectangle_bg1);
                updateFavDocList();
                break;
            case R.id.btn_recently_viewed:
                mBtnAll.setTextColor(Color.WHITE);
                mBtnFav.setTextColor(Color.WHITE);
                mBtnRecentlyViewed.setTextColor(mActivity.getResources().getColor(R.color.color_header_green));
                mBtnAll.setBackgroundResource(R.drawable.rectangle_bg1);
                mBtnFav.setBackgroundResource(R.drawable.rectangle_bg1);
                mBtnRecentlyViewed.setBackgroundColor(Color.WHITE);
                whichWindow = RECENTLY_VIEWED;
                updateRecentlyViewedList();
                break;
            case R.id.btn_all_documents:
                mBtnAll.setTextColor(mActivity.getResources().getColor(R.color.color_header_green));
                mBtnFav.setTextColor(Color.WHITE);
                mBtnRecentlyViewed.setTextColor(Color.WHITE);
                mBtnAll.setBackgroundColor(Color.WHITE);
                mBtnFav.setBackgroundResource(R.drawable.rectangle_bg1);
                mBtnRecentlyViewed.setBackgroundResource(R.drawable.rectangle_bg1);
                whichWindow = ALL;
                updateAllDocList();

                break;
        }
    }

    /**
     * Starts a new-version update for every saved document that is flagged as having one and not
     * marked as downloading; offline it does nothing. isSyncClicked is set first so each
     * updateNewVersionTask shows the downloading label and disables the dashboard. It also makes
     * downloadingNewVersionTask end the sync only when no flagged document remains.
     */
    public void onClickBtnSync() {
        if (Utility.isNetworkAvailable(mActivity)) {
            Constants.isSyncClicked = true;
            if (mNewVersionArrayList == null) {
                mNewVersionArrayList = new ArrayList<>();
            }

            arrayList = mDocumentsDownloadManager.getSavedDocuments();

            if (arrayList.size() > 0) {

                for (int j = 0; j < arrayList.size(); j++) {
                    if (arrayList.get(j).isNewVersionAvailable()) {
                        if (arrayList.get(j).getIsDownloading() == 0) {
                            // Each started document is recorded in mNewVersionArrayList and
                            // mDownloadingDocIds and has its downloading flag set to 1, so later
                            // syncs skip it while that flag stays 1.
                            Constants.isUpdatingNewVersions = true;
                            mNewVersionArrayList.add(arrayList.get(j));
                            DashBoard.mDownloadingDocIds.add(arrayList.get(j).getStoredId()+"");
                            mVersionTask = new updateNewVersionTask();
                            mVersionTask.execute(arrayList.get(j));
                            mDocumentsDownloadManager.updateIsDownloadingFlag(1, arrayList.get(j).getStoredId());

                        }

                    }
                }

            }
        }
    }

    /**
     * Reports whether any of the three queries returns at least one document, treating a null list
     * as empty. Unlike the tab reloads, it touches no view.
     */
    public Boolean checkSize(){
        Boolean isSize = false;
        ArrayList<DocumentEntity> mEntitiesTemp = mDocumentsDownloadManager.getFavDocuments();
        if (mEntitiesTemp != null && mEntitiesTemp.size() > 0) {
            isSize = true;
        }
        mEntitiesTemp = mDocumentsDownloadManager.getRecentlyViewedDocuments();
        if (mEntitiesTemp != null && mEntitiesTemp.size() > 0) {
            isSize = true;
        }
        mEntitiesTemp = mDocumentsDownloadManager.getSavedDocuments();
        if (mEntitiesTemp != null && mEntitiesTemp.size() > 0) {
            isSize = true;
        }
        return isSize;
    }

    /**
     * Reloads favourites into a new adapter on every call, so the rows always reflect the
     * database. With rows, the list is shown and scrolled to the top; without rows, the list is
     * hidden and the favourites-specific empty message is shown.
     */
    public void updateFavDocList() {
        mEntities = mDocumentsDownloadManager.getFavDocuments();
        if (mSavedDocumentListAdapter != null) {
            mSavedDocumentListAdapter = null;
        }
        mSavedDocumentListAdapter = new SavedDocumentListAdapter(mActivity, mEntities,mDocumentsDownloadManager,this);
        mListView.setAdapter(mSavedDocumentListAdapter);
        if (mEntities.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mTvNoResults.setVisibility(View.INVISIBLE);
            mTvNoResults.setText("");
            mListView.smoothScrollToPosition(0);
        } else {
            mListView.setVisibility(View.INVISIBLE);
            mTvNoResults.setVisibility(View.VISIBLE);
            mTvNoResults.setText(getString(R.string.no_fav_doc));
        }
    }

    /**
     * Same steps as updateFavDocList, using the recently viewed query and its own empty message.
     */
    public void updateRecentlyViewedList() {
        mEntities = mDocumentsDownloadManager.getRecentlyViewedDocuments();
        if (mSavedDocumentListAdapter != null) {
            mSavedDocumentListAdapter = null;
        }

        mSavedDocumentListAdapter = new SavedDocumentListAdapter(mActivity, mEntities,mDocumentsDownloadManager,this);
        mListView.setAdapter(mSavedDocumentListAdapter);

        if (mEntities.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mTvNoResults.setVisibility(View.INVISIBLE);
            mTvNoResults.setText("");
            mListView.smoothScrollToPosition(0);
        } else {
            mListView.setVisibility(View.INVISIBLE);
            mTvNoResults.setVisibility(View.VISIBLE);
            mTvNoResults.setText(getString(R.string.no_recently_viewed_docs));
        }
    }

    /**
     * Same steps again, using the full saved-documents query. Its empty message is the general
     * no-saved-documents text that is also used when every tab is empty.
     */
    public void updateAllDocList() {
        mEntities = mDocumentsDownloadManager.getSavedDocuments();
        if (mSavedDocumentListAdapter != null) {
            mSavedDocumentListAdapter = null;
        }

        mSavedDocumentListAdapter = new SavedDocumentListAdapter(mActivity, mEntities,mDocumentsDownloadManager,this);
        mListView.setAdapter(mSavedDocumentListAdapter);

        if (mEntities.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mTvNoResults.setVisibility(View.INVISIBLE);
            mTvNoResults.setText("");
            mListView.smoothScrollToPosition(0);
        } else {
            mListView.setVisibility(View.INVISIBLE);
            mTvNoResults.setVisibility(View.VISIBLE);
            mTvNoResults.setText(getString(R.string.no_saved_docs));
        }

    }

    /**
     * Opens the file in whichever viewer the user picks. Example: for "Report.PDF" the extension
     * "PDF" may have no entry, and the lower-case retry then finds the PDF type. When neither
     * lookup matches, type stays null and the intent carries only the file URI.
     */
    public void openFile(File url) {
        // resolve the MIME type from the file extension, retrying in lower case
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(url.getName());
        String type = mime.getMimeTypeFromExtension(ext);
        if (type == null)
            type = mime.getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(url), type);
        showActivityWithChooser("Complete action using", intent);
    }

    /**
     * Wraps the intent in a chooser titled with the given text. If no app can handle it, a dialog
     * says so. An IllegalStateException, which startActivity on a fragment that is no longer
     * attached to its activity throws, is only logged.
     */
    public void showActivityWithChooser(String chooserLabelTitleId, Intent whichActivity) {
        try {
            startActivity(Intent.createChooser(whichActivity, chooserLabelTitleId));
        } catch (ActivityNotFoundException exception) {
            Utility.showNoAppAlertDialog(mActivity);
        }catch (IllegalStateException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shares the file by picking the first activity that accepts ACTION_SEND for any MIME type and
     * whose lower-cased package or class name contains type. Only that match gets the subject,
     * body text and file stream, and it is pinned with setPackage. If none matches, the chooser
     * still opens with the bare intent and no attachment; with no handler at all, nothing is
     * shown. type must be lower case for a match.
     */
    private void initShareIntent(String type, File file) {
        final Intent intent = new Intent(
                Intent.ACTION_SEND);
        intent.setType("*/*");
        String sendText = " The attached document "+ file.getName() +" was downloaded from the Sample Document Hub (https://www.docportal.example/support/).";


        List<ResolveInfo> resInfo = mActivity.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {

                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(
                                type)) {
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "Sample Document Hub Document "+ file.getName());
                    intent.putExtra(Intent.EXTRA_TEXT, sendText);
                    intent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(file));
                    intent.setPackage(info.activityInfo.packageName);
                    break;
                }
            }
            startActivity(Intent.createChooser(intent, "Select"));
        }
    }

    /**
     * First step of a new-version update. onPreExecute runs on the UI thread: it reloads the tab
     * and, during a sync, shows the downloading label and disables the dashboard. doInBackground
     * asks the documents manager to update the document, passing this fragment as the listener,
     * and the reply arrives at onResponse.
     */
    public class updateNewVersionTask extends AsyncTask<DocumentEntity, Void, DocumentEntity> {
        @Override
        protected void onPreExecute() {
            switch (whichWindow) {
                case FAV_WINDOW:
                    updateFavDocList();
                    break;
                case RECENTLY_VIEWED:
                    updateRecentlyViewedList();
                    break;
                case ALL:
                    updateAllDocList();
                    break;
            }
            if (Constants.isSyncClicked) {
                mTvChecking.setVisibility(View.VISIBLE);
                mTvChecking.setText("Downloading new versions...");

                if (mActivity instanceof DashBoard) {
                    DashBoard board = (DashBoard) mActivity;
                    board.setEnableFalse();
                }

            }
            super.onPreExecute();
        }

        @Override
        protected DocumentEntity doInBackground(DocumentEntity... params) {
            Log.v("updateNewVersionTask doInBackground",params[0].getStoredId()+"");
            mDocumentsManager.updateNewVersion(params[0], SavedDocumentsFragment.this);
            return params[0];
        }

        @Override
        protected void onPostExecute(DocumentEntity result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Receives replies from the documents manager. Only UPDATE_DOCUMENT_DOCUMENT_ID_RESPONSE with
     * a non-null result is handled: the result is cast to DocumentEntity and its new version is
     * downloaded. Other tags and null results are ignored.
     */
    @Override
    public void onResponse(Object result, int resultTag) {
        if (resultTag == Constants.UPDATE_DOCUMENT_DOCUMENT_ID_RESPONSE) {
            if (result != null) {
                DocumentEntity documentEntity = (DocumentEntity) result;
                Log.v("onResponse UPDATE_DOCUMENT_DOCUMENT_ID_RESPONSE",documentEntity.getId()+"");
                new downloadingNewVersionTask().execute(documentEntity);
            }
        }

    }

    /**
     * Checks one saved document for a newer version. onPreExecute shows the checking label.
     * doInBackground passes the stored id and the host, cast to DashBoard, to checkNewVersion,
     * which is why onCreateView starts these tasks only inside a DashBoard.
     */
    public class backgroundTask extends AsyncTask<DocumentEntity, Void, DocumentEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTvChecking.setVisibility(View.VISIBLE);
        }

        @Override
        protected DocumentEntity doInBackground(DocumentEntity... params) {
            Log.v("id", "" + params[0].getStoredId());
            mDocumentsManager.checkNewVersion(params[0].getStoredId(), (DashBoard) mActivity, SavedDocumentsFragment.this);
            return params[0];
        }

        @Override
        protected void onPostExecute(DocumentEntity result) {
           // Logs the finished stored id next to the stored id of the last document in arrayList,
           // which is the same element hideCheckingTxtVisibility waits for.
           Log.v("id", result.getStoredId()+"-"+arrayList.get(arrayList.size() - 1).getStoredId());
            if(isCancelled()) {
                if (mTask != null) {
                    mTask.cancel(true);
                }
            }


        }
    }

    /**
     * Hides the checking label and reloads the tab only for the stored id of the last document in
     * arrayList. Example: with stored ids 11, 12 and 17 saved, calls for 11 and 12 change nothing,
     * and the call for 17 ends the check. arrayList must be non-null and non-empty.
     */
    public void hideCheckingTxtVisibility(int id) {
        if (id == arrayList.get(arrayList.size() - 1).getStoredId()) {
            mTvChecking.setVisibility(View.GONE);
            switch (whichWindow) {
                case FAV_WINDOW:
                    updateFavDocList();
                    break;
                case RECENTLY_VIEWED:
                    updateRecentlyViewedList();
                    break;
                case ALL:
                    updateAllDocList();
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling mTask stops at most the last backgroundTask started; cancel(true) also
        // interrupts its thread if it is running. After that, DashBoard.setInVisible runs on the
        // host.
        if (mTask != null) {
            mTask.cancel(true);
        }
        if (mActivity instanceof DashBoard) {
            DashBoard board = (DashBoard) mActivity;
            board.setInVisible();
        }

    }

    /**
     * Re-downloads a document whose saved file has gone missing, while a progress dialog is shown.
     * The url is taken at construction, and doInBackground calls downloadFile. onPostExecute hides
     * the dialog, removes the getId key from DashBoard.mDownloadingDocIds, and reads the global
     * Constants.isDownloaded flag to choose between opening the file and showing a failure toast.
     */
    public class downloadingTask extends AsyncTask<DocumentEntity, Integer, DocumentEntity> {
        String url;

        public downloadingTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utility.showProgressDialog(mActivity,"Seems like the document has been deleted from SD card, downloading again...", true);
        }

        @Override
        protected DocumentEntity doInBackground(DocumentEntity... params) {
            // The manager is fetched again if it is missing, using the host activity captured
            // earlier.
            if (mDocumentsDownloadManager == null) {
                mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);
            }

            mDocumentsDownloadManager.downloadFile(url, params[0].getId());


            return params[0];
        }

        @Override
        protected void onPostExecute(DocumentEntity result) {
            super.onPostExecute(result);
            Utility.hideProgressDialog();
            DashBoard.mDownloadingDocIds.remove(result.getId()+"");
            if (Constants.isDownloaded) {
                File file = new File(result.getSavedPath());
                DashBoard activity = (DashBoard) mActivity;
                // The file opens and its viewed date is stamped only if this screen is still the
                // visible fragment; otherwise the download completes without opening anything. The
                // path comes from the entity passed in, not from a fresh database read.
                if (activity.getVisibleFragment() instanceof SavedDocumentsFragment) {


                    openFile(file);
                    Calendar calendar = Calendar.getInstance();
                    mDocumentsDownloadManager.updateRecentlyViewedDate(calendar.getTimeInMillis() + "", result.getId());
                }

            } else {
                Utility.showToast(mActivity, mActivity.getString(R.string.document_download_failed));
            }
        }
    }

    /**
     * Final step of a new-version update, started from onResponse. It downloads the document's url
     * in the background. Then, on the UI thread, it replaces the old file and record and decides
     * whether the whole update is over.
     */
    public class downloadingNewVersionTask extends AsyncTask<DocumentEntity, Integer, DocumentEntity> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DocumentEntity doInBackground(DocumentEntity... params) {
            if (mDocumentsDownloadManager == null) {
                mDocumentsDownloadManager = DocumentsDownloadManager.getInstance(mActivity);
            }


            mDocumentsDownloadManager.downloadFile(params[0].getUrl(), params[0].getId());


            return params[0];
        }

        @Override
        protected void onPostExecute(DocumentEntity result) {
            super.onPostExecute(result);
            // The stored-id key added when the update started is removed first, whether or not the
            // download succeeded.
            DashBoard.mDownloadingDocIds.remove(result.getStoredId()+"");
            boolean newVersion = false;
            if (Constants.isDownloaded) {
                // At this point the entity still holds the previous file's path, so that old file
                // is deleted before the record is pointed at the new one.
                File file = new File(result.getSavedPath());
                if (file.exists()) {
                    file.delete();
                }
                Calendar calendar = Calendar.getInstance();
                // Only a single tapped update counts as a view; a sync leaves the viewed date
                // unchanged.
                if(!Constants.isSyncClicked) {
                    result.setViewedDate(calendar.getTimeInMillis() + "");
                }

                // Calendar.MONTH starts at 0, so one is added and January 5 is stored as "-1-5",
                // for example 2020-1-5.
                result.setDownloadedDate(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
                // The new path comes from the global Constants.CURRENT_DOWNLOADED_FILE_PATH, read
                // right after the download. The record is saved by stored id and then read back by
                // id, so the file that gets opened uses the stored path.
                result.setSavedPath(Constants.CURRENT_DOWNLOADED_FILE_PATH);
                mDocumentsDownloadManager.updateSavedDocDetail(result, result.getStoredId());
                DocumentEntity documentEntity = mDocumentsDownloadManager.getSavedDocumentDetail(result.getId());
                if (!Constants.isSyncClicked) {
                    DashBoard activity = (DashBoard) mActivity;
                    if (activity.getVisibleFragment() instanceof SavedDocumentsFragment) {

                        openFile(new File(documentEntity.getSavedPath()));
                    }
                }
            } else {
                Utility.showToast(mActivity, mActivity.getString(R.string.document_download_failed));
            }
            // Scans every saved document for a remaining new-version flag. During a sync, the
            // label is hidden, the updating flag is cleared, the dashboard's setInVisible is
            // called and the tab is reloaded only when none remain, so the last download to finish
            // ends the sync. A single update clears the flag and reloads at once.
            ArrayList<DocumentEntity> list = mDocumentsDownloadManager.getSavedDocuments();
            for(DocumentEntity e:list) {
                if (e.isNewVersionAvailable()) {
                    newVersion = true;
                    break;
                }
            }

            if (Constants.isSyncClicked) {
                if (!newVersion) {
                    mTvChecking.setVisibility(View.GONE);
                    Constants.isUpdatingNewVersions = false;
                    Log.v("updateNewVersionTask", "update adapter");

                    if (mActivity instanceof DashBoard) {
                        DashBoard board = (DashBoard) mActivity;
                        board.setInVisible();
                    }
                    switch (whichWindow) {
                        case FAV_WINDOW:
                            updateFavDocList();
                            break;
                        case RECENTLY_VIEWED:
                            updateRecentlyViewedList();
                            break;
                        case ALL:
                            updateAllDocList();
                            break;
                    }
                }
            } else {
                Constants.isUpdatingNewVersions = false;
                switch (whichWindow) {
                    case FAV_WINDOW:
                        updateFavDocList();
                        break;
                    case RECENTLY_VIEWED:
                        updateRecentlyViewedList();
                        break;
                    case ALL:
                        updateAllDocList();
                        break;
                }
            }
        }
    }

    /**
     * Prints a non-image document by handing the file's bytes to the system print framework. The
     * path is stored in fileToPrint, which the adapter's callbacks read when the print system
     * invokes them. The job is named with the app name followed by " Document".
     */
    public void printDocument(String path) {
        fileToPrint = path;
        PrintManager printManager = (PrintManager) mActivity.getSystemService(Context.PRINT_SERVICE);

        String jobName = getString(R.string.app_name) + " Document";

        printManager.print(jobName, new PrintDocumentAdapter() {

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                // Copies the file into the destination descriptor in 1024-byte chunks; read
                // returns -1 at the end of the file, which ends the loop. The requested pages are
                // ignored and ALL_PAGES is reported. Any exception reports the failure with its
                // message, and both streams are closed in finally, each only if it was opened.
                InputStream input = null;
                OutputStream output = null;
                try {
                    input = new FileInputStream(fileToPrint);
                    output = new FileOutputStream(destination.getFileDescriptor());
                    Log.v("onWrite", fileToPrint + " " + destination.getFileDescriptor().toString());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                } catch (FileNotFoundException fnfe) {
                    callback.onWriteFailed(fnfe.getMessage());
                } catch (Exception e) {
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                // A cancelled layout is reported as cancelled. Otherwise the document is described
                // by the text after the last '/' of fileToPrint, for example "guide.pdf" for
                // "/storage/docs/guide.pdf", with the document content type and changed set to
                // true. No page count is given, so it stays unknown.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                } else {
                    PrintDocumentInfo pdi = null;
                    int index = fileToPrint.lastIndexOf("/");
                    pdi = new PrintDocumentInfo.Builder(fileToPrint.substring(index + 1)).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                    callback.onLayoutFinished(pdi, true);
                }
            }
        }, null);
    }
}
