/*
 * Tests of rules kept below the screens: which menu entries show for the document types served,
 * that each request reports to the listener that made it with that request's code, and the orders
 * in which DocumentsDownloadManager returns favourite, recently viewed and saved documents. The
 * last test writes entities straight into the download manager, so no download takes place.
 */
package com.tortator;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.manager.DocumentsManager;
import com.tortator.model.DocumentEntity;
import com.tortator.model.MenuEntity;
import com.tortator.manager.UsersManager;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;
import com.tortator.stub.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RulesTest extends AppTest {

	@Test
	public void withOnlyTechnicalSupportTypesTheSalesMenuItemIsInactive() throws Exception {
		JsonObject data = ApiServer.loadData();
		JsonArray types = data.getAsJsonArray("document-types");
		// Removing index 1 before index 0 keeps the first removal from shifting the second; what
		// remains are the technical support types.
		types.remove(1);
		types.remove(0);
		serve(data);
		DashBoard dashBoard = logIn();
		List<String> names = new ArrayList<String>();
		for (MenuEntity entity : UsersManager.getInstance(dashBoard).getUserMenuItems()) {
			names.add(entity.getName());
		}
		// Sales & Marketing is gone, and the drawer shows the same seven entries.
		assertEquals(Arrays.asList("Recently Uploaded Files", "Products", "Technical Support", "Online Training", "Videos",
				"Saved Documents", "Search Documents"), names);
		assertEquals(7, ((ListView) dashBoard.findViewById(R.id.left_drawer)).getCount());
	}

	@Test
	public void eachRequestAnswersTheListenerThatMadeIt() {
		DashBoard dashBoard = logIn();
		List<Integer> first = new ArrayList<Integer>();
		List<Integer> second = new ArrayList<Integer>();
		// Both requests run at once, and the first listener must get back its own code, 13, while
		// the search's listener gets 10.
		DocumentsManager.getInstance(dashBoard).getDocumentList("11", (response, code) -> first.add(code), 13);
		DocumentsManager.getInstance(dashBoard).searchDocuments("x100", (response, code) -> second.add(code));
		waitFor(() -> first.size() + second.size() == 2);
		assertEquals(Arrays.asList(13), first);
		assertEquals(Arrays.asList(10), second);
	}

	/**
	 * Builds an entity with only an id and a description, enough for the ordering checks.
	 */
	private static DocumentEntity document(int id, String description) {
		DocumentEntity document = new DocumentEntity();
		document.setId(id);
		document.setDescription(description);
		return document;
	}

	private static List<Integer> ids(List<DocumentEntity> documents) {
		List<Integer> ids = new ArrayList<Integer>();
		for (DocumentEntity document : documents) {
			ids.add(document.getId());
		}
		return ids;
	}

	@Test
	public void favouritesComeLatestMarkedFirstAndRecentlyViewedLatestViewedFirst() throws Exception {
		DashBoard dashBoard = logIn();
		DocumentsDownloadManager documents = DocumentsDownloadManager.getInstance(dashBoard);
		documents.insertDocumentPath(document(1, "b"));
		documents.insertDocumentPath(document(2, "a"));
		documents.insertDocumentPath(document(3, "c"));
		// The sleeps space the markings a few milliseconds apart, so the order of marking is
		// fixed: 1, then 3, then 2; unmarking 3 leaves 2 and then 1, the latest marked first.
		documents.updateIsFavofDocument(true, 1);
		Thread.sleep(5);
		documents.updateIsFavofDocument(true, 3);
		Thread.sleep(5);
		documents.updateIsFavofDocument(true, 2);
		documents.updateIsFavofDocument(false, 3);
		assertEquals(Arrays.asList(2, 1), ids(documents.getFavDocuments()));

		// Viewed dates are millisecond strings; 3 has the largest and comes first, then 2, then 1.
		documents.updateRecentlyViewedDate("1700000000300", 3);
		documents.updateRecentlyViewedDate("1700000000100", 1);
		documents.updateRecentlyViewedDate("1700000000200", 2);
		assertEquals(Arrays.asList(3, 2, 1), ids(documents.getRecentlyViewedDocuments()));
		// Saved documents come in another order again: 2, 1, 3, the order of their descriptions a,
		// b, c.
		assertEquals(Arrays.asList(2, 1, 3), ids(documents.getSavedDocuments()));
	}
}
