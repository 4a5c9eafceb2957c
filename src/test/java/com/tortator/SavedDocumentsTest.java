/*
 * Robolectric tests of the saved documents screen: its favourites and recently viewed tabs,
 * opening, sharing and deleting through a swipe menu, downloading again a file that has gone
 * missing, and marking and fetching a newer version of a saved document. Documents are saved
 * either by opening them from the home list or, for the version tests, by writing a file and
 * inserting its entity straight into DocumentsDownloadManager. swipeMenu fakes a leftward drag
 * with raw touch events and then clicks a button inside the row's second child, the menu the drag
 * reveals.
 */
package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tortator.fragment.SavedDocumentsFragment;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.model.DocumentEntity;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SavedDocumentsTest extends AppTest {

	private static List<String> names(List<DocumentEntity> documents) {
		List<String> names = new ArrayList<String>();
		for (DocumentEntity document : documents) {
			names.add(document.getDescription());
		}
		return names;
	}

	/**
	 * Swipes the row to the left and taps the menu button at index.
	 */
	private static void swipeMenu(ListView list, int position, int index) {
		View row = row(list, position);
		// The drag runs along the row's vertical middle so that every event lands on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// x goes 900, 600, 300 over 150 ms, a leftward drag of 600 pixels; a positive scrollX on
		// the row afterwards shows that its menu opened.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 900, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 600, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 300, y, 0));
		assertTrue("the menu is open", row.getScrollX() > 0);
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(index).performClick();
	}

	/**
	 * Clicks a view inside the visible fragment, which is how the tab buttons are pressed.
	 */
	private static void tab(DashBoard dashBoard, int id) {
		dashBoard.getVisibleFragment().getView().findViewById(id).performClick();
	}

	@Test
	public void tabsFavouritesOpeningAndTheSwipeMenu() throws Exception {
		DashBoard dashBoard = logIn();
		// Opening home rows 3 and 4 saves the manual and then the datasheet.
		clickRow(list(dashBoard), 3);
		openedFile(dashBoard);
		clickRow(list(dashBoard), 4);
		File datasheet = new File(openedFile(dashBoard).getData().getPath());
		menu(dashBoard, 6);
		assertTrue(dashBoard.getVisibleFragment() instanceof SavedDocumentsFragment);
		DocumentsDownloadManager documents = DocumentsDownloadManager.getInstance(dashBoard);

		// No favourites yet, so the recently viewed tab shows, newest first.
		assertEquals(Arrays.asList("C1 Datasheet", "X100 User Manual"), rows(list(dashBoard)));
		// The datasheet is marked as a favourite, and unmarking it inside the favourites tab
		// empties that tab at once.
		row(list(dashBoard), 0).findViewById(R.id.img_fav_document).performClick();
		tab(dashBoard, R.id.btn_fav_documents);
		assertEquals(Arrays.asList("C1 Datasheet"), rows(list(dashBoard)));
		row(list(dashBoard), 0).findViewById(R.id.img_fav_document).performClick();
		assertEquals(0, list(dashBoard).getCount());

		tab(dashBoard, R.id.btn_all_documents);
		assertEquals(Arrays.asList("C1 Datasheet", "X100 User Manual"), rows(list(dashBoard)));
		// Opening the manual again makes it the most recently viewed.
		clickRow(list(dashBoard), 1);
		File manual = new File(openedFile(dashBoard).getData().getPath());
		assertEquals(Arrays.asList("X100 User Manual", "C1 Datasheet"), names(documents.getRecentlyViewedDocuments()));

		// A made-up app is registered for ACTION_SEND with any type, so the share intent has
		// something to resolve to.
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.gmail";
		mail.activityInfo.name = "com.example.gmail.Compose";
		shadowOf(dashBoard.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), mail);
		swipeMenu(list(dashBoard), 1, 1);
		// The started intent wraps the send intent in EXTRA_INTENT, and the send intent carries
		// the manual's file as EXTRA_STREAM.
		Intent share = ((Intent) nextStarted(dashBoard).getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(manual.getPath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// The first menu button deletes: the datasheet leaves the list, its file and the saved
		// ids.
		swipeMenu(list(dashBoard), 0, 0);
		assertEquals(Arrays.asList("X100 User Manual"), rows(list(dashBoard)));
		assertFalse(datasheet.exists());
		assertEquals(Arrays.asList(102), documents.getSavedDocumentsId());
	}

	@Test
	public void aMissingFileIsDownloadedAgain() {
		DashBoard dashBoard = logIn();
		clickRow(list(dashBoard), 3);
		File manual = new File(openedFile(dashBoard).getData().getPath());
		// The file is removed while the app's record of it stays.
		manual.delete();
		menu(dashBoard, 6);
		clickRow(list(dashBoard), 0);
		// Opening it from saved documents downloads it again to the same path.
		assertEquals(manual.getPath(), openedFile(dashBoard).getData().getPath());
		assertTrue(manual.exists());
	}

	/**
	 * A saved copy of the brochure's first version, whose newer version 105 is now on the server.
	 */
	private File saveOldBrochure(DashBoard dashBoard) throws Exception {
		// Writes version 1.0 to storage and inserts its record directly, then waits until the
		// saved documents screen marks the row as having a new version.
		File file = new File(Environment.getExternalStorageDirectory(), "Acme/x100-brochure-1.pdf");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "X100 Brochure 1.0\n".getBytes());
		DocumentEntity old = new DocumentEntity();
		old.setId(101);
		old.setCurrentId(101);
		old.setDescription("X100 Brochure");
		old.setVersion("1.0");
		old.setType("Brochures");
		old.setUrl("https://www.docs-portal.example/files/x100-brochure-1.pdf");
		old.setSavedPath(file.getPath());
		old.setViewedDate("1");
		DocumentsDownloadManager.getInstance(dashBoard).insertDocumentPath(old);
		menu(dashBoard, 6);
		waitFor(() -> row(list(dashBoard), 0).findViewById(R.id.img_new_version).getVisibility() == View.VISIBLE);
		return file;
	}

	/**
	 * Checks that the first saved record now holds version 2.0 under id 105, no longer marked,
	 * saved as a new file, and that the old file is gone.
	 */
	private static void assertNewVersionSaved(DashBoard dashBoard, File old) {
		DocumentEntity saved = DocumentsDownloadManager.getInstance(dashBoard).getSavedDocuments().get(0);
		assertEquals(105, saved.getId());
		assertEquals("2.0", saved.getVersion());
		assertFalse(saved.isNewVersionAvailable());
		assertTrue(saved.getSavedPath().endsWith("/Acme/x100-brochure-2.pdf"));
		assertFalse(old.exists());
	}

	@Test
	public void aNewerVersionIsMarkedAndATapDownloadsIt() throws Exception {
		DashBoard dashBoard = logIn();
		File old = saveOldBrochure(dashBoard);
		// The sync button shows once the newer version has been marked.
		assertEquals(View.VISIBLE, dashBoard.findViewById(R.id.btn_sync).getVisibility());
		// A tap on the marked row downloads and opens the new version instead of the old file.
		clickRow(list(dashBoard), 0);
		assertTrue(openedFile(dashBoard).getData().getPath().endsWith("/Acme/x100-brochure-2.pdf"));
		assertNewVersionSaved(dashBoard, old);
	}

	@Test
	public void syncDownloadsEveryNewerVersion() throws Exception {
		DashBoard dashBoard = logIn();
		File old = saveOldBrochure(dashBoard);
		dashBoard.findViewById(R.id.btn_sync).performClick();
		// Sync replaces the record without opening anything; the test waits until the first saved
		// record has become 105.
		waitFor(() -> DocumentsDownloadManager.getInstance(dashBoard).getSavedDocuments().get(0).getId() == 105);
		assertNewVersionSaved(dashBoard, old);
	}
}
