/*
 * Runs the main screen: a navigation drawer on phones or a fixed side menu on tablets chooses a
 * section, and each section's fragment is swapped into one container. Selecting a section usually
 * shows an empty fragment first and asks a manager singleton for data; each manager answers
 * through onResponse with its own result code, and that branch fills the matching fragment.
 * Fragments are cached by string keys in mFragmentState, so drawer reselection, breadcrumb clicks,
 * back presses and leaving search can rebuild a section's back stack level by level. The category
 * title fields hold the breadcrumb titles these rebuilds reuse. Logout and an email composer
 * callback are handled here too.
 */
package com.tortator.resourcecenter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentBreadCrumbs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortator.adapter.MenuItemAdapter;
import com.tortator.fragment.CourseCatDocListFragment;
import com.tortator.fragment.CoursesCategoryListFragment;
import com.tortator.fragment.DocumentListViewFragment;
import com.tortator.fragment.DocumentsListCategoryViewFragment;
import com.tortator.fragment.ProductCatergoryViewFragment;
import com.tortator.fragment.ProductsListViewFragment;
import com.tortator.fragment.RecentlyUploadedFilesFragment;
import com.tortator.fragment.SalesAndMarketingViewFragment;
import com.tortator.fragment.SalesDocListViewFragment;
import com.tortator.fragment.SavedDocumentsFragment;
import com.tortator.fragment.SearchDocumentsFragment;
import com.tortator.fragment.TechDocListViewFragment;
import com.tortator.fragment.TechnicalSupportViewFragment;
import com.tortator.fragment.VideoCategoryListFragment;
import com.tortator.fragment.VideoListViewFragment;
import com.tortator.listener.EmailComposerListener;
import com.tortator.listener.ResultListener;
import com.tortator.manager.CategoryManager;
import com.tortator.manager.CoursesManager;
import com.tortator.manager.DocumentsManager;
import com.tortator.manager.ProductsManager;
import com.tortator.manager.RecentlyUploadedFilesManager;
import com.tortator.manager.UsersManager;
import com.tortator.manager.VideosManager;
import com.tortator.model.CourseCatDocEntity;
import com.tortator.model.CourseEntity;
import com.tortator.model.DocumentEntity;
import com.tortator.model.MenuEntity;
import com.tortator.model.ProductsEntity;
import com.tortator.model.VideoEntity;
import com.tortator.utils.Constants;
import com.tortator.utils.TortatorPrefrences;
import com.tortator.utils.MyLinkedMap;
import com.tortator.utils.Utility;
import com.tortator.webservice.HTTPClients;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Activity which holds all the fragments like
 * Recently Uploaded Files
 * Products
 * Sales & Marketing
 * Technical Support
 * Online Training
 * Videos
 * Saved Downloaded Documents
 */
public class DashBoard extends ActionBarActivity
        implements ResultListener, AdapterView.OnItemClickListener, EmailComposerListener {
    /**
     * Assigned only when the device is not a tablet, so toolbar and drawerLayout stay null on
     * tablets and every use of them sits behind an isTablet check.
     */
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView leftDrawerList;
    /**
     * Support fragment manager set in initialize; every section swap, back-stack clear and replay
     * in this class goes through it.
     */
    public FragmentManager mFragmentManager;
    private UsersManager mUsersManager;
    private ProductsManager mProductsManager;
    private CategoryManager mCategoryManager;
    private CoursesManager mCoursesManager;
    private VideosManager mVideosManager;
    private DocumentsManager mDocumentsManager;
    private TortatorPrefrences mTortatorPrefrences;
    /**
     * Loaded from assets in initialize; static, so other classes can read it once a dashboard has
     * been created.
     */
    public static Typeface mTfArial;

    /**
     * Fragments
     */
    private ProductsListViewFragment mProductsListViewFragment;
    /**
     * Holds the course category list; COURSES_RESPONSE fills it and caches it under "courses".
     */
    private CoursesCategoryListFragment mCoursesListViewFragment;
    private VideoListViewFragment mVideoListViewFragment;
    private TechnicalSupportViewFragment mTechnicalSupportViewFragment;
    private SalesAndMarketingViewFragment mSalesAndMarketingViewFragment;
    private DocumentsListCategoryViewFragment mDocumentsListCategoryViewFragment;
    private ProductCatergoryViewFragment mProductCatergoryViewFragment;
    private CourseCatDocListFragment mCourseCatDocListFragment;
    private SalesDocListViewFragment mSalesDocumentFragment;
    private TechDocListViewFragment mTechDocumentFragment;
    /**
     * Assigned only in moveToSearchFragment; the tablet search button and the search field's
     * editor action both call searchDoc on it, so a search screen must have been opened first.
     */
    private SearchDocumentsFragment mSearchDocumentsFragment;
    private DocumentListViewFragment mDocumentFragment;
    private VideoCategoryListFragment mVideoCategoryListFragment;
    /**
     * Built in the saved-documents drawer entry; the sync button forwards its clicks to this
     * instance.
     */
    private SavedDocumentsFragment mSavedDocumentsFragment;
    private RecentlyUploadedFilesFragment mRecentlyUploadedFilesFragment;
    private RecentlyUploadedFilesManager mRecentlyUploadedFilesManager;
    public Button mBtnLogout;
    public Button mBtnSync;
    private Button mBtnSearch;

    /**
     * Saving Fragment states when using FragmentBreadCrumbs
     */
    private HashMap<String, Fragment> mFragmentState = new HashMap<String, Fragment>();

    /**
     * Shows one crumb per back-stack entry, using the title each transaction sets with
     * setBreadCrumbTitle.
     */
    private FragmentBreadCrumbs mBreadCrumbs;

    private EditText mEtSearch;

    /**
     * Kept as a field so the dialog's negative button can dismiss the same dialog it belongs to.
     */
    private AlertDialog mAlertDialog;
    private RelativeLayout mRlSearch;
    private TextView mTvHeadertext;
    /**
     * Category id from getProductCategory; public, so other classes can read it.
     */
    public int mProductCategoryID;
    public String mOnlineTrainingCatID;
    public String mDocumentTypeID;
    /**
     * Titles of the three product levels: mCatName1 is set by callProductCategoryViewFragment,
     * mCatName2 by getProductCategory and mCatName3 by callDocumentsFragment. They serve as both
     * breadcrumb titles and header titles when a level is rebuilt.
     */
    public String mCatName1;
    public String mCatName2;
    public String mCatName3;
    /**
     * Wraps the breadcrumbs; static so the static updateView can scroll it without an instance.
     */
    public static HorizontalScrollView mHorizontalScrollView;
    /**
     * Last header title other than "Home"; closing the drawer puts it back.
     */
    public String mPreviousTitle;
    /**
     * Titles of the open course category, sales category, tech category and video playlist,
     * replayed as breadcrumb and header titles.
     */
    public String mOnlineTrainigCat;
    public String mSalesCategory;
    public String mTechCategory;
    public String mPlayList;
    /**
     * Active section: 1 is Sales & Marketing, 2 is Technical Support, 3 is Products, starting at
     * 3. It decides which fragment callProductTypesWebService builds and which one
     * DOCUMENTS_TYPES_RESPONSE updates. Being static, it keeps its value across dashboard
     * instances in the same process.
     */
    private static int mSalesorTech = 3;
    /**
     * btn_list_scroll is the arrow that scrolls the menu list; search_icon is shown only on
     * phones, because tablets have their own search bar.
     */
    private ImageView btn_list_scroll,search_icon;
    private MenuItemAdapter navigationDrawerAdapter;
    /**
     * Fragment that was visible when search opened; backFromSearch rebuilds that section from it.
     * It starts as a plain Fragment, so none of the instanceof checks in backFromSearch match.
     */
    public static Fragment Last_Fragment;
    private ArrayList<MenuEntity> menuEntities;
    /**
     * Number of video categories in the last VIDEOS_RESPONSE; a value of 1 tells onBackPress that
     * no category list sits below the video list.
     */
    public int mVideoCatCount;
    public static ArrayList<String> mDownloadingDocIds = new ArrayList<String>();
    /**
     * Product map from the last PRODUCTS_RESPONSE, passed straight into the products list
     * fragment.
     */
    private MyLinkedMap<String, ArrayList<ProductsEntity>> mProductsMap;

    /**
     * Touches on the activity background close the soft keyboard, if a view holds it, and are
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        Utility.hideSoftKeyboard(this);
        return true;
    }

    /**
     * Shows the sync button and also re-enables it, undoing any earlier setEnableFalse.
     */
    public void setVisible() {
        mBtnSync.setVisibility(View.VISIBLE);
        mBtnSync.setEnabled(true);
    }

    /**
     * GONE, not INVISIBLE, so the button also gives up its layout space.
     */
    public void setInVisible() {
        mBtnSync.setVisibility(View.GONE);
    }

    /**
     * Leaves the button visible but not clickable; getEnable reports this state.
     */
    public void setEnableFalse() {
        mBtnSync.setEnabled(false);
    }

    public boolean getEnable() {
        return mBtnSync.isEnabled();
    }

    /**
     * Binds views and listeners for the current device type and fetches the manager singletons. It
     * relies on setContentView having run, because every findViewById here reads the layout that
     * is currently set.
     */
    private void initialize() {
        Constants.emailComposerListener = this;
        mTfArial = Typeface.createFromAsset(getApplicationContext().getAssets(), "arial.ttf");
        // Phone layouts provide the toolbar and drawer; tablet layouts provide a header text and
        // an inline search bar instead.
        if (!Utility.isTablet(this)) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        } else {
            mTvHeadertext = (TextView) findViewById(R.id.tv_header_text);
            mRlSearch = (RelativeLayout) findViewById(R.id.rl_search);
            mEtSearch = (EditText) findViewById(R.id.et_search_text);
            // The no-extract and no-fullscreen flags keep the field itself on screen in landscape
            // instead of a full-screen editor, and the Done action is what the editor listener
            // below listens for.
            mEtSearch.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN
                    | EditorInfo.IME_ACTION_DONE);
            mBtnSearch = (Button) findViewById(R.id.btn_search);
            // Clicking search hands the field's text to the current search fragment.
            mBtnSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSearchDocumentsFragment.searchDoc(mEtSearch, v);
                }
            });
            mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Search runs once on a hardware Enter key press or on the IME Done action.
                    // Returning false lets the keyboard perform its default handling as well.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId ==
                            EditorInfo.IME_ACTION_DONE)) {
                        mSearchDocumentsFragment.searchDoc(mEtSearch, v);
                    }
                    return false;
                }
            });
        }
        mFragmentManager = getSupportFragmentManager();
        mTortatorPrefrences = TortatorPrefrences.getInstance(this);
        mBtnSync = (Button) findViewById(R.id.btn_sync);
        mBtnLogout = (Button) findViewById(R.id.btn_logout);
        leftDrawerList = (ListView) findViewById(R.id.left_drawer);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        // The toolbar search icon exists only on phones; on tablets it is hidden for good.
        if (!Utility.isTablet(this)) {
            search_icon.setVisibility(View.VISIBLE);
        } else {
            search_icon.setVisibility(View.GONE);
        }
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IS_SEARCH_PRESSED true marks the icon path: moveToSearchFragment then builds a
                // fresh search fragment and shows a back arrow. The drawer's search entry sets it
                // false instead.
                Constants.IS_SEARCH_PRESSED = true;
                Constants.TECH_SUPPORT_INNER_TITLE = "";
                if (!Utility.isTablet(DashBoard.this)) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawers();
                    }
                }
                // The fragment is captured before the switch, so backFromSearch can return to it.
                Fragment fragment = getVisibleFragment();
                moveToSearchFragment(fragment);
            }
        });
        leftDrawerList.setOnItemClickListener(this);
        // When scrolling stops at either end of the menu, the arrow image flips to point the other
        // way; it acts only while flipOpen is true.
        leftDrawerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (flipOpen) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        int firstIndex = leftDrawerList.getFirstVisiblePosition();
                        int lastIndex = leftDrawerList.getLastVisiblePosition();
                        Log.v("Ddd", "onScrollStateChanged firstIndex " + firstIndex + " lastIndex " + lastIndex + " isRotated " + isRotated + " " + pre_index);
                        // Nothing happens when the whole list fits: with 8 items, firstIndex 0 and
                        // lastIndex 7, 7 + 1 equals 8, so the arrow keeps its angle.
                        if (firstIndex != 0 || lastIndex + 1 != navigationDrawerAdapter.getCount()) {
                            // At the top the arrow turns back from 180 to 0 degrees. The pre_index
                            // check makes each end trigger once, until the other end has been
                            // reached.
                            if (firstIndex == 0) {
                                if (pre_index != firstIndex) {
                                    pre_index = firstIndex;
                                    // This constructor takes pivots in pixels, so half the width
                                    // and height rotate the image about its center.
                                    RotateAnimation rotateAnim = new RotateAnimation(180, 0, btn_list_scroll.getWidth() / 2,
                                            btn_list_scroll.getHeight() / 2);
                                    rotateAnim.setDuration(500);
                                    // Without fill-after the image would snap back to its original
                                    // angle when the 500 ms animation ends.
                                    rotateAnim.setFillAfter(true);
                                    btn_list_scroll.startAnimation(rotateAnim);
                                    isRotated = false;
                                }
                            } else if (lastIndex + 1 == navigationDrawerAdapter.getCount()) {
                                if (pre_index != lastIndex) {
                                    pre_index = lastIndex;
                                    RotateAnimation rotateAnim = new RotateAnimation(0, 180, btn_list_scroll.getWidth() / 2,
                                            btn_list_scroll.getHeight() / 2);
                                    rotateAnim.setDuration(500);
                                    rotateAnim.setFillAfter(true);
                                    btn_list_scroll.startAnimation(rotateAnim);
                                    isRotated = true;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.v("sss", "visibleItemCount " + visibleItemCount + " " + view.getCount());
            }
        });
        // The menu entries come from the users manager; each entry's id, not its position, picks
        // the section in onItemClick.
        mUsersManager = UsersManager.getInstance(this);
        menuEntities = mUsersManager.getUserMenuItems();
        navigationDrawerAdapter = new MenuItemAdapter(this, menuEntities);
        leftDrawerList.setAdapter(navigationDrawerAdapter);
        // The first entry is highlighted at start, matching the recently uploaded files screen
        // that onCreate opens.
        navigationDrawerAdapter.updateSelection(0);
        // All managers are singletons bound to this activity; each reports back through
        // onResponse.
        mRecentlyUploadedFilesManager = RecentlyUploadedFilesManager.getInstance(this);
        mProductsManager = ProductsManager.getInstance(this);
        mCategoryManager = CategoryManager.getInstance(this);
        mCoursesManager = CoursesManager.getInstance(this);
        mVideosManager = VideosManager.getInstance(this);
        mDocumentsManager = DocumentsManager.getInstance(this);
        mBreadCrumbs = (FragmentBreadCrumbs) findViewById(R.id.breadcrumbs);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.breadcrumbs1);
        // Binds the breadcrumbs to this activity's fragment back stack so they follow every
        // commit.
        mBreadCrumbs.setActivity(this);
        mBtnLogout.setTypeface(mTfArial);
        // Gives the static field a non-null placeholder once per process, so instanceof checks in
        // backFromSearch can run before any search.
        if (Last_Fragment == null) {
            Last_Fragment = new Fragment();
        }
        btn_list_scroll = (ImageView) findViewById(R.id.btn_list_scroll);
        // Tapping the arrow scrolls the menu to whichever end rotateListImage picks.
        btn_list_scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateListImage();
            }
        });
    }

    /**
     * Asks for external storage write permission only when it is currently denied, using request
     * code 0.
     */
    private void checkNGrandPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Scrolls the menu toward the end it is farthest from. With 10 items, a view of 0 to 5 scrolls
     * to the end and a view of 4 to 9 scrolls to the start. In between, isRotated decides: after
     * the arrow flipped at the bottom it scrolls up, otherwise down. When all items fit, nothing
     * moves.
     */
    private void rotateListImage() {
        int firstIndex = leftDrawerList.getFirstVisiblePosition();
        int lastIndex = leftDrawerList.getLastVisiblePosition();
        Log.v("Ddd", "rotateListImage firstIndex " + firstIndex + " lastIndex " + lastIndex + " isRotated " + isRotated + " " + navigationDrawerAdapter.getCount());
        if (firstIndex != 0 || lastIndex + 1 != navigationDrawerAdapter.getCount()) {
            if (firstIndex == 0) {
                leftDrawerList.smoothScrollToPosition(menuEntities.size());
            } else if (lastIndex + 1 == navigationDrawerAdapter.getCount()) {
                leftDrawerList.smoothScrollToPosition(0);
            } else {
                if (isRotated) {
                    leftDrawerList.smoothScrollToPosition(0);
                } else {
                    leftDrawerList.smoothScrollToPosition(menuEntities.size());
                }
            }
        }
    }

    /**
     * isRotated is true after the arrow turned at the bottom. pre_index is the end index that
     * caused the last flip; it starts at 0, so the first time the list reaches the top the arrow
     * does not animate.
     */
    private boolean isRotated;
    private boolean flipOpen = false;
    int pre_index;

    /**
     * Logout Alert Dialog
     * Display a dialog asking the user to confirm the logout
     */
    public void showLogoutAlertDialog() {

        // Asks for confirmation before logging out; the positive button picks an online or offline
        // path.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        alertDialogBuilder.setTitle(getString(R.string.logout));
        alertDialogBuilder.setMessage(getString(R.string.logout_dialog_title));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These are reset on both paths, before the network check, so the shared
                        // HTTP client is dropped whether or not the server is reached.
                        HTTPClients._defaultClient = null;
                        Constants.isLoggedout = true;

                        /**
                         * Check for network connection and call logout
                         * service
                         */
                        if (Utility.isNetworkAvailable(DashBoard.this)) {

                            // Online, navigation to login waits for the LOGOUT_RESPONSE branch of
                            // onResponse.
                            callLogoutAPI();

                        } else {

                            // Offline, the stored credentials and the document-type flag are
                            // cleared locally, and finish keeps back from returning to the
                            // dashboard.
                            Intent intent = new Intent(DashBoard.this, LoginActivity.class);
                            mTortatorPrefrences.setDcoumentTypeApiCall(false);
                            mTortatorPrefrences.setRememberMe(false);
                            mTortatorPrefrences.setUserPassword(null);
                            startActivity(intent);
                            finish();
                        }

                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Uses the field because the builder's listener cannot reach the dialog it
                        // belongs to.
                        mAlertDialog.dismiss();

                    }
                });
        mAlertDialog = alertDialogBuilder.create();
        // Cancelable lets back or an outside tap close the dialog without logging out.
        mAlertDialog.setCancelable(true);
        if (mAlertDialog != null) {
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        }

    }

    /**
     * Picks the layout for the device type, wires the header, drawer, buttons and breadcrumbs,
     * then opens recently uploaded files if the network is up and finally checks the storage
     * permission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Tablets set the global IS_TABLET flag, lock the screen to landscape and load their own
        // dashboard layout before initialize binds views from it.
        if (Utility.isTablet(this)) {
            Constants.IS_TABLET = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Utility.onConfigurationChanged(this, getResources()
                    .getConfiguration());
            setContentView(R.layout.activity_tablet_dashboard);
        } else {
            setContentView(R.layout.activity_main);
        }
        initialize();
        // Phones get the toolbar as action bar and a drawer toggle, and the drawer starts open so
        // the menu is the first thing shown.
        if (!Utility.isTablet(this)) {
            setTitleOfHeader(getString(R.string.recently_uploaded_files));
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
            initDrawer();
            drawerLayout.openDrawer(Gravity.LEFT);
        }

        // drawerLayout is null on tablets, so these title updates run only on phones. Opening
        // shows "Home", which setTitleOfHeader does not remember, so closing can restore the
        // section title.
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    setTitleOfHeader("Home");
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    if (mPreviousTitle != null) {
                        setTitleOfHeader(mPreviousTitle);
                    }
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        }
        // Offline, no fragment is added here, so the container stays empty until a menu entry is
        // picked.
        if (Utility.isNetworkAvailable(this)) {
            callRecentlyUploadedFiles();
        }

        mBtnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogoutAlertDialog();
            }
        });

        mBtnSync.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sync work is done by the saved documents fragment that the saved-documents menu
                // entry created.
                mSavedDocumentsFragment.onClickBtnSync();
            }
        });

        // A crumb click cancels the download task of the level being returned to and drops the
        // cached deeper levels from mFragmentState, so the next visit reloads them. Returning
        // false lets the breadcrumbs pop the back stack to that entry themselves.
        mBreadCrumbs.setOnBreadCrumbClickListener(new FragmentBreadCrumbs.OnBreadCrumbClickListener() {

            @Override
            public boolean onBreadCrumbClick(FragmentManager.BackStackEntry backStackEntry, int flags) {
                Constants.TECH_SUPPORT_INNER_TITLE = "";
                Log.v("onBreadCrumbClick", backStackEntry.getBreadCrumbTitle().toString());
                // The compared strings are the literal titles passed to replaceFragment for each
                // section's top level.
                if (backStackEntry.getBreadCrumbTitle().equals("Sales & Marketing")) {
                    mDocumentsManager.cancelTask();
                    setTitleOfHeader(getString(R.string.sales));
                    mFragmentState.remove("sales_doc");
                }
                if (backStackEntry.getBreadCrumbTitle().equals("Technical Support")) {
                    mDocumentsManager.cancelTask();
                    setTitleOfHeader(getString(R.string.tech));
                    mFragmentState.remove("tech_doc");
                }
                // Returning to Products drops all three cached product levels, so reopening
                // Products from the drawer shows only the product list.
                if (backStackEntry.getBreadCrumbTitle().equals("Products")) {
                    setTitleOfHeader(getString(R.string.products));
                    if (mFragmentState.containsKey("doc")) {
                        mFragmentState.remove("doc");
                    }
                    if (mFragmentState.containsKey("documents_cat")) {
                        mFragmentState.remove("documents_cat");
                    }
                    mFragmentState.remove("product_cat");
                }
                // For Products > A > B > C, clicking A removes "doc" and "documents_cat" but keeps
                // "product_cat", so drawer replays stop at A.
                if (backStackEntry.getBreadCrumbTitle().equals(mCatName1)) {
                    mDocumentsManager.cancelTask();
                    setTitleOfHeader(mCatName1);
                    if (mFragmentState.containsKey("doc")) {
                        mFragmentState.remove("doc");
                    }
                    mFragmentState.remove("documents_cat");
                }
                // Clicking the second level drops only the document list cached under "doc".
                if (backStackEntry.getBreadCrumbTitle().equals(mCatName2)) {
                    setTitleOfHeader(mCatName2);
                    mFragmentState.remove("doc");
                }
                if (backStackEntry.getBreadCrumbTitle().equals("Videos")) {
                    mVideosManager.cancelTask();
                    setTitleOfHeader(getString(R.string.videos));
                    mFragmentState.remove("videos_list");
                }
                if (backStackEntry.getBreadCrumbTitle().equals("Online Training")) {
                    mCoursesManager.cancelTask();
                    setTitleOfHeader(getString(R.string.online_training));
                    mFragmentState.remove("courses_doc");
                }
                return false;
            }
        });

        // The permission check comes last, after the first screen has been requested.
        checkNGrandPermission();
    }

    private void initDrawer() {
        // Builds the phone drawer toggle with the toolbar as its anchor.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                setTitleOfHeader(mPreviousTitle);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // The standard hamburger indicator is turned off and a home icon is shown instead; clicks
        // on it are handled by the listener below, not by the toggle.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.home);
        // On the search screen reached by the icon (back arrow showing) the navigation button
        // leaves search; otherwise it hides the keyboard and toggles the drawer. Closing restores
        // the remembered title, and on the search screen opening shows "Home".
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("xcc", "IS_SEARCH_PRESSED " + Constants.IS_SEARCH_PRESSED);
                Fragment fragment = getVisibleFragment();
                if (fragment instanceof SearchDocumentsFragment) {
                    if (!Utility.isTablet(DashBoard.this)) {
                        if (Constants.IS_SEARCH_PRESSED) {
                            backFromSearch();
                        } else {
                            Utility.hideSoftKeyboard(DashBoard.this);
                            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                drawerLayout.closeDrawers();
                                setTitleOfHeader(mPreviousTitle);
                            } else {
                                drawerLayout.openDrawer(Gravity.LEFT);
                                setTitleOfHeader("Home");
                            }
                        }
                    }
                } else {
                    Utility.hideSoftKeyboard(DashBoard.this);
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawers();
                        setTitleOfHeader(mPreviousTitle);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The toggle must sync with the drawer's restored open state after creation; drawerToggle
        // exists only on phones.
        super.onPostCreate(savedInstanceState);
        if (!Utility.isTablet(this)) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle is forwarded the new configuration only on phones, where it exists.
        super.onConfigurationChanged(newConfig);
        if (!Utility.isTablet(this)) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Fragment Transactions from one fragment to another Each fragment view
     * will be called using these transactions
     */
    public void addFirstFragment(Fragment fragment) {
        // A Firmware or Software tech category is published as the tech support inner title before
        // the first fragment is added.
        if (mTechCategory != null) {
            if (mTechCategory.equalsIgnoreCase("Firmware") || mTechCategory.equalsIgnoreCase("Software")) {
                Constants.TECH_SUPPORT_INNER_TITLE = mTechCategory;
            }
        }
        // Uses add rather than replace, so the fragment is stacked on whatever the container
        // already holds, with a back-stack entry titled for recently uploaded files.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setBreadCrumbTitle(getString(R.string.recently_uploaded_files));
        fragmentTransaction.add(R.id.fragment_place, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Scrolls the breadcrumb bar so its last crumb is in view, for example crumbs 120, 80 and 150
     * pixels wide give scrollTo(350, 0). Posting defers the sum until after layout, when child
     * widths are measured. A DashBoard must have run initialize first, since the scroll view is
     * static.
     */
    public static void updateView() {
        mHorizontalScrollView.post(new Runnable() {

            @Override
            public void run() {
                int totalBreadCrumbWidth = 0;
                int child = ((FragmentBreadCrumbs) mHorizontalScrollView.getChildAt(0)).getChildCount();
                for (int i = 0; i < child; i++) {
                    View breadcrumbItem = ((FragmentBreadCrumbs) mHorizontalScrollView.getChildAt(0)).getChildAt(i);
                    totalBreadCrumbWidth += breadcrumbItem.getWidth();
                }
                mHorizontalScrollView.scrollTo(totalBreadCrumbWidth, 0);
            }
        });
    }

    /**
     * Swaps the container's fragment with a breadcrumb title and always records a back-stack
     * entry; istobackStack only adds a slide-in animation. Calling it several times in a row, as
     * the restore paths do, stacks one entry per level so back steps out one level at a time.
     * Fragments taken from mFragmentState must have been stored earlier under that key.
     */
    public void replaceFragment(Fragment fragment, boolean istobackStack, String title) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setBreadCrumbTitle(title);
        if (istobackStack) {
            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, 0);
        }
        fragmentTransaction.replace(R.id.fragment_place, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * returning current visible fragment
     *
     * @return active fragment
     */
    public Fragment getVisibleFragment() {
        // Returns the first visible fragment in the manager's list, or null when none is visible.
        // The list can hold null slots after removals, hence the null check.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    /**
     * returning Recently Fragment first
     *
     * @return Recently Fragment
     */
    public Fragment getVisibleFragmentFirst() {
        // Same scan, but matches only a visible recently uploaded files fragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()
                    && fragment instanceof RecentlyUploadedFilesFragment)
                return fragment;
        }
        return null;
    }

    /**
     * When back the fragment should perform action
     */
    private void onBackPress() {
        // Chooses the back action from the visible fragment's type. Top-level sections reset to
        // recently uploaded files, second-level lists restore the parent title, drop their own
        // cache entry and pop one level, and the home screen finishes the activity. The type is
        // read once, so only one branch matches each press.
        Fragment fragment = getVisibleFragment();
        if (fragment instanceof RecentlyUploadedFilesFragment) {
            finish();
        }
        // Dropping "product_cat" means a later Products drawer visit starts from the product list.
        if (fragment instanceof ProductCatergoryViewFragment) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            navigationDrawerAdapter.updateSelection(0);
            setTitleOfHeader(getString(R.string.products));
            mFragmentState.remove("product_cat");
            super.onBackPressed();
        }
        if (fragment instanceof ProductsListViewFragment) {
            callRecentlyUploadedFromBack();
        }
        if (fragment instanceof VideoListViewFragment) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            mVideosManager.cancelTask();
            // With one video category the list was opened directly, with nothing beneath it, so
            // back goes home instead of popping.
            if (mVideoCatCount == 1) {
                callRecentlyUploadedFromBack();
            } else {
                setTitleOfHeader(getString(R.string.videos));
                mFragmentState.remove("videos_list");
                super.onBackPressed();
            }

        }
        if (fragment instanceof VideoCategoryListFragment) {
            callRecentlyUploadedFromBack();

        }
        // The document list pops back to the second product level titled mCatName2.
        if (fragment instanceof DocumentListViewFragment) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            setTitleOfHeader(mCatName2);
            mFragmentState.remove("doc");
            super.onBackPressed();
        }
        if (fragment instanceof SalesDocListViewFragment) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            mDocumentsManager.cancelTask();
            setTitleOfHeader(getString(R.string.sales));
            mFragmentState.remove("sales_doc");
            super.onBackPressed();
        }
        if (fragment instanceof TechDocListViewFragment) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            mDocumentsManager.cancelTask();
            setTitleOfHeader(getString(R.string.tech));
            mFragmentState.remove("tech_doc");
            super.onBackPressed();
        }
        if (fragment instanceof SalesAndMarketingViewFragment) {
            callRecentlyUploadedFromBack();

        }
        if (fragment instanceof TechnicalSupportViewFragment) {
            callRecentlyUploadedFromBack();
        }
        // On phones the breadcrumbs stay hidden while the drawer covers the screen; backFromSearch
        // then rebuilds the section search was opened from.
        if (fragment instanceof SearchDocumentsFragment) {
            if (!Utility.isTablet(this)) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mHorizontalScrollView.setVisibility(View.INVISIBLE);
                } else {
                    mHorizontalScrollView.setVisibility(View.VISIBLE);
                }
            }
            backFromSearch();
        }
        if (fragment instanceof DocumentsListCategoryViewFragment) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            mDocumentsManager.cancelTask();
            setTitleOfHeader(mCatName1);
            mFragmentState.remove("documents_cat");
            super.onBackPressed();
        }
        if (fragment instanceof CourseCatDocListFragment) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            mCoursesManager.cancelTask();
            setTitleOfHeader(getString(R.string.online_training));
            mFragmentState.remove("courses_doc");
            super.onBackPressed();
        }
        if (fragment instanceof CoursesCategoryListFragment) {
            callRecentlyUploadedFromBack();
        }
        // Leaving saved documents follows the same breadcrumb rule, then returns to recently
        // uploaded files.
        if (fragment instanceof SavedDocumentsFragment) {
            if (!Utility.isTablet(this)) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mHorizontalScrollView.setVisibility(View.INVISIBLE);
                } else {
                    mHorizontalScrollView.setVisibility(View.VISIBLE);
                }
            }
            callRecentlyUploadedFromBack();
        }
    }

    public void callRecentlyUploadedFromBack() {
        // Restores the phone toolbar to its home icon and search icon, which the search screen had
        // changed.
        if (!Utility.isTablet(this)) {
            search_icon.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.home);
        } else {
            search_icon.setVisibility(View.GONE);
        }
        mHorizontalScrollView.setVisibility(View.GONE);
        if (Utility.isTablet(this)) {
            mTvHeadertext.setVisibility(View.VISIBLE);
            mTvHeadertext.setText(getString(R.string.recently_uploaded_files));
        }
        navigationDrawerAdapter.updateSelection(0);
        // Clears the whole back stack; the pop is queued ahead of the commit below, so the new
        // fragment lands on an empty stack.
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setTitleOfHeader(getString(R.string.recently_uploaded_files));
        // A new fragment is built each time, and the manager's response fills whichever instance
        // this field then holds.
        mRecentlyUploadedFilesFragment = null;
        mRecentlyUploadedFilesFragment = new RecentlyUploadedFilesFragment();
        replaceFragment(mRecentlyUploadedFilesFragment, false, getString(R.string.recently_uploaded_files));
        mRecentlyUploadedFilesManager.getRecentlyUploadedFiles(this);
    }

    /**
     * Back from Search Click when search at end of all fragment
     */
    private void backFromSearch() {

        // Returns to the section recorded in Last_Fragment by clearing the stack and replaying its
        // cached levels with their original titles. From Products > A > B, three replaces rebuild
        // three entries and the header shows mCatName2.
        if (!Utility.isTablet(this)) {
            search_icon.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.home);
        } else {
            search_icon.setVisibility(View.GONE);
        }
        // Saved documents runs without breadcrumbs, so they stay hidden when returning there.
        if (!(Last_Fragment instanceof SavedDocumentsFragment)) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
        }
        if (Utility.isTablet(this)) {
            mRlSearch.setVisibility(View.GONE);
            mTvHeadertext.setVisibility(View.INVISIBLE);
        }
        if (Last_Fragment instanceof RecentlyUploadedFilesFragment) {
            callRecentlyUploadedFromBack();
        } else if (Last_Fragment instanceof ProductsListViewFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(mFragmentState.get("products"), true, "Products");
            setTitleOfHeader(getString(R.string.products));
        } else if (Last_Fragment instanceof ProductCatergoryViewFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(mFragmentState.get("products"), true, "Products");
            replaceFragment(mFragmentState.get("product_cat"), true, mCatName1);
            setTitleOfHeader(mCatName1);
        } else if (Last_Fragment instanceof DocumentsListCategoryViewFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(mFragmentState.get("products"), true, "Products");
            replaceFragment(mFragmentState.get("product_cat"), true, mCatName1);
            replaceFragment(mFragmentState.get("documents_cat"), true, mCatName2);
            setTitleOfHeader(mCatName2);
        } else if (mSalesorTech == 3 && Last_Fragment instanceof DocumentListViewFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(mFragmentState.get("products"), true, "Products");
            replaceFragment(mFragmentState.get("product_cat"), true, mCatName1);
            replaceFragment(mFragmentState.get("documents_cat"), true, mCatName2);
            replaceFragment(mFragmentState.get("doc"), true, mCatName3);
            setTitleOfHeader(mCatName3);
        } else if (Last_Fragment instanceof SalesAndMarketingViewFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(mFragmentState.get("sales"), true, "Sales & Marketing");
            setTitleOfHeader(getString(R.string.sales));
        } else if (Last_Fragment instanceof SalesDocListViewFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(mFragmentState.get("sales"), true, "Sales & Marketing");
            replaceFragment(mFragmentState.get("sales_doc"), true, mSalesCategory);
            setTitleOfHeader(mSalesCategory);
        } else if (Last_Fragment instanceof TechnicalSupportViewFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(mFragmentState.get("tech"), true, "Technical Support");
            setTitleOfHeader(getString(R.string.tech));
        } else if (Last_Fragment instanceof TechDocListViewFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(mFragmentState.get("tech"), true, "Technical Support");
            // An FAQ category publishes its title as the tech support inner title before its list
            // is replayed.
            if (mTechCategory.equalsIgnoreCase("FAQ")) {
                Constants.TECH_SUPPORT_INNER_TITLE = mTechCategory;
            }
            replaceFragment(mFragmentState.get("tech_doc"), true, mTechCategory);
            setTitleOfHeader(mTechCategory);
        } else if (Last_Fragment instanceof CoursesCategoryListFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(mFragmentState.get("courses"), true, "Online Training");
            setTitleOfHeader(getString(R.string.online_training));
        } else if (Last_Fragment instanceof CourseCatDocListFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(mFragmentState.get("courses"), true, "Online Training");
            replaceFragment(mFragmentState.get("courses_doc"), true, mOnlineTrainigCat);
            setTitleOfHeader(mOnlineTrainigCat);
        } else if (Last_Fragment instanceof VideoCategoryListFragment) {
            // The video category list is rebuilt as a new fragment without a network request
            // rather than taken from the cache.
            mVideoCategoryListFragment = new VideoCategoryListFragment(this, null);
            replaceFragment(mVideoCategoryListFragment, false, "Videos");
            setTitleOfHeader(getString(R.string.videos));
        } else if (Last_Fragment instanceof VideoListViewFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Video levels are replayed without the slide animation, unlike the other sections.
            replaceFragment(mFragmentState.get("videos"), false, "Videos");
            replaceFragment(mFragmentState.get("videos_list"), false, mPlayList);
            setTitleOfHeader(mPlayList);
        } else if (Last_Fragment instanceof SavedDocumentsFragment) {
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceFragment(mSavedDocumentsFragment, false, "Saved Documents");
            setTitleOfHeader(getString(R.string.saved_documents));
        }
    }

    @Override
    public void onBackPressed() {
        Log.v("tt", "onBackPressed..");
        // On phones back first closes an open drawer and only then navigates; tablets always
        // navigate.
        if (!Utility.isTablet(this)) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
            } else {
                onBackPress();
            }
        } else {
            onBackPress();
        }
    }


    @Override
    public void onResponse(Object result, int resultCode) {
        Log.v("dsds", "resultCode " + resultCode);
        // Each manager reports through this single callback with its own result code. After each
        // update the fragment is put back into mFragmentState so later navigation can replay it.
        if (resultCode == Constants.RECENTLY_UPLOADED_FILES_RESPONSE) {
            // Each cast assumes the manager sent the type that goes with its result code; a
            // mismatch throws ClassCastException.
            ArrayList<DocumentEntity> documentEntities = (ArrayList<DocumentEntity>) result;
            // The list goes to whichever fragment the field holds at arrival time, so a newer
            // fragment created before the response receives it.
            mRecentlyUploadedFilesFragment.updateList(documentEntities);
            mFragmentState.put("recently_uploaded_files", mRecentlyUploadedFilesFragment);
        }
        if (resultCode == Constants.PRODUCTS_RESPONSE) {
            mProductsMap = (MyLinkedMap<String, ArrayList<ProductsEntity>>) result;
            mProductsListViewFragment.updateList(mProductsMap);
            mFragmentState.put("products", mProductsListViewFragment);
        }
        if (resultCode == Constants.DOCUMENT_PRODUCT_ID_RESPONSE) {

            MyLinkedMap<String, ArrayList<DocumentEntity>> documentsMap = (MyLinkedMap<String, ArrayList<DocumentEntity>>) result;
            mDocumentsListCategoryViewFragment.updateList(documentsMap);
            mFragmentState.put("documents_cat", mDocumentsListCategoryViewFragment);

        }
        if (resultCode == Constants.COURSES_RESPONSE) {
            Log.v("COURSES_RESPONSE", "" + result);
            ArrayList<CourseEntity> courseEntities = (ArrayList<CourseEntity>) result;
            mCoursesListViewFragment.updateList(courseEntities);
            mFragmentState.put("courses", mCoursesListViewFragment);
        }
        // mVideoCatCount is set before branching, so onBackPress sees the count for the list that
        // opened. A JSONException leaves that array slot null and the loop continues.
        if (resultCode == Constants.VIDEOS_RESPONSE) {
            Log.v("VIDEOS_RESPONSE", "" + result);
            if (result != null) {
                JSONArray j_res = (JSONArray) result;
                String[] category_array = new String[j_res.length()];
                mVideoCatCount = j_res.length();
                for (int i = 0; i < j_res.length(); i++) {
                    try {
                        category_array[i] = j_res.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A single video category skips the category screen: the stack is cleared and its
                // video list opens directly. mVideoCatCount keeps that count so onBackPress can
                // tell that no category list lies beneath. Any other count fills the category list.
                if (j_res.length() == 1) {
                    // If the network dropped in the meantime, nothing is shown for the single
                    // category.
                    if (Utility.isNetworkAvailable(this)) {
                        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        setTitleOfHeader(getString(R.string.videos));
                        callVideoListAPI(category_array[0]);
                    }
                } else {
                    mVideoCategoryListFragment.updateList(category_array);
                    mFragmentState.put("videos", mVideoCategoryListFragment);
                }
            } else {
                // A null result shows an empty category list and still caches it under "videos".
                mVideoCategoryListFragment.updateList(null);
                mFragmentState.put("videos", mVideoCategoryListFragment);
            }


        }
        if (resultCode == Constants.VIDEOS_PLAYLIST_RESPONSE) {
            ArrayList<VideoEntity> videoEntities = (ArrayList<VideoEntity>) result;
            mVideoListViewFragment.updateList(videoEntities);
            mFragmentState.put("videos_list", mVideoListViewFragment);
        }
        if (resultCode == Constants.COURSES_CATEGORY_ID_RESPONSE) {
            ArrayList<CourseCatDocEntity> coursesListList = (ArrayList<CourseCatDocEntity>) result;
            mCourseCatDocListFragment.updateList(coursesListList);
            mFragmentState.put("courses_doc", mCourseCatDocListFragment);
        }
        if (resultCode == Constants.DOCUMENT_TYPE_ID_RESPONSE) {
            ArrayList<DocumentEntity> documetnsList = (ArrayList<DocumentEntity>) result;
            mDocumentFragment.updateList(documetnsList);
            mFragmentState.put("doc", mDocumentFragment);
        }
        if (resultCode == Constants.SALES_DOCUMENT_TYPE_ID_RESPONSE) {
            ArrayList<DocumentEntity> documetnsListData = (ArrayList<DocumentEntity>) result;
            mSalesDocumentFragment.updateList(documetnsListData);
            mFragmentState.put("sales_doc", mSalesDocumentFragment);
        }
        if (resultCode == Constants.TECH_DOCUMENT_TYPE_ID_RESPONSE) {
            ArrayList<DocumentEntity> documetnsListData = (ArrayList<DocumentEntity>) result;
            mTechDocumentFragment.updateList(documetnsListData);
            mFragmentState.put("tech_doc", mTechDocumentFragment);
        }
        if (resultCode == Constants.SEARCH_DOC_RESPONSE) {

            // A null search result is passed on as null, so the fragment decides how to show no
            // results.
            if (result == null) {
                mSearchDocumentsFragment.updateList(null);
                mFragmentState.put("search_doc", mSearchDocumentsFragment);
            } else {
                ArrayList<DocumentEntity> searchdocumetnsList = (ArrayList<DocumentEntity>) result;
                mSearchDocumentsFragment.updateList(searchdocumetnsList);
                mFragmentState.put("search_doc", mSearchDocumentsFragment);
            }
        }

        // The result here is only a status string; the category lists themselves are read from
        // CategoryManager. With mSalesorTech at 3 no fragment is updated.
        if (resultCode == Constants.DOCUMENTS_TYPES_RESPONSE) {
            String status = (String) result;
            // Errors go to the section that asked, as mSalesorTech tells.
            if (status == null) {
                if (mSalesorTech == 2) {
                    mTechnicalSupportViewFragment.visibleNoNetworkLayout();
                } else if (mSalesorTech == 1) {
                    mSalesAndMarketingViewFragment.visibleNoNetworkLayout();
                }
            }
            if (status != null) {

                if (status.equals(Constants.STATUS_SUCCESS)) {
                    /**
                     * update the sales or the tech support category list
                     */
                    if (mSalesorTech == 1) {
                        mSalesAndMarketingViewFragment.updateList(mCategoryManager.getSalesCategories());
                        mFragmentState.put("sales", mSalesAndMarketingViewFragment);
                    } else if (mSalesorTech == 2) {
                        mTechnicalSupportViewFragment.updateList(mCategoryManager.getTechSupportCategory());
                        mFragmentState.put("tech", mTechnicalSupportViewFragment);

                    }

                } else if (status.equals(Constants.STATUS_FAILURE)) {
                    if (mSalesorTech == 2) {
                        mTechnicalSupportViewFragment.mProgressBar.setVisibility(View.INVISIBLE);
                    } else if (mSalesorTech == 1) {
                        mSalesAndMarketingViewFragment.mProgressBar.setVisibility(View.INVISIBLE);
                    }

                }
            }

        }

        if (resultCode == Constants.LOGOUT_RESPONSE) {

            // Hides the progress dialog that callLogoutAPI showed, before any outcome is checked.
            Utility.hideProgressDialog();

            if (result == null) {

                Toast.makeText(this, "Unable to process your request. please try again later", Toast.LENGTH_SHORT)
                        .show();

            } else {

                Log.v("LOGOUT_RESPONSE", result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());

                    String status = jsonObject.getString("status");
                    // On success the stored credentials are cleared and login opens on top of a
                    // cleared task, and this screen finishes.
                    if (status.equals(Constants.STATUS_SUCCESS)) {

                        mTortatorPrefrences.setDcoumentTypeApiCall(false);
                        mTortatorPrefrences.setRememberMe(false);
                        mTortatorPrefrences.setUserPassword(null);
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    } else if (status.equals(Constants.STATUS_FAILURE)) {

                        // On failure the same values are cleared and login opens, but this
                        // activity is not finished.
                        mTortatorPrefrences.setDcoumentTypeApiCall(false);
                        mTortatorPrefrences.setRememberMe(false);
                        mTortatorPrefrences.setUserPassword(null);
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);

                    }
                } catch (JSONException ex) {
                    // An unparsable reply is only logged, leaving the user on the dashboard.
                    ex.printStackTrace();
                }

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // On phones the drawer toggle gets the first chance to consume the home item.
        if (!Utility.isTablet(this)) {
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void setTitleOfHeader(String title) {
        // "Home" is never stored, so closing the drawer can restore the real section title. A null
        // title throws NullPointerException here.
        if (!title.equals("Home")) {
            mPreviousTitle = title;
        }
        setTitle(title);


    }

    // Handles a selection in the navigation drawer menu.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every selection hides the keyboard, highlights the entry and closes the phone drawer
        // before acting on the entry's id.
        Utility.hideSoftKeyboard(this);
        navigationDrawerAdapter.updateSelection(position);
        mHorizontalScrollView.setVisibility(View.VISIBLE);
        if (!Utility.isTablet(this)) {
            search_icon.setVisibility(View.VISIBLE);
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
            }
        }

        if (Utility.isTablet(this)) {
            mRlSearch.setVisibility(View.GONE);
            mTvHeadertext.setVisibility(View.INVISIBLE);
        }
        // Set for all entries; only the search entry turns it back off.
        Constants.IS_SEARCH_PRESSED = true;
        MenuEntity entity = menuEntities.get(position);
        int menu_id = entity.getId();
        Fragment fragment = getVisibleFragment();
        // Entry ids: 1 recently uploaded, 2 products, 3 sales, 4 tech support, 5 online training,
        // 6 videos, 7 saved documents, 8 search. Most sections first check whether they are
        // already showing, then clear the stack and replay their deepest cached level or fetch
        // fresh data.
        switch (menu_id) {
            case 1:
                // Breadcrumbs are hidden on phones for this screen and stay visible on tablets
                // beside the header text.
                mHorizontalScrollView.setVisibility(View.GONE);
                if (Utility.isTablet(this)) {
                    mHorizontalScrollView.setVisibility(View.VISIBLE);
                    mTvHeadertext.setVisibility(View.VISIBLE);
                    mTvHeadertext.setText(getString(R.string.recently_uploaded_files));
                }
                if (fragment instanceof RecentlyUploadedFilesFragment) {
                    setTitleOfHeader(getString(R.string.recently_uploaded_files));
                    return;
                } else {
                    mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    setTitleOfHeader(getString(R.string.recently_uploaded_files));
                }
                // Offline, an empty recently uploaded fragment is shown with no request.
                if (Utility.isNetworkAvailable(this)) {
                    callRecentlyUploadedFiles();
                } else {
                    mRecentlyUploadedFilesFragment = null;
                    mRecentlyUploadedFilesFragment = new RecentlyUploadedFilesFragment();
                    replaceFragment(mRecentlyUploadedFilesFragment, false, getString(R.string.recently_uploaded_files));
                }
                break;
            case 2:
                mBtnSync.setVisibility(View.GONE);
                // Already inside Products, only the title is refreshed and the stack is left
                // alone.
                if (fragment instanceof ProductsListViewFragment) {
                    setTitleOfHeader(getString(R.string.products));
                    return;
                } else if (fragment instanceof ProductCatergoryViewFragment) {
                    setTitleOfHeader(mCatName1);
                    return;
                } else if (fragment instanceof DocumentsListCategoryViewFragment) {
                    setTitleOfHeader(mCatName2);
                    return;
                } else if (mSalesorTech == 3 && fragment instanceof DocumentListViewFragment) {
                    return;
                }
                // Marks Products as active so document lists are treated as product levels.
                mSalesorTech = 3;
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setTitleOfHeader(getString(R.string.products));

                // Replays from the deepest cached level: with "doc" present, four replaces rebuild
                // products, category, document category and document list.
                if (mFragmentState.containsKey("doc")) {
                    replaceFragment(mFragmentState.get("products"), false, "Products");
                    replaceFragment(mFragmentState.get("product_cat"), false, mCatName1);
                    replaceFragment(mFragmentState.get("documents_cat"), false, mCatName2);
                    replaceFragment(mFragmentState.get("doc"), false, mCatName3);
                    setTitleOfHeader(mCatName3);
                } else if (mFragmentState.containsKey("documents_cat")) {
                    replaceFragment(mFragmentState.get("products"), false, "Products");
                    replaceFragment(mFragmentState.get("product_cat"), false, mCatName1);
                    replaceFragment(mFragmentState.get("documents_cat"), false, mCatName2);
                    setTitleOfHeader(mCatName2);
                } else if (mFragmentState.containsKey("product_cat")) {
                    replaceFragment(mFragmentState.get("products"), false, "Products");
                    replaceFragment(mFragmentState.get("product_cat"), false, mCatName1);
                    setTitleOfHeader(mCatName1);
                } else {
                    if (Utility.isNetworkAvailable(this)) {
                        callProductsAPI();
                    } else {
                        // Offline, an empty products list is shown; the instance stored under
                        // "products" is a separate new one from the one displayed.
                        mProductsListViewFragment = new ProductsListViewFragment();
                        mFragmentState.put("products", mProductsListViewFragment);
                        mProductsListViewFragment = null;
                        mProductsListViewFragment = new ProductsListViewFragment();
                        replaceFragment(mProductsListViewFragment, false, getString(R.string.products));
                    }
                }
                break;
            case 3:

                mBtnSync.setVisibility(View.GONE);
                if (fragment instanceof SalesAndMarketingViewFragment) {
                    setTitleOfHeader(getString(R.string.sales));
                    return;
                } else if (mSalesorTech == 1 && fragment instanceof SalesDocListViewFragment) {
                    setTitleOfHeader(mSalesCategory);
                    return;
                }
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setTitleOfHeader(getString(R.string.sales));
                // The section is marked before the request so callProductTypesWebService builds
                // the sales fragment and the response updates it.
                mSalesorTech = 1;

                // A cached sales document list is rebuilt on top of the cached sales category
                // list.
                if (mFragmentState.containsKey("sales_doc")) {
                    replaceFragment(mFragmentState.get("sales"), false, "Sales & Marketing");
                    replaceFragment(mFragmentState.get("sales_doc"), false, mSalesCategory);
                    setTitleOfHeader(mSalesCategory);
                } else {
                    if (Utility.isNetworkAvailable(this)) {
                        callProductTypesWebService();
                    } else {
                        mSalesAndMarketingViewFragment = new SalesAndMarketingViewFragment();
                        mFragmentState.put("sales", mSalesAndMarketingViewFragment);
                        mSalesAndMarketingViewFragment = null;
                        mSalesAndMarketingViewFragment = new SalesAndMarketingViewFragment();
                        replaceFragment(mSalesAndMarketingViewFragment, false, getString(R.string.sales));
                    }
                }

                break;
            case 4:
                mBtnSync.setVisibility(View.GONE);
                if (fragment instanceof TechnicalSupportViewFragment) {
                    setTitleOfHeader(getString(R.string.tech));
                    return;
                } else if (mSalesorTech == 2 && fragment instanceof TechDocListViewFragment) {
                    setTitleOfHeader(mTechCategory);
                    return;
                }
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setTitleOfHeader(getString(R.string.tech));
                // The same as sales, with mSalesorTech 2 selecting the tech support fragment.
                mSalesorTech = 2;

                if (mFragmentState.containsKey("tech_doc")) {
                    replaceFragment(mFragmentState.get("tech"), false, "Technical Support");
                    replaceFragment(mFragmentState.get("tech_doc"), false, mTechCategory);
                    setTitleOfHeader(mTechCategory);
                } else {
                    if (Utility.isNetworkAvailable(this)) {
                        callProductTypesWebService();
                    } else {
                        mTechnicalSupportViewFragment = null;
                        mTechnicalSupportViewFragment = new TechnicalSupportViewFragment(this);
                        // Always true at this point, so the offline tech fragment is cached under
                        // "tech".
                        if (mSalesorTech == 2) {
                            mFragmentState.put("tech", mTechnicalSupportViewFragment);
                        }
                        replaceFragment(mTechnicalSupportViewFragment, false, getString(R.string.tech));
                    }
                }
                break;
            case 5:

                mBtnSync.setVisibility(View.GONE);
                if (fragment instanceof CoursesCategoryListFragment) {
                    setTitleOfHeader(getString(R.string.online_training));
                    return;
                } else if (fragment instanceof CourseCatDocListFragment) {
                    setTitleOfHeader(mOnlineTrainigCat);
                    return;
                }
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setTitleOfHeader(getString(R.string.online_training));
                // A cached course document list is replayed over the cached course list.
                if (mFragmentState.containsKey("courses_doc")) {
                    replaceFragment(mFragmentState.get("courses"), false, "Online Training");
                    replaceFragment(mFragmentState.get("courses_doc"), false, mOnlineTrainigCat);
                    setTitleOfHeader(mOnlineTrainigCat);
                } else {
                    if (Utility.isNetworkAvailable(this)) {
                        callCourseAPI();
                    } else {
                        mCoursesListViewFragment = null;
                        mCoursesListViewFragment = new CoursesCategoryListFragment();
                        mFragmentState.put("courses", mCoursesListViewFragment);
                        replaceFragment(mCoursesListViewFragment, false, getString(R.string.online_training));
                    }
                }
                break;
            case 6:
                mBtnSync.setVisibility(View.GONE);
                if (fragment instanceof VideoCategoryListFragment) {
                    setTitleOfHeader(getString(R.string.videos));
                    return;
                } else if (fragment instanceof VideoListViewFragment) {
                    setTitleOfHeader(mPlayList);
                    return;
                }
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setTitleOfHeader(getString(R.string.videos));
                // "videos" may be missing when the single-category path opened the list directly,
                // so it is replayed only if present.
                if (mFragmentState.containsKey("videos_list")) {
                    if (mFragmentState.containsKey("videos")) {
                        replaceFragment(mFragmentState.get("videos"), false, "Videos");
                    }
                    replaceFragment(mFragmentState.get("videos_list"), false, mPlayList);
                    setTitleOfHeader(mPlayList);
                } else {
                    if (Utility.isNetworkAvailable(this)) {
                        callVideoAPI();
                    } else {
                        mVideoCategoryListFragment = new VideoCategoryListFragment(this, null);
                        replaceFragment(mVideoCategoryListFragment, false, "Videos");
                        mVideoCategoryListFragment = null;
                        mVideoCategoryListFragment = new VideoCategoryListFragment(this, null);
                        replaceFragment(mVideoCategoryListFragment, false, getString(R.string.videos));
                    }
                }


                break;
            case 7:
                // Online, the flag is cleared, so a fresh saved documents fragment is built below.
                if (Utility.isNetworkAvailable(this)) {
                    Constants.isUpdatingNewVersions = false;
                }
                if (Utility.isTablet(this)) {
                    mTvHeadertext.setVisibility(View.VISIBLE);
                    mTvHeadertext.setText(getString(R.string.saved_documents));
                }
                if (fragment instanceof SavedDocumentsFragment) {
                    mHorizontalScrollView.setVisibility(View.GONE);
                    setTitleOfHeader(getString(R.string.saved_documents));
                    return;
                } else if (!Utility.isNetworkAvailable(this)) {
                    Utility.showNetworkAlertDialog(this, getString(R.string.saved_doc_message));
                }
                mHorizontalScrollView.setVisibility(View.GONE);
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setTitleOfHeader(getString(R.string.saved_documents));
                // Reuses the cached saved documents fragment while isUpdatingNewVersions is set;
                // otherwise a new one replaces it and hides the search icon.
                if (Constants.isUpdatingNewVersions) {
                    if (mFragmentState.containsKey("saved_documents")) {
                        replaceFragment(mFragmentState.get("saved_documents"), false, "Saved Documents");
                    } else {
                        mSavedDocumentsFragment = new SavedDocumentsFragment();
                        replaceFragment(mSavedDocumentsFragment, false, "Saved Documents");
                        mFragmentState.put("saved_documents", mSavedDocumentsFragment);
                    }
                } else {
                    mSavedDocumentsFragment = new SavedDocumentsFragment();
                    search_icon.setVisibility(View.INVISIBLE);
                    replaceFragment(mSavedDocumentsFragment, false, "Saved Documents");
                    mFragmentState.put("saved_documents", mSavedDocumentsFragment);
                }

                break;
            case 8:
                // The drawer path reuses the cached search fragment and keeps the home icon
                // instead of a back arrow.
                Constants.IS_SEARCH_PRESSED = false;
                moveToSearchFragment(fragment);
                break;
            default:
                break;

        }
    }

    /**
     * Opens the search screen, hiding the search icon, sync button and breadcrumbs. Unless search
     * is already showing, it records the current fragment in Last_Fragment for backFromSearch and
     * clears the stack. The icon path builds a new search fragment, the drawer path reuses the
     * cached one, and the phone navigation icon becomes back or home to match.
     */
    private void moveToSearchFragment(Fragment fragment) {
        search_icon.setVisibility(View.INVISIBLE);
        mBtnSync.setVisibility(View.GONE);
        if (Utility.isTablet(this)) {
            mRlSearch.setVisibility(View.VISIBLE);
            mTvHeadertext.setVisibility(View.VISIBLE);
            mTvHeadertext.setText(getString(R.string.search_documents));
        }
        if (fragment instanceof SearchDocumentsFragment) {
            mHorizontalScrollView.setVisibility(View.GONE);
            setTitleOfHeader(getString(R.string.search_documents));
        } else {
            Last_Fragment = fragment;
            mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mHorizontalScrollView.setVisibility(View.GONE);
            setTitleOfHeader(getString(R.string.search_documents));
            if (Constants.IS_SEARCH_PRESSED) {
                mSearchDocumentsFragment = new SearchDocumentsFragment();
                replaceFragment(mSearchDocumentsFragment, false, "Search Documents");
                setTitleOfHeader(getString(R.string.search_documents));
                mFragmentState.put("search_doc", mSearchDocumentsFragment);
            } else {
                if (mFragmentState.containsKey("search_doc")) {
                    replaceFragment(mFragmentState.get("search_doc"), false, getString(R.string.search_documents));
                } else {
                    mSearchDocumentsFragment = new SearchDocumentsFragment();
                    replaceFragment(mSearchDocumentsFragment, false, "Search Documents");
                    setTitleOfHeader(getString(R.string.search_documents));
                    mFragmentState.put("search_doc", mSearchDocumentsFragment);
                }

            }
            if (!Utility.isTablet(this)) {
                if (Constants.IS_SEARCH_PRESSED) {
                    toolbar.setNavigationIcon(R.drawable.back);
                } else {
                    toolbar.setNavigationIcon(R.drawable.home);
                }
            }
        }
    }

    /**
     * When navigating to product documents
     */
    public void getProductCategory(int category_id, String title) {
        // Opens the second product level: stores the category id and title, shows an empty
        // document category list, caches it and requests the documents, which arrive as
        // DOCUMENT_PRODUCT_ID_RESPONSE.
        this.mProductCategoryID = category_id;
        this.mCatName2 = title;
        mDocumentsListCategoryViewFragment = new DocumentsListCategoryViewFragment();
        replaceFragment(mDocumentsListCategoryViewFragment, false, title);
        setTitleOfHeader(title);
        mFragmentState.put("documents_cat", mDocumentsListCategoryViewFragment);
        callOnlyDocumentTypeAPI(category_id);

    }

    /**
     * Calling Recently Uploaded Files API
     */
    public void callRecentlyUploadedFiles() {

        // Builds the home screen and adds it with addFirstFragment, then requests its list, which
        // RECENTLY_UPLOADED_FILES_RESPONSE puts into this same field's fragment.
        mRecentlyUploadedFilesFragment = new RecentlyUploadedFilesFragment();
        mHorizontalScrollView.setVisibility(View.GONE);
        if (Utility.isTablet(this)) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            mTvHeadertext.setVisibility(View.VISIBLE);
            mTvHeadertext.setText(getString(R.string.recently_uploaded_files));
        }
        addFirstFragment(mRecentlyUploadedFilesFragment);
        setTitleOfHeader(getString(R.string.recently_uploaded_files));
        mFragmentState.put("recently_uploaded_files", mRecentlyUploadedFilesFragment);
        mRecentlyUploadedFilesManager.getRecentlyUploadedFiles(this);

    }

    /**
     * Calling Products API
     */
    public void callProductsAPI() {

        // Shows an empty products list at once; PRODUCTS_RESPONSE fills it and caches it again.
        mProductsListViewFragment = new ProductsListViewFragment();
        replaceFragment(mProductsListViewFragment, false, "Products");
        setTitleOfHeader(getString(R.string.products));
        mFragmentState.put("products", mProductsListViewFragment);
        mProductsManager.getProducts(this);

    }

    /**
     * Calling Online Training API
     */
    public void callCourseAPI() {

        // Shows an empty course list, then asks for courses; the result arrives as
        // COURSES_RESPONSE.
        mCoursesListViewFragment = new CoursesCategoryListFragment();
        replaceFragment(mCoursesListViewFragment, false, "Online Training");
        setTitleOfHeader(getString(R.string.online_training));
        mFragmentState.put("courses", mCoursesListViewFragment);
        mCoursesManager.getCourses(this);

    }

    /**
     * Calling Videos API
     */
    public void callVideoAPI() {
        // "videos" is cached only when the response arrives, and never when exactly one category
        // comes back.
        mVideoCategoryListFragment = new VideoCategoryListFragment(this, null);
        replaceFragment(mVideoCategoryListFragment, false, "Videos");
        setTitleOfHeader(getString(R.string.videos));
        mVideosManager.getVideosCategories(this);

    }

    /**
     * Calling Video list from Video Category
     */
    public void callVideoListAPI(String catName) {
        // Records the playlist title for breadcrumbs and back navigation, shows an empty list,
        // then requests its videos.
        mPlayList = catName;
        mVideoListViewFragment = new VideoListViewFragment();
        replaceFragment(mVideoListViewFragment, false, catName);
        setTitleOfHeader(catName);
        mFragmentState.put("videos_list", mVideoListViewFragment);
        callOnlyVideoListAPI(catName);
    }

    /**
     * Requests videos for the list fragment already in the field without replacing it; the result
     * arrives as VIDEOS_PLAYLIST_RESPONSE.
     */
    public void callOnlyVideoListAPI(String catName) {
        mFragmentState.put("videos_list", mVideoListViewFragment);
        mVideosManager.getVideosListinCategoryt(catName, this);
    }

    /**
     * Calling Training Documents from Course Category
     */
    public void callCourseCatDocListAPI(String categoryID, String title) {
        // Stores the category id and title, shows an empty course document list, then requests it;
        // the result arrives as COURSES_CATEGORY_ID_RESPONSE.
        this.mOnlineTrainingCatID = categoryID;
        this.mOnlineTrainigCat = title;
        mCourseCatDocListFragment = new CourseCatDocListFragment();
        replaceFragment(mCourseCatDocListFragment, false, title);
        setTitleOfHeader(title);
        mFragmentState.put("courses_doc", mCourseCatDocListFragment);
        callCourseDocListOnlyAPi(categoryID);
    }


    public void callCourseDocListOnlyAPi(String categoryID) {
        // Re-requests the list for the existing fragment, for example when it needs a reload.
        mFragmentState.put("courses_doc", mCourseCatDocListFragment);
        mCoursesManager.getCoursesCategoryList(categoryID, this);
    }

    /**
     * Calling Documents from Document Category
     */
    public void callDocumentsFragment(ArrayList<DocumentEntity> documetnsList, String documents) {
        // The third product level gets its documents passed in, so no request is made.
        this.mCatName3 = documents;
        mDocumentFragment = new DocumentListViewFragment(documetnsList);
        replaceFragment(mDocumentFragment, false, documents);
        setTitleOfHeader(documents);
        mFragmentState.put("doc", mDocumentFragment);
    }

    /**
     * Sales & Marketing DocumentsList calls from Document Category
     */
    public void callSalesDocumentsTypeIdAPI(String documents_type_id, String title) {
        // Opens a sales document list; passing the sales result code makes onResponse send the
        // data to the sales fragment and not the tech one.
        this.mSalesCategory = title;
        this.mDocumentTypeID = documents_type_id;
        mSalesDocumentFragment = new SalesDocListViewFragment();
        replaceFragment(mSalesDocumentFragment, false, title);
        setTitleOfHeader(title);
        mFragmentState.put("sales_doc", mSalesDocumentFragment);
        callOnlyGetDocumentListAPI(documents_type_id, Constants.SALES_DOCUMENT_TYPE_ID_RESPONSE);
        mFragmentState.put("sales_doc", mSalesDocumentFragment);

    }

    /**
     * Tech Support DocumentsList calls from Document Category
     */

    public void callTechDocumentsTypeIdAPI(String documents_type_id, String title) {
        Log.v("dd", "type_id " + documents_type_id + " title " + title);
        // The tech version of the same flow; mTechCategory is reused by backFromSearch and
        // addFirstFragment to decide the inner title.
        this.mTechCategory = title;
        this.mDocumentTypeID = documents_type_id;
        mTechDocumentFragment = new TechDocListViewFragment();
        replaceFragment(mTechDocumentFragment, false, title);
        setTitleOfHeader(title);
        mFragmentState.put("tech_doc", mTechDocumentFragment);
        callOnlyGetDocumentListAPI(documents_type_id, Constants.TECH_DOCUMENT_TYPE_ID_RESPONSE);
        mFragmentState.put("tech_doc", mTechDocumentFragment);
    }

    public void callOnlyGetDocumentListAPI(String type_id, int resultCode) {
        // resultCode is handed to the manager so one call serves both sections.
        mDocumentsManager.getDocumentList(type_id, this, resultCode);
    }

    /**
     * Search Documents Click
     */
    public void callSearchDocAPI(String searchString) {
        // The result arrives as SEARCH_DOC_RESPONSE, which may be null.
        mDocumentsManager.searchDocuments(searchString, this);
    }

    /**
     * Calling Product Categories from Products NavigationDrawer
     */
    public void callProductCategoryViewFragment(ArrayList<ProductsEntity> catList, String title) {
        // The first product level gets its categories passed in; mCatName1 becomes the title that
        // later levels and breadcrumb clicks compare against.
        this.mCatName1 = title;
        mProductCatergoryViewFragment = new ProductCatergoryViewFragment(catList);
        mFragmentState.put("product_cat", mProductCatergoryViewFragment);
        replaceFragment(mProductCatergoryViewFragment, false, title);
        setTitleOfHeader(title);
    }

    public void callProductTypesWebService() {
        // Builds the category fragment for the active section; with mSalesorTech 3 only the
        // request is sent, and its status returns as DOCUMENTS_TYPES_RESPONSE.
        if (mSalesorTech == 1) {
            mSalesAndMarketingViewFragment = new SalesAndMarketingViewFragment();
            replaceFragment(mSalesAndMarketingViewFragment, false, "Sales & Marketing");
            setTitleOfHeader(getString(R.string.sales));
            mFragmentState.put("sales", mSalesAndMarketingViewFragment);
        } else if (mSalesorTech == 2) {
            mTechnicalSupportViewFragment = new TechnicalSupportViewFragment(this);
            replaceFragment(mTechnicalSupportViewFragment, false, "Technical Support");
            setTitleOfHeader(getString(R.string.tech));
            mFragmentState.put("tech", mTechnicalSupportViewFragment);
        }
        mCategoryManager.getDocumentTypes(this);
    }

    /**
     * When navigating to product documents
     */
    public void callOnlyDocumentTypeAPI(int category_id) {
        // Requests product documents into the existing document category fragment, re-caching it
        // first.
        mFragmentState.put("documents_cat", mDocumentsListCategoryViewFragment);
        mDocumentsManager.getDocumentProducts(category_id, this);
    }


    public void callLogoutAPI() {
        // The progress dialog stays up until the LOGOUT_RESPONSE branch hides it.
        Utility.showProgressDialog(this, "Please wait...", false);

        mUsersManager.onUserLogout(this);

    }

    public void callCourseCatDocFragment(String category_id, String title) {
        // Unlike callCourseCatDocListAPI, this only shows and caches an empty fragment; it neither
        // updates mOnlineTrainingCatID nor sends a request.
        this.mOnlineTrainigCat = title;
        mCourseCatDocListFragment = null;
        mCourseCatDocListFragment = new CourseCatDocListFragment();
        replaceFragment(mCourseCatDocListFragment, false, mOnlineTrainigCat);
        setTitleOfHeader(title);
        mFragmentState.put("courses_doc", mCourseCatDocListFragment);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("", "onActivityResult requestCode " + requestCode + " " + resultCode);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared email composer is let go with this dashboard, unless a newer one took it.
        if (Constants.emailComposerListener == this) {
            Constants.emailComposerListener = null;
        }
    }

    @Override
    public void openEmailComposer(String subject, String zipPath) {

        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            String zip = "Use this zip URL -\n" + zipPath + " to download the setup from the Acme Support Portal\n(http://www.vendor-portal.example/support/)";
            emailIntent.putExtra(Intent.EXTRA_TEXT, zip);
            startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
