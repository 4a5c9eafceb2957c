/*
 * Drives the document search screen against the served API data. Blank input and special-character
 * input must each be rejected with a toast, and a matching query must list and open its document.
 * A miss must show the no-results view, and an archive hit must open its release notes, with a
 * failed re-download still reported.
 */
package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.tortator.fragment.SearchDocumentsFragment;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.stub.ApiServer;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

	/**
	 * Looks the field and button up again in whichever fragment is visible, so it only works while
	 * the search screen is shown.
	 */
	private void search(DashBoard dashBoard, String text) {
		View root = dashBoard.getVisibleFragment().getView();
		((EditText) root.findViewById(R.id.et_search_text)).setText(text);
		root.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void searchChecksTheTextAndListsMatchingDocuments() throws Exception {
		JsonObject data = ApiServer.loadData();
		// Gives the fourth document a .tar.gz url before serving, so the archive case below runs
		// on that record.
		data.getAsJsonArray("documents").get(3).getAsJsonObject().addProperty("url",
				"https://www.docs-portal.example/files/x100-firmware.tar.gz");
		serve(data);
		DashBoard dashBoard = logIn();
		menu(dashBoard, 7);
		assertTrue(dashBoard.getVisibleFragment() instanceof SearchDocumentsFragment);
		// Text made only of spaces counts as empty and gets the empty-search toast, not a result
		// list.
		search(dashBoard, "  ");
		assertEquals(string(R.string.empty_search_text), ShadowToast.getTextOfLatestToast());
		search(dashBoard, "x100!");
		assertEquals(string(R.string.special_character_validation), ShadowToast.getTextOfLatestToast());

		search(dashBoard, "User Manual");
		// Results come back from the served API, so the test waits for the row before reading it.
		waitFor(() -> list(dashBoard).getCount() == 1);
		assertEquals(Arrays.asList("X100 User Manual"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 0);
		assertTrue(openedFile(dashBoard).getData().getPath().endsWith("/Acme/x100-manual.pdf"));

		search(dashBoard, "nothing like this");
		View noResults = dashBoard.getVisibleFragment().getView().findViewById(R.id.txt_no_results);
		waitFor(() -> noResults.getVisibility() == View.VISIBLE);
		assertEquals(0, list(dashBoard).getCount());

		// The firmware, an archive, opens its release notes.
		search(dashBoard, "firmware");
		waitFor(() -> rows(list(dashBoard)).equals(Arrays.asList("X100 Firmware")));
		clickRow(list(dashBoard), 0);
		File notes = new File(openedFile(dashBoard).getData().getPath());
		assertTrue(notes.getPath().endsWith("/Acme/x100-release-notes.pdf"));

		// A download that fails after the user has gone back is still reported.
		notes.delete();
		unreachable();
		clickRow(list(dashBoard), 0);
		dashBoard.onBackPressed();
		dashBoard.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> string(R.string.document_download_failed).equals(ShadowToast.getTextOfLatestToast()));
	}
}
