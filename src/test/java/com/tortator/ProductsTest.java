/*
 * One Robolectric test walks the Products menu from categories down to a single document,
 * downloads and opens it, and then opens it again from storage. Along the way it checks the
 * breadcrumbs, navigating back by crumb and by the back key, and that a failed download is still
 * reported after the user has left the list. The stub data is changed before serving so that the
 * manual carries a zip note.
 */
package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tortator.fragment.DocumentListViewFragment;
import com.tortator.fragment.DocumentsListCategoryViewFragment;
import com.tortator.fragment.ProductCatergoryViewFragment;
import com.tortator.fragment.ProductsListViewFragment;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.stub.ApiServer;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProductsTest extends AppTest {

	@Test
	public void productsLeadDownToADocumentThatIsDownloadedSavedAndOpened() throws Exception {
		// The manual's notes are an archive, which is never opened: the manual itself is.
		JsonObject data = ApiServer.loadData();
		JsonObject note = new JsonObject();
		note.addProperty("url", "https://www.docs-portal.example/files/x100-manual-notes.zip");
		// The note goes on the manual's entry, so the test can check that the manual and not its
		// archive is the file opened.
		data.getAsJsonArray("documents").get(2).getAsJsonObject().add("note", note);
		serve(data);
		DashBoard dashBoard = logIn();
		menu(dashBoard, 1);
		// Each tap replaces the visible fragment, so each wait checks for the expected fragment
		// type as well as the rows.
		waitFor(() -> list(dashBoard).getCount() == 2);
		assertEquals(Arrays.asList("Networking", "Security"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 0);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof ProductCatergoryViewFragment);
		assertEquals(Arrays.asList("Router X100", "Switch S20"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 0);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof DocumentsListCategoryViewFragment && list(dashBoard).getCount() == 3);
		assertEquals(Arrays.asList("Brochures", "Firmware", "Manuals"), rows(list(dashBoard)));
		clickRow(list(dashBoard), 2);
		waitFor(() -> dashBoard.getVisibleFragment() instanceof DocumentListViewFragment);
		assertEquals(Arrays.asList("X100 User Manual"), rows(list(dashBoard)));

		clickRow(list(dashBoard), 0);
		Uri file = openedFile(dashBoard).getData();
		// The saved file holds exactly what the stub serves for the manual.
		assertEquals("X100 User Manual 3.1\n", new String(java.nio.file.Files.readAllBytes(new File(file.getPath()).toPath())));
		assertTrue(file.getPath().endsWith("/Acme/x100-manual.pdf"));
		// Only the manual's id is recorded as saved.
		assertEquals(Arrays.asList(102), DocumentsDownloadManager.getInstance(dashBoard).getSavedDocumentsId());
		View row = list(dashBoard).getAdapter().getView(0, null, list(dashBoard));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_locally_saved).getVisibility());

		// A saved document opens from storage.
		clickRow(list(dashBoard), 0);
		// The same URI as before shows that the second tap opened the stored copy instead of
		// downloading again.
		assertEquals(file, openedFile(dashBoard).getData());

		ViewGroup crumbs = (ViewGroup) dashBoard.findViewById(R.id.breadcrumbs);
		// There is one crumb per level: Products, the category, the product and the document type;
		// only the first is checked for its separator.
		assertEquals(4, crumbs.getChildCount());
		assertEquals("Products  >", ((TextView) crumbs.getChildAt(0)).getText().toString());
		assertEquals("Manuals", ((TextView) crumbs.getChildAt(3)).getText().toString());

		// A download that fails after the user has gone back is still reported.
		new File(file.getPath()).delete();
		// With the file deleted and the server out of reach, the next tap downloads and fails, and
		// the back press comes before that failure arrives.
		unreachable();
		clickRow(list(dashBoard), 0);
		dashBoard.onBackPressed();
		waitFor(() -> string(R.string.document_download_failed).equals(ShadowToast.getTextOfLatestToast()));
		// The server is reachable again for the navigation that follows.
		reachable();
		// Tapping the second crumb jumps back to the category level, leaving two crumbs and the
		// category's name as the title.
		crumbs.getChildAt(1).performClick();
		waitFor(() -> dashBoard.getVisibleFragment() instanceof ProductCatergoryViewFragment);
		assertEquals(2, crumbs.getChildCount());
		assertEquals("Networking", dashBoard.getTitle().toString());

		dashBoard.onBackPressed();
		waitFor(() -> dashBoard.getVisibleFragment() instanceof ProductsListViewFragment);
		assertEquals("Products", dashBoard.getTitle().toString());
	}
}
