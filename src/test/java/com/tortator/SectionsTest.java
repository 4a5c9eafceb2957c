package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortator.fragment.CourseCatDocListFragment;
import com.tortator.fragment.SalesDocListViewFragment;
import com.tortator.fragment.TechDocListViewFragment;
import com.tortator.fragment.VideoCategoryListFragment;
import com.tortator.fragment.VideoListViewFragment;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.resourcecenter.VideoViewWeb;
import com.tortator.stub.ApiServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class SectionsTest extends AppTest {

	@Test
	public void salesCategoriesLeadToDocumentsThatDownloadAndOpen() {
		DashBoard dashBoard = logIn();
		menu(dashBoard, 2);
		waitFor(() -> list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("Brochures", "Presentations"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 0);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof SalesDocListViewFragment && list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("C1 Datasheet", "X100 Brochure"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 0);
		assertTrue(openedFile(dashBoard).getData().getPath().endsWith("/Acme/c1-datasheet.pdf"));
		assertEquals(Arrays.asList(104), DocumentsDownloadManager.getInstance(dashBoard).getSavedDocumentsId());
	}

	@Test
	public void firmwareShowsTheHeaderAndReleaseNotesAndItsZipMarkerOpensAnEmail() {
		DashBoard dashBoard = logIn();
		menu(dashBoard, 3);
		waitFor(() -> list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("Firmware", "Manuals"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 0);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof TechDocListViewFragment && list(dashBoard).getCount() == 1);
		ListView list = list(dashBoard);
		assertEquals(View.VISIBLE, dashBoard.getVisibleFragment().getView().findViewById(R.id.ll_header).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_locally_saved).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_zip).getVisibility());
		row.findViewById(R.id.img_zip).performClick();
		Intent email = shadowOf(dashBoard).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals("Acme Firmware (X100 Firmware)", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.docs-portal.example/files/x100-firmware.zip"));
		clickRow(list, 0);
		assertTrue(openedFile(dashBoard).getData().getPath().endsWith("/Acme/x100-release-notes.pdf"));
	}

	@Test
	public void trainingDocumentsOpenInThePlainWebView() {
		DashBoard dashBoard = logIn();
		menu(dashBoard, 4);
		waitFor(() -> list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("Getting Started", "Installation"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 1);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof CourseCatDocListFragment && list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("Cabling a C1 camera", "Mounting the X100"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 1);
		Intent intent = nextStarted(dashBoard);
		assertEquals(VideoViewWeb.class.getName(), intent.getComponent().getClassName());
		assertEquals(7, intent.getIntExtra("flag", 0));
		VideoViewWeb web = Robolectric.buildActivity(VideoViewWeb.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webView1);
		assertEquals("https://training.docs-portal.example/x100-mounting", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void videosPlayInTheHtml5PlayerWhichBackBlanks() {
		DashBoard dashBoard = logIn();
		menu(dashBoard, 5);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof VideoCategoryListFragment && list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("Tours", "How-To"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 0);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof VideoListViewFragment && list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("C1 tour", "X100 tour"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 1);
		Intent intent = nextStarted(dashBoard);
		VideoViewWeb player = Robolectric.buildActivity(VideoViewWeb.class, intent).setup().get();
		WebView html5 = ReflectionHelpers.getField(player, "mWebView");
		assertEquals("https://video.docs-portal.example/embed/x100-tour", shadowOf(html5).getLastLoadedUrl());
		assertTrue(html5.getParent() != null && html5.isShown());
		player.onBackPressed();
		assertEquals("about:blank", shadowOf(html5).getLastLoadedUrl());
	}

	@Test
	public void aSinglePlaylistOpensItsVideosAtOnce() throws Exception {
		JsonObject data = ApiServer.loadData();
		JsonArray videos = data.getAsJsonArray("videos");
		videos.remove(2);
		serve(data);
		DashBoard dashBoard = logIn();
		menu(dashBoard, 5);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof VideoListViewFragment && list(dashBoard).getCount() == 2);
		assertEquals("Tours", dashBoard.getTitle().toString());
	}
}
