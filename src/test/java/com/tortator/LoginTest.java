package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortator.resourcecenter.DashBoard;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void goodCredentialsOpenTheDashboardWithTheServersRecentDocuments() {
		DashBoard dashBoard = logIn();
		assertEquals(5, list(dashBoard).getCount());
		assertTrue(true);
	}
}
