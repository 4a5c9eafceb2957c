/*
 * Walks the dashboard's sections, each opened by menu index against data served by ApiServer. It
 * checks category lists, document rows and their markers, what a row tap opens, the email a zip
 * marker starts, the web views that show training and video pages, and that recreating the
 * dashboard keeps the section screen. Several tests edit the loaded data before serving it, so the
 * expected rows depend on those edits. Network helpers switch reachability mid-test to reach the
 * no-network panel and failed downloads.
 */
package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortator.fragment.CourseCatDocListFragment;
import com.tortator.fragment.SalesDocListViewFragment;
import com.tortator.fragment.TechDocListViewFragment;
import com.tortator.fragment.TechnicalSupportViewFragment;
import com.tortator.fragment.VideoCategoryListFragment;
import com.tortator.fragment.VideoListViewFragment;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.resourcecenter.VideoViewWeb;
import com.tortator.stub.ApiServer;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SectionsTest extends AppTest {

	/**
	 * Builds a note record holding only a url. ApiServer.sendFile serves a request whose path ends
	 * that url with the document's text plus release notes.
	 */
	private static JsonObject note(String url) {
		JsonObject note = new JsonObject();
		note.addProperty("url", url);
		return note;
	}

	@Test
	public void salesCategoriesLeadToDocumentsThatDownloadAndOpen() throws Exception {
		JsonObject data = ApiServer.loadData();
		JsonArray documents = data.getAsJsonArray("documents");
		documents.get(4).getAsJsonObject().add("note", note("https://www.docs-portal.example/files/c1-datasheet-notes.zip"));
		documents.get(1).getAsJsonObject().add("note", note("https://www.docs-portal.example/files/x100-brochure-notes.pdf"));
		serve(data);
		DashBoard dashBoard = logIn();
		menu(dashBoard, 2);
		waitFor(() -> list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("Brochures", "Presentations"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 0);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof SalesDocListViewFragment && list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("C1 Datasheet", "X100 Brochure"), rows(list(dashBoard)));
		// The datasheet's row, with its zip notes, reused for the brochure with its plain notes.
		ListView list = list(dashBoard);
		// Row 0's view is passed as convertView for row 1, so the adapter must set the zip marker
		// on every bind rather than keep the datasheet's visible state.
		View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.INVISIBLE, reused.findViewById(R.id.img_zip).getVisibility());
		// Notes that are an archive are never opened; the document itself is.
		clickRow(list(dashBoard), 0);
		assertTrue(openedFile(dashBoard).getData().getPath().endsWith("/Acme/c1-datasheet.pdf"));
		// Exactly one id is expected in the saved list after this single open.
		assertEquals(Arrays.asList(104), DocumentsDownloadManager.getInstance(dashBoard).getSavedDocumentsId());
	}

	@Test
	public void firmwareShowsTheHeaderAndReleaseNotesAndItsZipMarkerOpensAnEmail() throws Exception {
		DashBoard dashBoard = logIn();
		// With no answer for the categories Technical Support offers Try again.
		unreachable();
		menu(dashBoard, 3);
		// The panel is looked up once; it must turn visible while unreachable, and Try again is
		// pressed only after the network is back.
		View noNetwork = dashBoard.getVisibleFragment().getView().findViewById(R.id.ll_no_network);
		waitFor(() -> noNetwork.getVisibility() == View.VISIBLE);
		reachable();
		noNetwork.findViewById(R.id.btn_try_again).performClick();
		waitFor(() -> list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("Firmware", "Manuals"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 0);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof TechDocListViewFragment && list(dashBoard).getCount() == 1);
		ListView list = list(dashBoard);
		// Technical document lists show a header view, which must be visible here.
		assertEquals(View.VISIBLE, dashBoard.getVisibleFragment().getView().findViewById(R.id.ll_header).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		// As first built, the row is expected to show both the locally-saved marker and the zip
		// marker.
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_locally_saved).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_zip).getVisibility());
		// Tapping the zip marker does not open a file. It starts a send-multiple intent whose
		// subject joins the category and document names and whose text carries the archive's url.
		row.findViewById(R.id.img_zip).performClick();
		Intent email = shadowOf(dashBoard).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals("Acme Firmware (X100 Firmware)", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.docs-portal.example/files/x100-firmware.zip"));
		clickRow(list, 0);
		File notes = new File(openedFile(dashBoard).getData().getPath());
		assertTrue(notes.getPath().endsWith("/Acme/x100-release-notes.pdf"));

		// A download that fails after the user has gone back is still reported.
		notes.delete();
		unreachable();
		clickRow(list, 0);
		dashBoard.onBackPressed();
		waitFor(() -> string(R.string.document_download_failed).equals(ShadowToast.getTextOfLatestToast()));

		// Turned, the dashboard builds the categories screen again.
		assertTrue(dashBoard.getVisibleFragment() instanceof TechnicalSupportViewFragment);
		// recreate() replaces the activity, so the old dashBoard reference is stale and the check
		// reads the new one from the controller.
		dashBoardController.recreate();
		assertTrue(dashBoardController.get().getVisibleFragment() instanceof TechnicalSupportViewFragment);
	}

	@Test
	public void trainingDocumentsOpenInThePlainWebView() {
		DashBoard dashBoard = logIn();
		// Try again, while the network still reads as down, loads the courses and drops the panel.
		DashboardTest.setOnline(false);
		menu(dashBoard, 4);
		dashBoard.getVisibleFragment().getView().findViewById(R.id.btn_try_again).performClick();
		waitFor(() -> list(dashBoard).getCount() == 2);
		assertEquals(View.INVISIBLE, dashBoard.getVisibleFragment().getView().findViewById(R.id.ll_no_network).getVisibility());
		DashboardTest.setOnline(true);
		assertEquals(Arrays.asList("Getting Started", "Installation"), rows(list(dashBoard)));
		// A tap on the crumb of the list shown keeps it.
		((ViewGroup) dashBoard.findViewById(R.id.breadcrumbs)).getChildAt(0).performClick();
		clickRow(list(dashBoard), 1);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof CourseCatDocListFragment && list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("Cabling a C1 camera", "Mounting the X100"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 1);
		// The course opens VideoViewWeb with flag 7. Building that activity from the same intent
		// then shows webView1 loading the course url.
		Intent intent = nextStarted(dashBoard);
		assertEquals(VideoViewWeb.class.getName(), intent.getComponent().getClassName());
		assertEquals(7, intent.getIntExtra("flag", 0));
		VideoViewWeb web = Robolectric.buildActivity(VideoViewWeb.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView1);
		assertEquals("https://training.docs-portal.example/x100-mounting", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void videosPlayInTheHtml5PlayerWhichBackBlanks() throws Exception {
		JsonObject data = ApiServer.loadData();
		// deepCopy leaves the original video in its playlist, and the copy, appended last, adds
		// Webinars. ApiServer lists playlists in order of first appearance without repeats, hence
		// Tours, How-To, Webinars.
		JsonObject webinar = data.getAsJsonArray("videos").get(2).getAsJsonObject().deepCopy();
		webinar.addProperty("playlist", "Webinars");
		data.getAsJsonArray("videos").add(webinar);
		serve(data);
		DashBoard dashBoard = logIn();
		menu(dashBoard, 5);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof VideoCategoryListFragment && list(dashBoard).getCount() == 3);
		assertEquals(Arrays.asList("Tours", "How-To", "Webinars"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 0);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof VideoListViewFragment && list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("C1 tour", "X100 tour"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 1);
		Intent intent = nextStarted(dashBoard);
		VideoViewWeb player = Robolectric.buildActivity(VideoViewWeb.class, intent).setup().get();
		// The HTML5 player's WebView is a private field, so it is read by reflection.
		WebView html5 = ReflectionHelpers.getField(player, "mWebView");
		assertEquals("https://video.docs-portal.example/embed/x100-tour", shadowOf(html5).getLastLoadedUrl());
		assertTrue(html5.getParent() != null && html5.isShown());
		// Back in the player must load about:blank into that WebView, which its last loaded url
		// shows.
		player.onBackPressed();
		assertEquals("about:blank", shadowOf(html5).getLastLoadedUrl());

		// Turned, the dashboard builds the playlists screen again.
		dashBoard.onBackPressed();
		waitFor(() -> dashBoard.getVisibleFragment() instanceof VideoCategoryListFragment);
		dashBoardController.recreate();
		assertTrue(dashBoardController.get().getVisibleFragment() instanceof VideoCategoryListFragment);
	}

	@Test
	public void aSinglePlaylistOpensItsVideosAtOnce() throws Exception {
		JsonObject data = ApiServer.loadData();
		JsonArray videos = data.getAsJsonArray("videos");
		// Removing the third video is expected to leave one playlist, so the menu skips the
		// playlist list and opens its videos with the playlist name as title.
		videos.remove(2);
		serve(data);
		DashBoard dashBoard = logIn();
		menu(dashBoard, 5);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof VideoListViewFragment && list(dashBoard).getCount() == 2);
		assertEquals("Tours", dashBoard.getTitle().toString());
	}
}
