package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortator.fragment.DocumentListViewFragment;
import com.tortator.fragment.DocumentsListCategoryViewFragment;
import com.tortator.fragment.ProductCatergoryViewFragment;
import com.tortator.fragment.ProductsListViewFragment;
import com.tortator.manager.DocumentsDownloadManager;
import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class ProductsTest extends AppTest {

	@Test
	public void productsLeadDownToADocumentThatIsDownloadedSavedAndOpened() throws Exception {
		DashBoard dashBoard = logIn();
		menu(dashBoard, 1);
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
		assertEquals("X100 User Manual 3.1\n", new String(java.nio.file.Files.readAllBytes(new File(file.getPath()).toPath())));
		assertTrue(file.getPath().endsWith("/Acme/x100-manual.pdf"));
		assertEquals(Arrays.asList(102), DocumentsDownloadManager.getInstance(dashBoard).getSavedDocumentsId());
		View row = list(dashBoard).getAdapter().getView(0, null, list(dashBoard));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_locally_saved).getVisibility());

		// A saved document opens from storage.
		clickRow(list(dashBoard), 0);
		assertEquals(file, openedFile(dashBoard).getData());

		ViewGroup crumbs = (ViewGroup) dashBoard.findViewById(R.id.breadcrumbs);
		assertEquals(4, crumbs.getChildCount());
		assertEquals("Products  >", ((TextView) crumbs.getChildAt(0)).getText().toString());
		assertEquals("Manuals", ((TextView) crumbs.getChildAt(3)).getText().toString());
		crumbs.getChildAt(1).performClick();
		waitFor(() -> dashBoard.getVisibleFragment() instanceof ProductCatergoryViewFragment);
		assertEquals(2, crumbs.getChildCount());
		assertEquals("Networking", dashBoard.getTitle().toString());

		dashBoard.onBackPressed();
		waitFor(() -> dashBoard.getVisibleFragment() instanceof ProductsListViewFragment);
		assertEquals("Products", dashBoard.getTitle().toString());
	}
}
