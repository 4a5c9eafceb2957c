/*
 * Robolectric tests of the screen reached after logging in: the drawer menu and the recently
 * uploaded list with their row markers, the logout dialog online and offline, an expired session,
 * the no-network panel and the tablet layout. Each test starts from logIn, inherited from AppTest.
 * Rows are read by asking the list's adapter for views directly, so the markers checked are the
 * ones getView sets for that position. setOnline changes what the shadowed ConnectivityManager
 * reports as the active network, which is how the offline branches are reached.
 */
package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortator.fragment.ProductsListViewFragment;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.LoginActivity;
import com.tortator.resourcecenter.R;
import com.tortator.stub.ApiServer;
import com.tortator.utils.TortatorPrefrences;
import com.tortator.webservice.HTTPClients;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTest {

	/**
	 * Online installs a connected Wi-Fi NetworkInfo as the active network; offline sets it to
	 * null, which is how ConnectivityManager reports having no connection.
	 */
	public static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * A null convertView makes the adapter build a new row, so nothing from an earlier row carries
	 * over; the marker test further down passes a used row instead to check the reuse case.
	 */
	private static View newRow(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void homeListsTheActiveMenuAndTheRecentDocumentsNewestFirstWithTheirMarkers() throws Exception {
		DashBoard dashBoard = logIn();
		ListView drawer = (ListView) dashBoard.findViewById(R.id.left_drawer);
		// The adapter's count gives the number of menu entries, and each name is read from a row
		// built for that position.
		String[] names = new String[drawer.getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((TextView) newRow(drawer, i).findViewById(R.id.txt_menu_name)).getText().toString();
		}
		// With the default served data, all eight entries show in this order; RulesTest shows the
		// sales entry dropping out when its document types are missing.
		assertEquals(Arrays.asList("Recently Uploaded Files", "Products", "Sales & Marketing", "Technical Support",
				"Online Training", "Videos", "Saved Documents", "Search Documents"), Arrays.asList(names));

		ListView recent = list(dashBoard);
		assertEquals(Arrays.asList("X100 Brochure", "Annual Sales Presentation", "X100 Firmware", "X100 User Manual", "C1 Datasheet"),
				rows(recent));
		// Only the first row carries the new marker and only the third the zip marker, and the
		// manual is not yet saved locally.
		assertEquals(View.VISIBLE, newRow(recent, 0).findViewById(R.id.img_new).getVisibility());
		assertEquals(View.INVISIBLE, newRow(recent, 1).findViewById(R.id.img_new).getVisibility());
		assertEquals(View.VISIBLE, newRow(recent, 2).findViewById(R.id.img_zip).getVisibility());
		assertEquals(View.INVISIBLE, newRow(recent, 3).findViewById(R.id.img_zip).getVisibility());
		assertEquals(View.INVISIBLE, newRow(recent, 3).findViewById(R.id.img_locally_saved1).getVisibility());
		// Tapping the manual downloads and opens it; the opened intent's data is the saved file's
		// path, and from then on its row shows the locally saved marker.
		clickRow(recent, 3);
		File manual = new File(openedFile(dashBoard).getData().getPath());
		assertEquals(View.VISIBLE, newRow(recent, 3).findViewById(R.id.img_locally_saved1).getVisibility());

		// A touch on the background, with no view holding the keyboard, is taken quietly.
		assertTrue(dashBoard.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

		// A download that fails after the user has gone on to Products is still reported.
		manual.delete();
		// Deleting the file means the next tap has to download again, and with the server out of
		// reach that download fails.
		unreachable();
		clickRow(recent, 3);
		clickRow((ListView) dashBoard.findViewById(R.id.left_drawer), 1);
		// Committing the fragment switch at once makes sure Products has replaced the home list
		// before the failure comes back.
		dashBoard.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> string(R.string.document_download_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recentRowsShowOnlyTheirOwnMarkersWhateverTheirDateOrUrl() throws Exception {
		// The stub data is edited before serving: the third document gets a PDF note, and a copy
		// of it becomes document 107 with another description and date.
		JsonObject data = ApiServer.loadData();
		JsonArray documents = data.getAsJsonArray("documents");
		JsonObject note = new JsonObject();
		note.addProperty("url", "https://www.docs-portal.example/files/x100-manual-notes.pdf");
		documents.get(2).getAsJsonObject().add("note", note);
		JsonObject parts = documents.get(2).getAsJsonObject().deepCopy();
		parts.addProperty("id", 107);
		parts.addProperty("current-id", 107);
		parts.addProperty("description", "Spare Parts List");
		parts.addProperty("date", "12/01/2026");
		// Without a url, the copy has nothing to download or mark.
		parts.remove("url");
		documents.add(parts);
		serve(data);
		DashBoard dashBoard = logIn();
		ListView recent = list(dashBoard);
		// The list fills in only after the served data is fetched, so the test waits for the sixth
		// row.
		waitFor(() -> recent.getCount() == 6);
		// A date the app can't read counts as the oldest; a document without a URL shows no markers.
		assertEquals(Arrays.asList("X100 Brochure", "Annual Sales Presentation", "X100 Firmware", "X100 User Manual", "C1 Datasheet",
				"Spare Parts List"), rows(recent));
		// The copy is the last row, index 5, because its date sorts it after all the others.
		View partsRow = newRow(recent, 5);
		assertEquals(View.INVISIBLE, partsRow.findViewById(R.id.img_zip).getVisibility());
		assertEquals(View.INVISIBLE, partsRow.findViewById(R.id.txt_no_notes).getVisibility());
		// The firmware's row, reused for the manual with its notes, drops the zip marker.
		View reused = recent.getAdapter().getView(3, newRow(recent, 2), recent);
		assertEquals(View.INVISIBLE, reused.findViewById(R.id.img_zip).getVisibility());
	}

	/**
	 * Clicks logout and returns the latest alert dialog, after checking that its message is the
	 * logout title string.
	 */
	private AlertDialog confirmLogout(DashBoard dashBoard) {
		dashBoard.findViewById(R.id.btn_logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.logout_dialog_title), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/**
	 * Checks that the intent leads to LoginActivity and that logging out cleared both remember me
	 * and the stored password.
	 */
	private void assertLoggedOut(DashBoard dashBoard, Intent intent) {
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		TortatorPrefrences preferences = TortatorPrefrences.getInstance(dashBoard);
		assertFalse(preferences.getRememberMe());
		assertNull(preferences.getUserPassword());
	}

	@Test
	public void logoutAsksThenLogsOutOnlineOrOfflineAndNoKeepsTheUserIn() {
		DashBoard dashBoard = logIn();
		// Both are set first, so the later checks show that logout cleared them rather than that
		// they were never set.
		TortatorPrefrences.getInstance(dashBoard).setRememberMe(true);
		TortatorPrefrences.getInstance(dashBoard).setUserPassword(PASSWORD);
		confirmLogout(dashBoard).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs anything the negative button posted before the test checks
		// that the dashboard stays open and has started nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dashBoard.isFinishing());
		assertNull(shadowOf(dashBoard).getNextStartedActivity());

		confirmLogout(dashBoard).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertLoggedOut(dashBoard, nextStarted(dashBoard));
		assertTrue(dashBoard.isFinishing());

		// A second login gives a new dashboard, while the first one is finishing.
		DashBoard offline = logIn();
		// A download on the new dashboard asks it, not the finished one, for storage access.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		clickRow(list(offline), 0);
		List<String> started = new ArrayList<String>();
		// Each started activity is taken off the shadow's queue in turn, and its action is
		// recorded; the condition holds once two have arrived in either order, which is why
		// containsAll is used next.
		waitFor(() -> {
			Intent next = shadowOf(offline).getNextStartedActivity();
			return next != null && started.add(next.getAction()) && started.size() == 2;
		});
		assertTrue(started.containsAll(Arrays.asList("android.content.pm.action.REQUEST_PERMISSIONS", Intent.ACTION_CHOOSER)));
		// Reading the last requested permission from offline, not from dashBoard, shows which
		// activity was asked.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(offline).getLastRequestedPermission().requestedPermissions[0]);
		TortatorPrefrences.getInstance(offline).setRememberMe(true);
		// Going offline just before confirming checks that logout still completes without a
		// network.
		setOnline(false);
		confirmLogout(offline).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertLoggedOut(offline, nextStarted(offline));
		assertTrue(offline.isFinishing());
		// After logout, the static default client of HTTPClients is left null.
		assertNull(HTTPClients._defaultClient);
	}

	@Test
	public void anExpiredSessionReturnsToTheLoginScreen() {
		DashBoard dashBoard = logIn();
		// Emptying the default client's cookies sends the next request without its session; the
		// app answers by going back to the login screen.
		HTTPClients.getDefaultHttpClient().getCookieStore().clear();
		menu(dashBoard, 1);
		Intent intent = nextStarted(dashBoard);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The flags must be exactly NEW_TASK and CLEAR_TASK, which drops the task holding the
		// dashboard.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
	}

	@Test
	public void offlineListsShowTheNoNetworkPanelAndTryAgainReloads() {
		DashBoard dashBoard = logIn();
		// With no active network, opening Products shows the no-network panel instead of a list.
		setOnline(false);
		menu(dashBoard, 1);
		View panel = dashBoard.getVisibleFragment().getView().findViewById(R.id.ll_no_network);
		assertEquals(View.VISIBLE, panel.getVisibility());
		setOnline(true);
		// Try again is pressed once the network is back, and the condition waits for the products
		// fragment and its two rows.
		panel.findViewById(R.id.btn_try_again).performClick();
		waitFor(() -> dashBoard.getVisibleFragment() instanceof ProductsListViewFragment && list(dashBoard).getCount() == 2);
		assertEquals(View.INVISIBLE, dashBoard.getVisibleFragment().getView().findViewById(R.id.ll_no_network).getVisibility());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void aTabletUsesItsOwnDashboardWithTheSearchInTheHeader() {
		DashBoard dashBoard = logIn();
		// The tablet layout has no toolbar, and its header text carries the title instead.
		assertNull(dashBoard.findViewById(R.id.toolbar));
		TextView header = (TextView) dashBoard.findViewById(R.id.tv_header_text);
		assertEquals(string(R.string.recently_uploaded_files), header.getText().toString());
		// Drawer entry 7 is Search Documents, which shows the search bar in the header.
		menu(dashBoard, 7);
		assertEquals(View.VISIBLE, dashBoard.findViewById(R.id.rl_search).getVisibility());
		assertEquals(string(R.string.search_documents), header.getText().toString());
		((EditText) dashBoard.findViewById(R.id.et_search_text)).setText("x100");
		dashBoard.findViewById(R.id.btn_search).performClick();
		// Three documents match the query, in the same order as on the home list.
		waitFor(() -> list(dashBoard).getCount() == 3);
		assertEquals(Arrays.asList("X100 Brochure", "X100 Firmware", "X100 User Manual"), rows(list(dashBoard)));
	}
}
