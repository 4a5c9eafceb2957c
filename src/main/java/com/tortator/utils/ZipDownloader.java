package com.tortator.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.tortator.webservice.HTTPClients;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * This class is used for zip downloading
 */
public class ZipDownloader {

	private static final String TAG = ZipDownloader.class.getSimpleName();
	/**
	 * Variable Declaration
	 */
	String downloadZipPath;

	/**
	 * Created eagerly at class load, so every caller shares one downloadZipPath.
	 */
	private static ZipDownloader instance = new ZipDownloader();

	// default private constructor
	private ZipDownloader() {
	}

	/**
	 * To provide the single tone instance of the zip downloading class
	 * 
	 * @return
	 */
	public static ZipDownloader getInstance() {
		return instance;
	}

	/**
	 * Starts the downloading of zip
	 * 
	 * @param downloadFileUrl
	 */
	public void startDownload(String downloadFileUrl) {
		// Each call starts a separate task; concurrent downloads write the same zip file.
		new DownloadAsynk().execute(downloadFileUrl);
	}

	/*
	 * This task is used for downloading the zip file into the device
	 */
	private class DownloadAsynk extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(final String... param) {

			try {
				// A failure comes back as its message, for the "Download error" branch.
				downloadFile(param[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return e.toString();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			Log.v(TAG, "progress.. " + progress);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				Log.v(TAG, "Download error: " + result);
			} else {
				Log.v(TAG, "File downloaded " + result);
			}
		}
	}

	private void downloadFile(String url) throws Exception {
		String downloadFolderPath = Environment.getExternalStorageDirectory() + Constants.PROJECT_FOLDER;
		File f = new File(downloadFolderPath);
		if (!f.isDirectory()) {
			// mkdir creates only the last folder; it fails if the storage root itself is missing.
			f.mkdir();
		}
		DefaultHttpClient httpClient = HTTPClients.getDefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		// Takes the text from the last dot, for example ".zip" from ".../a.zip"; a URL with no dot
		// makes lastIndexOf return -1 and substring throw.
		int i = url.lastIndexOf(".");
		String extension = url.substring(i);

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			String message = httpResponse.getStatusLine().getReasonPhrase();
			HttpEntity entity = httpResponse.getEntity();
			Log.v(TAG, "responseCode " + responseCode + " message " + message + " " + extension + " " + entity);
			if (responseCode == 200) {
				BufferedInputStream bis = new BufferedInputStream(entity.getContent());
				// The file name is fixed regardless of the URL, so each download overwrites the
				// previous one.
				downloadZipPath = Environment.getExternalStorageDirectory() + Constants.PROJECT_FOLDER + "/VantageAccess.zip";
				BufferedOutputStream bos = null;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(new File(downloadZipPath)));
					int inByte;
					long byteSum = 0;
					// Byte-by-byte copy through buffered streams; byteSum adds up the byte values and is
					// only logged.
					while ((inByte = bis.read()) != -1) {
						bos.write(inByte);
						byteSum += inByte;
					}
					Log.v(TAG, "after while " + byteSum);
				} finally {
					// Closed whether or not the copy fails.
					bis.close();
					if (bos != null) {
						bos.close();
					}
				}
			} else {
				Log.v(TAG, "responseCode is " + responseCode);
			}
		} catch (ClientProtocolException e) {
			// On a request or I/O failure the shared client's connection manager is shut down
			// before the error is printed and passed on.
			httpClient.getConnectionManager().shutdown();
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			httpClient.getConnectionManager().shutdown();
			e.printStackTrace();
			throw e;
		}
	}
}
