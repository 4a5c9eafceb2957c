/*
 * Robolectric tests of the screens before the dashboard: the splash delay, the login form's own
 * checks, how login errors from the server or from no reply are shown, remember me, the browser
 * links, and the saved documents screen opened without logging in. typeCredentials, from AppTest,
 * gives a login screen with the given text typed in; tests then either call onLoginPressed or
 * click the login button, and wait for the error text or the next activity. One test sets the
 * api.host system property to point the app at its own HttpServer, so each endpoint's reply can be
 * changed between steps.
 */
package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortator.resourcecenter.DashBoard;
import com.tortator.resourcecenter.LoginActivity;
import com.tortator.resourcecenter.R;
import com.tortator.resourcecenter.SavedDocumentsActivity;
import com.tortator.resourcecenter.SplashActivity;
import com.tortator.utils.TortatorPrefrences;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

	@Test
	public void splashShowsTheVersionThenOpensTheLoginScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.tvAppVerion)).getText().toString());
		// Idling 2900 ms and then 100 more pins the splash delay: nothing starts before 2900 ms,
		// and the login screen has started by 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/**
	 * Runs the form check directly and returns the error it shows; no dialog being shown is taken
	 * as the sign that no request went out.
	 */
	private String formMessage(String user, String password) {
		LoginActivity login = typeCredentials(user, password);
		login.onLoginPressed();
		assertNull("no request is sent", ShadowDialog.getLatestDialog());
		return ((TextView) login.findViewById(R.id.txt_error_message)).getText().toString();
	}

	@Test
	public void eachFormFaultShowsItsOwnMessageAndSendsNothing() {
		// 45 letters plus the 12-character domain make 57 characters, used as both the overlong
		// email and the overlong password.
		String longText = "a".repeat(45) + "@example.com";
		// The cases run in this order: both empty, a blank email, a long email, a domain with no
		// top-level part, a blank password and a long password; a single space counts as blank.
		assertEquals(string(R.string.empty_credentials), formMessage("", ""));
		assertEquals(string(R.string.empty_email), formMessage(" ", PASSWORD));
		assertEquals(string(R.string.max_email_char), formMessage(longText, PASSWORD));
		assertEquals(string(R.string.invalid_email), formMessage("jane.doe@example", PASSWORD));
		assertEquals(string(R.string.empty_password), formMessage(USER, " "));
		assertEquals(string(R.string.max_password_char), formMessage(USER, longText));
	}

	@Test
	public void wrongCredentialsShowTheServersErrorUnderTheForm() {
		LoginActivity login = typeCredentials(USER, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		TextView error = (TextView) login.findViewById(R.id.txt_error_message);
		waitFor(() -> error.getText().length() > 0);
		// The message shown is the server's own text, not a local string.
		assertEquals("Invalid username or password.", error.getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void noReplyShowsTheDefaultError() throws Exception {
		// With the server out of reach there is no reply to take an error from, so the default
		// string shows.
		unreachable();
		LoginActivity login = typeCredentials(USER, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		TextView error = (TextView) login.findViewById(R.id.txt_error_message);
		waitFor(() -> error.getText().length() > 0);
		assertEquals(string(R.string.default_error), error.getText().toString());
	}

	@Test
	public void aServerErrorOnLoginOrOnTheDocumentTypesShowsTheDefaultError() throws Exception {
		Map<String, String> replies = new HashMap<String, String>();
		// Port 0 lets the system choose a free port, which is read back for api.host.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The reply is chosen by the last path segment, so login and document-types can be
			// answered differently; a path with no entry in replies gets no reply written.
			byte[] body = replies.get(path.substring(path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8);
			// The length passed is the byte count of the UTF-8 body, which is what
			// sendResponseHeaders expects.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		System.setProperty("api.host", "http://127.0.0.1:" + failing.getAddress().getPort());
		try {
			// A status of 500 inside the JSON body, sent with HTTP 200, is enough to make the
			// login fail.
			replies.put("login", "{\"status\":\"500\"}");
			LoginActivity login = typeCredentials(USER, PASSWORD);
			TextView error = (TextView) login.findViewById(R.id.txt_error_message);
			login.findViewById(R.id.btn_login).performClick();
			waitFor(() -> error.getText().length() > 0);
			assertEquals(string(R.string.default_error), error.getText().toString());

			// Second step: login succeeds but the document types fetched after it fail, and the
			// user must still stay on the login screen.
			replies.put("login", "{\"status\":\"200\"}");
			replies.put("document-types", "{\"status\":\"500\"}");
			((TextView) login.findViewById(R.id.et_password)).setText(PASSWORD);
			// The same activity sends a second login, this time with the changed replies.
			login.findViewById(R.id.btn_login).performClick();
			waitFor(() -> error.getText().length() > 0);
			assertEquals(string(R.string.default_error), error.getText().toString());
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			// Stopping the server in finally frees its port even when an assertion fails.
			failing.stop(0);
		}
	}

	@Test
	public void rememberMeKeepsTheCredentialsAndTheNextStartLogsInByItself() {
		LoginActivity login = typeCredentials(USER, PASSWORD);
		((CheckBox) login.findViewById(R.id.ch_remember_me)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(DashBoard.class.getName(), nextStarted(login).getComponent().getClassName());
		TortatorPrefrences preferences = TortatorPrefrences.getInstance(login);
		assertTrue(preferences.getRememberMe());
		assertEquals(USER, preferences.getUserName());
		assertEquals(PASSWORD, preferences.getUserPassword());

		// A new LoginActivity, built while remember me is stored, goes straight to the dashboard
		// without any input.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(DashBoard.class.getName(), nextStarted(next).getComponent().getClassName());
	}

	@Test
	public void forgotPasswordAndRegisterOpenTheBrowser() {
		LoginActivity login = typeCredentials("", "");
		login.findViewById(R.id.btn_forgot_password).performClick();
		Intent forgot = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forgot.getAction());
		assertEquals("https://www.docscenter.example/support#forgot", forgot.getDataString());
		login.findViewById(R.id.btn_register).performClick();
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, register.getAction());
		assertEquals("https://www.docscenter.example/support/registration", register.getDataString());
	}

	@Test
	public void savedDocumentsOpenWithoutLoggingInAndGoBack() {
		LoginActivity login = typeCredentials("", "");
		login.findViewById(R.id.btn_saved_documents).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(SavedDocumentsActivity.class.getName(), intent.getComponent().getClassName());
		// The saved documents activity is built from the very intent the login screen started.
		ActivityController<SavedDocumentsActivity> controller = Robolectric.buildActivity(SavedDocumentsActivity.class, intent).setup();
		// Turned, the screen shows its one list again, not a second one over it.
		controller.recreate();
		SavedDocumentsActivity saved = controller.get();
		// Null entries are filtered out before counting, so only fragments that exist are counted.
		assertEquals(1, saved.getSupportFragmentManager().getFragments().stream().filter(f -> f != null).count());
		TextView empty = (TextView) saved.findViewById(R.id.txt_no_results);
		assertEquals(string(R.string.no_saved_docs), empty.getText().toString());
		saved.findViewById(R.id.img_back).performClick();
		assertTrue(saved.isFinishing());
	}
}
