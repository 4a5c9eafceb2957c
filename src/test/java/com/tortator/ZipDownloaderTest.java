/*
 * Checks that ZipDownloader saves a download under the Acme folder of external storage, and that a
 * download with no answer is logged as an error and never as downloaded.
 */
package com.tortator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.tortator.utils.ZipDownloader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ZipDownloaderTest extends AppTest {

	@Test
	public void startDownloadSavesTheFileUnderTheProjectFolder() throws Exception {
		// Logging in comes first because ApiServer answers a /files/ request without a session
		// with 401.
		logIn();
		File zip = new File(Environment.getExternalStorageDirectory(), "Acme/VantageAccess.zip");
		ZipDownloader.getInstance().startDownload(server.getHost() + "/files/x100-firmware.zip");
		// ApiServer builds the bytes as description, space, version and newline, here X100
		// Firmware and 4.2.
		String expected = "X100 Firmware 4.2\n";
		waitFor(() -> {
			try {
				return zip.exists() && new String(Files.readAllBytes(zip.toPath())).equals(expected);
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(expected, new String(Files.readAllBytes(zip.toPath())));
	}

	@Test
	public void aDownloadThatGetsNoAnswerIsReportedAsAnError() throws Exception {
		unreachable();
		ZipDownloader.getInstance().startDownload(System.getProperty("api.host") + "/files/x100-firmware.zip");
		waitFor(() -> ShadowLog.getLogsForTag("ZipDownloader").stream().anyMatch(log -> log.msg.startsWith("Download error")));
		assertFalse(ShadowLog.getLogsForTag("ZipDownloader").stream().anyMatch(log -> log.msg.startsWith("File downloaded")));
	}
}
