/*
 * Plain data holder for one document, filled by Gson from JSON and changed by app code through
 * setters. Gson matches fields by their Java names, except isNew and note, which are read from the
 * keys "new" and "note". Apart from isDownloading, which starts at -1, all fields start at Java
 * defaults (0, false or null).
 */
package com.tortator.model;

import com.google.gson.annotations.SerializedName;

public class DocumentEntity {
	private int id;
	private String date;
	private String description;
	private String url;
	private String status;
	private String type;
	private int currentId;
	private String version;
	private int storedId;
	private String savedPath;
	/**
	 * Gson matches by field name, so these boolean flags are filled only from JSON keys spelled
	 * exactly like the fields, such as "isFavorite".
	 */
	private boolean isNewlyUpload;
	private boolean isFavorite;
	private boolean isRecentlyViewed;
	private boolean isLocallySaved;
	private boolean isNewVersionAvailable;
	private String viewedDate;
	private String downloadedDate;
	private String favoriteDate;
	/**
	 * The JSON key "new" is a Java keyword and cannot be a field name, so the annotation maps it;
	 * the value is kept as a String, not a boolean.
	 */
	@SerializedName("new")
	private String isNew;
	@SerializedName("note")
	private Note note;

	/**
	 * Gson builds this class through its no-argument constructor, so a reply without this key
	 * keeps -1 rather than 0.
	 */
	private int isDownloading = -1;

	public int getIsDownloading() {
		return isDownloading;
	}

	public void setIsDownloading(int isDownloading) {
		this.isDownloading = isDownloading;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCurrentId() {
		return currentId;
	}

	public void setCurrentId(int currentId) {
		this.currentId = currentId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getStoredId() {
		return storedId;
	}

	public void setStoredId(int storedId) {
		this.storedId = storedId;
	}

	public String getSavedPath() {
		return savedPath;
	}

	public void setSavedPath(String savedPath) {
		this.savedPath = savedPath;
	}

	public boolean isNewlyUpload() {
		return isNewlyUpload;
	}

	public void setNewlyUpload(boolean isNewlyUpload) {
		this.isNewlyUpload = isNewlyUpload;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isRecentlyViewed() {
		return isRecentlyViewed;
	}

	public void setRecentlyViewed(boolean isRecentlyViewed) {
		this.isRecentlyViewed = isRecentlyViewed;
	}

	public boolean isLocallySaved() {
		return isLocallySaved;
	}

	public void setLocallySaved(boolean isLocallySaved) {
		this.isLocallySaved = isLocallySaved;
	}

	public boolean isNewVersionAvailable() {
		return isNewVersionAvailable;
	}

	public void setNewVersionAvailable(boolean isNewVersionAvailable) {
		this.isNewVersionAvailable = isNewVersionAvailable;
	}

	public String getViewedDate() {
		return viewedDate;
	}

	public void setViewedDate(String viewedDate) {
		this.viewedDate = viewedDate;
	}

	public String getDownloadedDate() {
		return downloadedDate;
	}

	public void setDownloadedDate(String downloadedDate) {
		this.downloadedDate = downloadedDate;
	}

	public String getFavoriteDate() {
		return favoriteDate;
	}

	public void setFavoriteDate(String favoriteDate) {
		this.favoriteDate = favoriteDate;
	}

	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}


}
