/*
 * Keeps one shared download manager that turns savedDocuments rows into DocumentEntity lists and
 * starts file downloads through RestClient. getInstance keeps the first instance and swaps in the
 * caller's Activity on every call. The constructor passes that first Activity to
 * DatabaseManager.getInstance, and the permission check before each download uses whatever
 * Activity was set most recently. The read methods take DatabaseManager cursors and build one
 * DocumentEntity per row, turning each integer flag column into true only when it holds 1. The
 * write methods hand their arguments straight to DatabaseManager and return its row counts.
 */
package com.tortator.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.tortator.model.DocumentEntity;
import com.tortator.webservice.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This class manages document's downloading
 */
public class DocumentsDownloadManager {
    /**
     * Stays null until the first getInstance call; that first call's Activity is the one used to
     * open the database.
     */
    public static DocumentsDownloadManager mDocumentsDownloadManager = null;
    /**
     * Holds the DatabaseManager singleton, so every instance of this class reads and writes the
     * same SQLiteDatabase held statically there.
     */
    public DatabaseManager mDatabaseManager;

    /**
     * Used only for the storage permission check; getInstance reassigns it on every call.
     */
    private Activity mActivity;
    /**
     * Replaced by a new RestClient on each downloadFile call, so only the client for the latest
     * download stays referenced here.
     */
    private RestClient mRestClient;

    /**
     * Get singleton instance of document download manager
     *
     * @param activity activity context
     * @return DocumentsDownloadManager instance
     */
    public static DocumentsDownloadManager getInstance(Activity activity) {
        // The instance is kept, but each caller's Activity replaces the one before it for the
        // permission checks, so they never go to a finished screen.
        if (mDocumentsDownloadManager == null) {
            // The constructor is also public, so instances built directly skip this shared field
            // but still reach the same database through DatabaseManager.
            mDocumentsDownloadManager = new DocumentsDownloadManager(activity);
        }
        mDocumentsDownloadManager.mActivity = activity;
        return mDocumentsDownloadManager;
    }

    /**
     * Constructor
     */
    public DocumentsDownloadManager(Activity activity) {
        this.mActivity = activity;
        // DatabaseManager.getInstance uses a context only on its very first call; if the database
        // is already open, the Activity passed here is ignored for it.
        mDatabaseManager = DatabaseManager.getInstance(mActivity);
    }

    /**
     * Downlosasd file to device storage
     *
     * @param fileURL file's url
     * @param doc_id  document id
     */
    public void downloadFile(String fileURL, int doc_id) {
        // requestPermissions is asynchronous and only shows the prompt, so the download below is
        // started in the same call whatever the user later answers.
        checkNGrandPermission();
        // A fresh client is built from the file URL for each download, and doc_id goes with the
        // request so the download can be tied back to its savedDocuments row.
        mRestClient = new RestClient(fileURL);
        mRestClient.executeDownloadRequest(doc_id, fileURL);
    }

    /**
     * Requests write permission on device storage when it is not granted
     */
    private void checkNGrandPermission() {
        // checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED.
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // Request code 0 is what the Activity's permission result callback receives for this
            // prompt.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * inserts document data into db
     *
     * @param documentEntity document model
     */
    public void insertDocumentPath(DocumentEntity documentEntity) {
        // The row id returned by the insert, -1 if SQLiteDatabase.insert fails, is dropped here.
        mDatabaseManager.insertSavedDocumentDetail(documentEntity);
    }

    /**
     * Get list of downloaded documents id
     *
     * @return list of id
     */
    public ArrayList<Integer> getSavedDocumentsId() {
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        Cursor cursor = mDatabaseManager.getSavedDocuments();
        // With an empty table the loop is skipped and an empty list is returned; moveToNext starts
        // from the position before the first row.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                arrayList.add(id);
            }
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Gets saved document details
     *
     * @param document_id document id
     * @return document model holding the saved path
     */
    public DocumentEntity getSavedDocumentDetail(int document_id) {
        // The returned entity is never null; when no row matches, setSavedPath is simply never
        // called on it.
        DocumentEntity documentEntity = new DocumentEntity();
        Cursor cursor = mDatabaseManager.getSavedDocumentDetail(document_id);
        if (cursor != null && cursor.getCount() > 0) {
            // If more than one row has this id, each pass overwrites savedPath, so the last row
            // read wins.
            while (cursor.moveToNext()) {
                String savedPath = cursor.getString(cursor.getColumnIndex("savedPathURL"));
                documentEntity.setSavedPath(savedPath);
            }
        }
        cursor.close();
        return documentEntity;
    }

    /**
     * Get List of saved documents in ascending order
     *
     * @return list of saved documents sorted by description
     */
    public ArrayList<DocumentEntity> getSavedDocuments() {
        // Rows are read in cursor order and then re-sorted by description below, so the query's
        // row order does not carry through.
        ArrayList<DocumentEntity> arrayList = new ArrayList<DocumentEntity>();
        Cursor cursor = mDatabaseManager.getSavedDocuments();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DocumentEntity documentEntity = new DocumentEntity();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                documentEntity.setId(id);

                int currentrId = cursor.getInt(cursor.getColumnIndex("currentID"));
                documentEntity.setCurrentId(currentrId);

                // storedId and id are both filled from the id column, so they hold the same value
                // in every list built here.
                documentEntity.setStoredId(cursor.getInt(cursor.getColumnIndex("id")));

                String date = cursor.getString(cursor.getColumnIndex("documentDate"));
                documentEntity.setDate(date);

                String description = cursor.getString(cursor.getColumnIndex("description"));
                documentEntity.setDescription(description);

                String type = cursor.getString(cursor.getColumnIndex("type"));
                documentEntity.setType(type);

                String url = cursor.getString(cursor.getColumnIndex("url"));
                documentEntity.setUrl(url);

                String status = cursor.getString(cursor.getColumnIndex("status"));
                documentEntity.setStatus(status);

                String version = cursor.getString(cursor.getColumnIndex("version"));
                documentEntity.setVersion(version);

                String savedPath = cursor.getString(cursor.getColumnIndex("savedPathURL"));
                documentEntity.setSavedPath(savedPath);

                // Any value other than 1 maps to false, so 0 and unexpected values alike read as
                // not newly uploaded.
                int isNewlyUpload = cursor.getInt(cursor.getColumnIndex("isNewlyUpload"));
                if (isNewlyUpload == 1) {
                    documentEntity.setNewlyUpload(true);
                } else {
                    documentEntity.setNewlyUpload(false);
                }

                int isNewVersionAvailable = cursor.getInt(cursor.getColumnIndex("isNewVersionAvailable"));

                if (isNewVersionAvailable == 1) {
                    documentEntity.setNewVersionAvailable(true);
                } else {
                    documentEntity.setNewVersionAvailable(false);
                }

                String documentStatus = cursor.getString(cursor.getColumnIndex("status"));
                documentEntity.setStatus(documentStatus);

                int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                if (isFavorite == 1) {
                    documentEntity.setFavorite(true);
                } else {
                    documentEntity.setFavorite(false);
                }

                String status1 = cursor.getString(cursor.getColumnIndex("status"));
                documentEntity.setStatus(status1);

                // Copied as a raw int; DatabaseManager writes 0 or -1 from
                // updateIsNewVersionAvailable, 2 from updateSavedDocDetail, and any value given to
                // updateIsDownloadingFlag.
                int isDownloading = cursor.getInt(cursor.getColumnIndex("isDownloading"));
                documentEntity.setIsDownloading(isDownloading);

                String viewedDate = cursor.getString(cursor.getColumnIndex("viewedDate"));
                documentEntity.setViewedDate(viewedDate);

                arrayList.add(documentEntity);

            }
        }
        cursor.close();
        //sort list as per desc. name
        Collections.sort(arrayList, new Comparator<DocumentEntity>() {
            @Override
            public int compare(DocumentEntity s1, DocumentEntity s2) {
                // Collections.sort is stable, so documents whose descriptions differ only in case
                // keep their cursor order.
                return s1.getDescription().compareToIgnoreCase(s2.getDescription());
            }
        });
        return arrayList;

    }

    /**
     * Gets List of favorite documents
     *
     * @return list of documents
     */
    public ArrayList<DocumentEntity> getFavDocuments() {
        ArrayList<DocumentEntity> arrayList = new ArrayList<DocumentEntity>();
        // The query returns all rows ordered by favoriteDate descending, and the filter below
        // keeps only isFavorite 1, so the most recently favorited document comes first.
        Cursor cursor = mDatabaseManager.getFavDocuments();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int isFav = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                // A row that was unfavorited still carries its old favoriteDate, because
                // updateIsFav only writes the date when marking, but it is skipped here because
                // its flag is 0.
                if (isFav == 1) {
                    DocumentEntity documentEntity = new DocumentEntity();

                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    documentEntity.setId(id);

                    int currentrId = cursor.getInt(cursor.getColumnIndex("currentID"));
                    documentEntity.setCurrentId(currentrId);

                    documentEntity.setStoredId(cursor.getInt(cursor.getColumnIndex("id")));

                    String date = cursor.getString(cursor.getColumnIndex("documentDate"));
                    documentEntity.setDate(date);

                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    documentEntity.setDescription(description);

                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    documentEntity.setType(type);

                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    documentEntity.setUrl(url);

                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    documentEntity.setStatus(status);

                    String version = cursor.getString(cursor.getColumnIndex("version"));
                    documentEntity.setVersion(version);

                    String savedPath = cursor.getString(cursor.getColumnIndex("savedPathURL"));
                    documentEntity.setSavedPath(savedPath);

                    int isNewlyUpload = cursor.getInt(cursor.getColumnIndex("isNewlyUpload"));
                    if (isNewlyUpload == 1) {
                        documentEntity.setNewlyUpload(true);
                    } else {
                        documentEntity.setNewlyUpload(false);
                    }

                    int isNewVersionAvailable = cursor.getInt(cursor.getColumnIndex("isNewVersionAvailable"));
                    if (isNewVersionAvailable == 1) {
                        documentEntity.setNewVersionAvailable(true);
                    } else {
                        documentEntity.setNewVersionAvailable(false);
                    }

                    String documentStatus = cursor.getString(cursor.getColumnIndex("status"));
                    documentEntity.setStatus(documentStatus);

                    int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                    if (isFavorite == 1) {
                        documentEntity.setFavorite(true);
                    } else {
                        documentEntity.setFavorite(false);
                    }

                    String status1 = cursor.getString(cursor.getColumnIndex("status"));
                    documentEntity.setStatus(status1);

                    int isDownloading = cursor.getInt(cursor.getColumnIndex("isDownloading"));
                    documentEntity.setIsDownloading(isDownloading);

                    String viewedDate = cursor.getString(cursor.getColumnIndex("viewedDate"));
                    documentEntity.setViewedDate(viewedDate);

                    arrayList.add(documentEntity);
                }


            }
        }
        cursor.close();
        return arrayList;

    }

    /**
     * Get list of recently viewed documents
     *
     * @return list of recently viewed documents
     */
    public ArrayList<DocumentEntity> getRecentlyViewedDocuments() {
        ArrayList<DocumentEntity> arrayList = new ArrayList<DocumentEntity>();
        // No filtering is applied, so documents never viewed are included too, and the order
        // follows the stored viewedDate values as SQLite compares them; for strings, the format
        // callers write decides what counts as most recent.
        Cursor cursor = mDatabaseManager.getRecentlyViewedDocuments();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DocumentEntity documentEntity = new DocumentEntity();

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                documentEntity.setId(id);

                int currentrId = cursor.getInt(cursor.getColumnIndex("currentID"));
                documentEntity.setCurrentId(currentrId);

                documentEntity.setStoredId(cursor.getInt(cursor.getColumnIndex("id")));

                String date = cursor.getString(cursor.getColumnIndex("documentDate"));
                documentEntity.setDate(date);

                String description = cursor.getString(cursor.getColumnIndex("description"));
                documentEntity.setDescription(description);

                String type = cursor.getString(cursor.getColumnIndex("type"));
                documentEntity.setType(type);

                String url = cursor.getString(cursor.getColumnIndex("url"));
                documentEntity.setUrl(url);

                String status = cursor.getString(cursor.getColumnIndex("status"));
                documentEntity.setStatus(status);

                String version = cursor.getString(cursor.getColumnIndex("version"));
                documentEntity.setVersion(version);

                String savedPath = cursor.getString(cursor.getColumnIndex("savedPathURL"));
                documentEntity.setSavedPath(savedPath);

                int isNewlyUpload = cursor.getInt(cursor.getColumnIndex("isNewlyUpload"));
                if (isNewlyUpload == 1) {
                    documentEntity.setNewlyUpload(true);
                } else {
                    documentEntity.setNewlyUpload(false);
                }

                int isNewVersionAvailable = cursor.getInt(cursor.getColumnIndex("isNewVersionAvailable"));
                if (isNewVersionAvailable == 1) {
                    documentEntity.setNewVersionAvailable(true);
                } else {
                    documentEntity.setNewVersionAvailable(false);
                }

                String documentStatus = cursor.getString(cursor.getColumnIndex("status"));
                documentEntity.setStatus(documentStatus);

                int isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite"));
                if (isFavorite == 1) {
                    documentEntity.setFavorite(true);
                } else {
                    documentEntity.setFavorite(false);
                }

                String status1 = cursor.getString(cursor.getColumnIndex("status"));
                documentEntity.setStatus(status1);

                int isDownloading = cursor.getInt(cursor.getColumnIndex("isDownloading"));
                documentEntity.setIsDownloading(isDownloading);

                String viewedDate = cursor.getString(cursor.getColumnIndex("viewedDate"));
                documentEntity.setViewedDate(viewedDate);

                arrayList.add(documentEntity);

            }
        }
        cursor.close();
        return arrayList;

    }

    /**
     * Updates document's favorite details
     *
     * @param isFav  is marked as fav or not
     * @param doc_id document id
     * @return updated count
     */
    public long updateIsFavofDocument(boolean isFav, int doc_id) {
        // Marking a document stamps favoriteDate with the current time in milliseconds; unmarking
        // only sets isFavorite to 0 and leaves the old favoriteDate in place.
        return mDatabaseManager.updateIsFav(isFav, doc_id);

    }

    /**update recnetly view date
     *
     * @param date viewed date
     * @param doc_id document id
     * @return update count
     */
    public long updateRecentlyViewedDate(String date, int doc_id) {
        // The date string is stored exactly as given, and it is the value
        // getRecentlyViewedDocuments orders by.
        return mDatabaseManager.updateRecentlyViewedDate(date, doc_id);

    }

    /**
     * Deletes document from record
     * @param doc_id document id
     * @return delete count
     */
    public int deleteDocument(int doc_id) {
        // Removes only the savedDocuments row with this id; this method leaves the file at its
        // saved path as it is.
        return mDatabaseManager.deleteDocument(doc_id);

    }

    /**
     * Update Newversion available status
     * @return update count
     */
    public long updateIsNewVersionAvailableDocumentFalse() {
        // Clears isNewVersionAvailable on every saved document at once, not on a single id.
        return mDatabaseManager.updateIsNewVersionAvailableFalse();
    }

    /**
     * Update saved document's detail
     * @param documentEntity document's model
     * @param doc_id document id
     * @return undate count
     */
    public long updateSavedDocDetail(DocumentEntity documentEntity, int doc_id) {
        // Overwrites the row matched by doc_id, including its id column, with the entity's values
        // and always sets isDownloading to 2 whatever the entity holds; isFavorite and
        // favoriteDate are not written.
        return mDatabaseManager.updateSavedDocDetail(documentEntity, doc_id);
    }

    /**
     * Update isDownloading flag
     *
     * @param i_isDownloading flag
     * @param doc_id document id
     * @return update count
     */
    public long updateIsDownloadingFlag(int i_isDownloading, int doc_id) {
        // The flag is written as given with no range check, so callers choose the value, for
        // example 0, -1 or 2 as DatabaseManager uses elsewhere.
        return mDatabaseManager.updateIsDownloadingFlag(i_isDownloading, doc_id);
    }
}
