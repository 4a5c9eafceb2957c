package com.tortator.webservice;

import android.os.Environment;

import com.tortator.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends one API request with its form parameters through the shared client. When the system
 * property api.host is set (e.g. http://127.0.0.1:8080), requests go to that scheme, host and port
 * with the path and query of the given URL.
 */
public class RestClient {

	private ArrayList<NameValuePair> mParams = new ArrayList<NameValuePair>();

	/**
	 * The url is the one the request is then executed with.
	 */
	public RestClient(String url) {
	}

	public void AddParam(String name, String value) {
		mParams.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Posts the parameters to url and returns the reply body; an I/O failure throws.
	 */
	public String executeRequest(String url) throws IOException {
		HttpPost post = new HttpPost(resolve(url));
		post.setEntity(new UrlEncodedFormEntity(mParams, "UTF-8"));
		HttpResponse response = HTTPClients.getDefaultHttpClient().execute(post);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * Saves the file at url under the project folder of the external storage, then sets
	 * Constants.CURRENT_DOWNLOADED_FILE_PATH and Constants.isDownloaded (false on any failure).
	 */
	public void executeDownloadRequest(int docId, String url) {
		File folder = new File(Environment.getExternalStorageDirectory() + Constants.PROJECT_FOLDER);
		folder.mkdirs();
		File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
		Constants.CURRENT_DOWNLOADED_FILE_PATH = file.getAbsolutePath();
		boolean downloaded = false;
		try {
			HttpResponse response = HTTPClients.getDefaultHttpClient().execute(new HttpGet(resolve(url)));
			InputStream in = response.getEntity().getContent();
			if (response.getStatusLine().getStatusCode() == 200) {
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				out.close();
				downloaded = true;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Constants.isDownloaded = downloaded;
	}

	private static String resolve(String url) {
		String host = System.getProperty("api.host");
		if (host == null) {
			return url;
		}
		URI uri = URI.create(url);
		return host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
	}
}
