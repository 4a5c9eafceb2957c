package com.tortator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tortator.resourcecenter.LoginActivity;
import com.tortator.resourcecenter.SplashActivity;
import com.tortator.stub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part for the app. It starts the stand-in API on loopback, points the
 * api.host setting at it, launches SplashActivity, lets it hand over to LoginActivity and writes a
 * PNG of each screen to target/. Run it alone with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppTest.resetSingletons();
		ApiServer server = new ApiServer(ApiServer.loadData(), 0);
		System.setProperty("api.host", server.getHost());
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			screenshot(splash, "target/splash.png");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
			screenshot(login, "target/login.png");
		} finally {
			System.clearProperty("api.host");
			server.stop();
		}
	}

	public static void screenshot(Activity activity, String path) throws Exception {
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
