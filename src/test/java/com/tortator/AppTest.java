package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortator.fragment.SavedDocumentsFragment;
import com.tortator.fragment.SearchDocumentsFragment;
import com.tortator.fragment.TechDocListViewFragment;
import com.tortator.manager.CategoryDatabaseManager;
import com.tortator.manager.CategoryManager;
import com.tortator.manager.CoursesManager;
import com.tortator.manager.DatabaseManager;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.manager.DocumentsManager;
import com.tortator.manager.ProductsManager;
import com.tortator.manager.RecentlyUploadedFilesManager;
import com.tortator.manager.UsersDatabaseManager;
import com.tortator.manager.UsersManager;
import com.tortator.manager.VideosManager;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.LoginActivity;
import com.tortator.resourcecenter.R;
import com.tortator.stub.ApiServer;
import com.tortator.utils.Constants;
import com.tortator.utils.TortatorPrefrences;
import com.tortator.utils.Utility;
import com.tortator.webservice.HTTPClients;

import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: each test gets a fresh app state and its own stand-in API server, which
 * the api.host setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	public static final String USER = "jane.doe@example.com";
	public static final String PASSWORD = "secret123";

	protected ApiServer server;
	protected ActivityController<DashBoard> dashBoardController;

	@Before
	public void startApp() throws Exception {
		resetSingletons();
		// The dashboard asks for storage access at its start; the user grants it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		serve(ApiServer.loadData());
	}

	/**
	 * Serves the given data from a new stand-in server, in place of the one running.
	 */
	protected void serve(JsonObject data) throws Exception {
		if (server != null) {
			server.stop();
		}
		server = new ApiServer(data, 0);
		System.setProperty("api.host", server.getHost());
	}

	/**
	 * Points the app at a closed port, so that no request gets an answer.
	 */
	protected void unreachable() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("api.host", "http://127.0.0.1:" + closed.getLocalPort());
		}
	}

	protected void reachable() {
		System.setProperty("api.host", server.getHost());
	}

	@After
	public void stopApp() {
		System.clearProperty("api.host");
		server.stop();
		Utility.hideProgressDialog();
	}

	/**
	 * The managers, preferences and database keep the first Context they get in static fields.
	 */
	public static void resetSingletons() {
		UsersManager.mUsersManager = null;
		CategoryManager.mCategoryManager = null;
		ProductsManager.mProductsManager = null;
		DocumentsManager.mDocumentsManager = null;
		CoursesManager.mCoursesManager = null;
		VideosManager.mVideosManager = null;
		RecentlyUploadedFilesManager.mRecentlyUploadedFilesManager = null;
		DocumentsDownloadManager.mDocumentsDownloadManager = null;
		TortatorPrefrences.mPreference = null;
		HTTPClients._defaultClient = null;
		ReflectionHelpers.setStaticField(DatabaseManager.class, "mDatabaseManager", null);
		ReflectionHelpers.setStaticField(UsersDatabaseManager.class, "mUsersDatabaseManager", null);
		ReflectionHelpers.setStaticField(CategoryDatabaseManager.class, "mCategoryDatabaseManager", null);
		ReflectionHelpers.setStaticField(DashBoard.class, "mSalesorTech", 3);
		DashBoard.mDownloadingDocIds.clear();
		DashBoard.Last_Fragment = null;
		TechDocListViewFragment.mll_header = null;
		SearchDocumentsFragment.mLlheader = null;
		Constants.isDownloaded = false;
		Constants.isUpdatingNewVersions = false;
		Constants.isSyncClicked = false;
		Constants.isLoggedout = true;
		Constants.IS_TABLET = false;
		Constants.IS_SEARCH_PRESSED = false;
		Constants.TECH_SUPPORT_INNER_TITLE = "";
		Constants.CURRENT_DOWNLOADED_FILE_PATH = null;
		SavedDocumentsFragment.whichWindow = 0;
	}

	/**
	 * Runs the main looper until the condition holds, while background tasks do their work.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached in time");
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Waits for the activity to start another and returns that intent.
	 */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected LoginActivity typeCredentials(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		return login;
	}

	/**
	 * Logs in through the login screen and opens the dashboard it starts.
	 */
	protected DashBoard logIn() {
		LoginActivity login = typeCredentials(USER, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		Intent intent = nextStarted(login);
		assertEquals(DashBoard.class.getName(), intent.getComponent().getClassName());
		dashBoardController = Robolectric.buildActivity(DashBoard.class, intent).setup();
		DashBoard dashBoard = dashBoardController.get();
		waitFor(() -> dashBoard.getVisibleFragment() != null && list(dashBoard).getCount() > 0);
		return dashBoard;
	}

	/**
	 * The list shown by the dashboard's visible fragment.
	 */
	public static ListView list(DashBoard dashBoard) {
		View root = dashBoard.getVisibleFragment().getView();
		View list = root.findViewById(R.id.list_items);
		if (list == null) {
			list = root.findViewById(R.id.list_documents);
		}
		if (list == null) {
			list = root.findViewById(R.id.listView);
		}
		return (ListView) list;
	}

	/**
	 * Picks a drawer menu entry; on a device the drawer's list holds the focus, as it takes focus
	 * in touch mode, and Robolectric's activity reports it only when told.
	 */
	public static void menu(DashBoard dashBoard, int position) {
		ListView drawer = (ListView) dashBoard.findViewById(R.id.left_drawer);
		drawer.requestFocus();
		shadowOf(dashBoard).setCurrentFocus(drawer);
		clickRow(drawer, position);
		View drawerLayout = dashBoard.findViewById(R.id.drawerLayout);
		// The drawer slides on drawn frames, which Robolectric does not draw by itself.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (drawerLayout != null) {
				drawerLayout.computeScroll();
			}
		}
	}

	/**
	 * Waits for the app to open a file through the ACTION_VIEW chooser and returns that file's
	 * intent.
	 */
	public static Intent openedFile(Activity activity) {
		Intent chooser = nextStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view;
	}

	/**
	 * The text of each row of a list, as shown in its txt_cat_name.
	 */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.txt_cat_name)).getText().toString());
		}
		return rows;
	}

	/**
	 * The row view at position, laid out as on a screen.
	 */
	public static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void clickRow(ListView list, int position) {
		row(list, position);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}
}
