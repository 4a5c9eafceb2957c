/*
 * Holds app-wide constants and mutable static state shared across classes: endpoint paths relative
 * to BASE_URL, request method codes, status strings, response identifiers and preference keys. The
 * non-final static fields (cookie, headers, login and sync flags, a listener, a file path) act as
 * global state that any class can read or overwrite, and they return to their initial values only
 * when the process restarts. Response IDs run from 1 to 16 without repeats, so a single callback
 * can tell which request finished; VideoViewWeb compares an intent flag against
 * COURSES_CATEGORY_ID_RESPONSE.
 */
package com.tortator.utils;

import com.tortator.listener.EmailComposerListener;

import org.apache.http.Header;

public class Constants {

	/* Flags */
	public static boolean IS_TABLET = false;
	/**
	 * The leading slash lets ZipDownloader append this directly to the external storage path to
	 * form its download folder; the field is not final, so it can be reassigned.
	 */
	public static String PROJECT_FOLDER = "/Acme";
	public static final String COMMON_PARAMETER = "Acme Resource Center";
	public static boolean isDownloaded;
	public static Header[] headers;
	public static boolean isUpdatingNewVersions = false;
	public static String CURRENT_COOKIE;
	public static boolean isSyncClicked = false;
	public static boolean isLoggedout = true;
	public static EmailComposerListener emailComposerListener;
	public static String TECH_SUPPORT_INNER_TITLE = "";
	public static boolean IS_SEARCH_PRESSED = false;

	/* Static URLs */
	public static final String BASE_URL = "https://www.acme.example/api/v1.1/";

	/* Flags */
	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;

	/* Dynamic URLs */
	public static final String LOGIN = "login";
	/**
	 * USERNAME and PASSWORD also serve as SharedPreferences keys in TortatorPrefrences, so renaming
	 * them loses stored values.
	 */
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	public static final String PRODUCTS = "products";

	public static final String VIDEOS = "videos";

	public static final String DOCUMENT_TYPES = "document-types";
	/**
	 * Paths ending in "=" take a value appended after them, e.g. DOCUMENT_TYPE_ID + "3" gives
	 * "documents?type-id=3".
	 */
	public static final String DOCUMENT_TYPE_ID = "documents?type-id=";
	public static final String DOCUMENT_PRODUCT_ID = "documents?product-id=";
	public static final String SEARCH_DOCUMENTS = "documents?description=";
	public static final String VIDEOS_PLAYLIST = "videos?playlist=";

	public static final String LOGOUT = "logout";
	/**
	 * CHECK_VERSION uses the same document-id query as a plain document lookup.
	 */
	public static final String CHECK_VERSION = "documents?document-id=";
	
	public static final String COURSES = "courses";
	public static final String COURSES_CATEGORY_ID = "courses?category-id=";

	/**
	 * This path is complete as written: no value is appended, and it asks for at most 15 recent
	 * documents.
	 */
	public static final String RECENTLY_UPLOADED_FILES = "documents?recent=1&limit=15";
	
	/* Status */
	public static final String STATUS_SUCCESS = "200";
	public static final String STATUS_FAILURE = "401";
	/**
	 * REMEMBER_ME is a preference key used by TortatorPrefrences, not a status.
	 */
	public static final String REMEMBER_ME = "remember_me";

	/* Response */
	public static final int LOGIN_RESPONSE = 1;
	public static final int DOCUMENTS_TYPES_RESPONSE = 2;
	public static final int DOCUMENT_TYPE_ID_RESPONSE = 3;
	public static final int PRODUCTS_RESPONSE = 4;
	public static final int DOCUMENT_PRODUCT_ID_RESPONSE = 5;
	public static final int COURSES_RESPONSE = 6;
	public static final int COURSES_CATEGORY_ID_RESPONSE = 7;
	public static final int VIDEOS_RESPONSE = 8;
	public static final int VIDEOS_PLAYLIST_RESPONSE = 9;
	public static final int SEARCH_DOC_RESPONSE = 10;
	public static final int LOGOUT_RESPONSE = 11;
	public static final int DOCUMENT_DOCUMENT_ID_RESPONSE = 12;
	public static final int SALES_DOCUMENT_TYPE_ID_RESPONSE = 13;
	public static final int TECH_DOCUMENT_TYPE_ID_RESPONSE = 14;
	public static final int UPDATE_DOCUMENT_DOCUMENT_ID_RESPONSE = 15;
	public static final int RECENTLY_UPLOADED_FILES_RESPONSE = 16;
	
	public static String CURRENT_DOWNLOADED_FILE_PATH;
	/**
	 * Preference key under which TortatorPrefrences stores whether the document-type call
	 * succeeded.
	 */
	public static final String DOCUMENT_TYPE_API_CALL_STATUS = "document_type";

}
