package com.tortator.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tortator.database.TortatorDatabaseHelper;
import com.tortator.model.CategoryEntity;
import com.tortator.model.DocumentEntity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Class handles databse queries and updates
 */
public class DatabaseManager {
    /**
     * Both fields are static, so every DatabaseManager shares one helper and one open writable
     * database for the life of the process.
     */
    private static TortatorDatabaseHelper mDbHelper;
    private static SQLiteDatabase mSQLiteDatabase;

    //Singleton class instance
    private static DatabaseManager mDatabaseManager = null;

    /**
     * private constrcutor. as it is singleton class
     */
    private DatabaseManager(Context context) {
        // Only the first context passed to getInstance builds the helper; later calls reuse it and
        // ignore their own context.
        mDbHelper = new TortatorDatabaseHelper(context);
        // The database is opened once here and never closed by this class, so every query below
        // runs on this single handle.
        mSQLiteDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * Get singleton instance of database manager
     *
     * @param context activity context on which database lies
     * @return DatabaseManager singleton instance
     */
    public static DatabaseManager getInstance(Context context) {
        // This check is not synchronized, so two threads calling it for the first time at once
        // could each build an instance.
        if (mDatabaseManager == null) {
            mDatabaseManager = new DatabaseManager(context);
        }
        return mDatabaseManager;
    }

    /**
     * It updates category based on user's selection
     *
     * @param isBothEnabled Is BOTH option selected
     * @return long row count
     */
    public long updateCategoryIsActive(boolean isBothEnabled) {
        ContentValues contentValues = new ContentValues();
        long affectedRowCount = 0;
        contentValues.put("isActive", 1);
        if (isBothEnabled) {
            // A null where clause updates every row of the menu table.
            affectedRowCount = mSQLiteDatabase.update("menu", contentValues, null, null);
        } else {
            //Set Technical Support to Active
            affectedRowCount = mSQLiteDatabase.update("menu", contentValues, "name = ? ", new String[]{"Technical Support"});
            // This reuses the same ContentValues, so it must come after the Technical Support
            // update; moving it earlier would write 0 to both rows.
            contentValues.put("isActive", 0);

            //Set Sales category to Inactive
            affectedRowCount = mSQLiteDatabase.update("menu", contentValues, "name = ? ", new String[]{"Sales & Marketing"});
        }

        return affectedRowCount;
    }

    /**
     * Inserts sales categories in DB
     *
     * @param salesRecords list of sales categories records
     * @return long inserted row id
     */
    public long insertSalesRecords(ArrayList<CategoryEntity> salesRecords) {
        long rowID = 0;
        for (CategoryEntity salesCategory : salesRecords) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", salesCategory.getId());
            contentValues.put("name", salesCategory.getDescription());
            contentValues.put("displayOrder", salesCategory.getDisplayOrder());
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a duplicate id
            // here is not reported except through that value.
            rowID = mSQLiteDatabase.insert("sales", null, contentValues);
        }
        return rowID;
    }

    /**
     * Inserts technical suppport categories in DB
     *
     * @param techRecords technical categories
     * @return long inserted row id
     */
    public long insertTechSupportRecords(ArrayList<CategoryEntity> techRecords) {
        long rowID = 0;
        for (CategoryEntity techCategory : techRecords) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", techCategory.getId());
            contentValues.put("name", techCategory.getDescription());
            contentValues.put("displayOrder", techCategory.getDisplayOrder());
            rowID = mSQLiteDatabase.insert("techSupport", null, contentValues);
        }
        return rowID;
    }

    /**
     * Gets categories based on user selection
     *
     * @return cursor
     */
    public Cursor getUserMenuItems() {
        // The caller owns the returned cursor and must close it.
        String selectQuery = "Select * from menu where isActive = 1";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Get sales records
     *
     * @return cursor
     */
    public Cursor getSalesCategory() {
        String selectQuery = "Select * from sales";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Get Tech category
     *
     * @return cursor
     */
    public Cursor getTechSupportCategory() {
        String selectQuery = "Select * from techSupport";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Delete all records from sales table
     *
     * @return delete count
     */
    public int deleteSalesRecords() {
        // A null where clause deletes every row; the return is the number of rows removed.
        return mSQLiteDatabase.delete("sales", null, null);
    }

    /**
     * Delete all records from techSupport table
     *
     * @return delete count
     */
    public int deleteTechRecords() {
        return mSQLiteDatabase.delete("techSupport", null, null);
    }

    /**
     * Inserts downloaded document's data in DB
     *
     * @param documentEntity save document model
     * @return long row inserted id
     */
    public long insertSavedDocumentDetail(DocumentEntity documentEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", documentEntity.getId());
        contentValues.put("description", documentEntity.getDescription());
        contentValues.put("url", documentEntity.getUrl());
        contentValues.put("version", documentEntity.getVersion());
        contentValues.put("savedPathURL", documentEntity.getSavedPath());
        contentValues.put("viewedDate", documentEntity.getViewedDate());
        contentValues.put("documentDate", documentEntity.getDate());
        // A boolean stored through ContentValues is written to SQLite as 1 or 0. The readers in
        // DocumentsDownloadManager test for == 1.
        contentValues.put("isNewlyUpload", documentEntity.isNewlyUpload());
        contentValues.put("status", documentEntity.getStatus());
        contentValues.put("type", documentEntity.getType());
        contentValues.put("currentID", documentEntity.getCurrentId());
        contentValues.put("downloadedDate", documentEntity.getDownloadedDate());
        // This returns -1 if the insert fails, for example when a row with the same id already
        // exists under a unique constraint.
        long inserted_id = mSQLiteDatabase.insert("savedDocuments", null, contentValues);
        Log.v("Database manager insertSavedDocumentDeta", "" + inserted_id);
        return inserted_id;
    }

    /**
     * Gets downloaded document's detail
     *
     * @param document_id document's id
     * @return cursor
     */
    public Cursor getSavedDocumentDetail(int document_id) {
        // The id is an int concatenated into the SQL, so only digits can reach the query text.
        String selectQuery = "Select * from savedDocuments where id = " + document_id;
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Gets saved documents
     *
     * @return cursor cursor
     */
    public Cursor getSavedDocuments() {
        String selectQuery = "Select * from savedDocuments";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Gets fav documents
     *
     * @return cursor
     */
    public Cursor getFavDocuments() {
        // All saved documents are returned, not just favourites. The caller filters on isFavorite
        // == 1, and this ordering puts the most recently favourited first.
        String selectQuery = "Select * from savedDocuments order by favoriteDate DESC";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Gets recently viewed documents
     *
     * @return cursor cursor
     */
    public Cursor getRecentlyViewedDocuments() {
        // viewedDate is compared as stored. If it is stored as text, the order is lexical, so the
        // newest-first order holds only when the date format sorts that way.
        String selectQuery = "Select * from savedDocuments order by viewedDate DESC";
        Cursor cursor = mSQLiteDatabase.rawQuery(selectQuery, null);
        return cursor;
    }

    /**
     * Updates document's favorite details
     *
     * @param isFav  is document mark as fav or removed from fav
     * @param doc_id document id
     * @return row count
     */
    public long updateIsFav(boolean isFav, int doc_id) {
        Calendar calendar = Calendar.getInstance();

        ContentValues contentValues = new ContentValues();
        long count = 0;
        if (isFav) {
            contentValues.put("isFavorite", 1);
            // The timestamp is milliseconds since the epoch. getFavDocuments sorts on it, so a
            // document favourited again moves to the top.
            contentValues.put("favoriteDate", calendar.getTimeInMillis());
            count = mSQLiteDatabase.update("savedDocuments", contentValues, "id = ?", new String[]{doc_id + ""});
        } else {
            // favoriteDate is left unchanged when a favourite is removed. This does not affect
            // getFavDocuments, because that method filters on isFavorite.
            contentValues.put("isFavorite", 0);
            count = mSQLiteDatabase.update("savedDocuments", contentValues, "id = ?", new String[]{doc_id + ""});
        }

        return count;
    }

    /**
     * Update recently viewed date
     *
     * @param date   viewed date
     * @param doc_id document id
     * @return row count
     */
    public long updateRecentlyViewedDate(String date, int doc_id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("viewedDate", date);
        long count = mSQLiteDatabase.update("savedDocuments", contentValues, "id = ?", new String[]{doc_id + ""});
        Log.v("dbmanager updateRecentlyViewedDate", "" + count);
        return count;
    }

    /**
     * Deletes document from record
     *
     * @param doc_id document id
     * @return delete count
     */
    public int deleteDocument(int doc_id) {
        return mSQLiteDatabase.delete("savedDocuments", "id = ?", new String[]{doc_id + ""});

    }

    /**
     * UPDATES isNewVersionAvailable key
     *
     * @param isAvailable that is newVersionAvailable or not
     * @param doc_id      document id
     * @param currentId   current id of document
     * @return row count
     */
    public long updateIsNewVersionAvailable(boolean isAvailable, int doc_id, int currentId) {
        ContentValues contentValues = new ContentValues();
        // currentID is written in both branches because the put happens before the branch.
        contentValues.put("currentID", currentId);

        long count = 0;
        if (isAvailable) {
            contentValues.put("isNewVersionAvailable", 1);
            // When a new version is available, isDownloading is reset to 0; otherwise it is set to
            // -1. updateSavedDocDetail sets it to 2 and updateIsDownloadingFlag accepts any value,
            // so changing one of these values changes what every reader of the column sees.
            contentValues.put("isDownloading", 0);
            count = mSQLiteDatabase.update("savedDocuments", contentValues, "id = ?", new String[]{doc_id + ""});
        } else {
            contentValues.put("isNewVersionAvailable", 0);
            contentValues.put("isDownloading", -1);
            count = mSQLiteDatabase.update("savedDocuments", contentValues, "id = ?", new String[]{doc_id + ""});

        }
        Log.v("dbmanager updateIsNewVersionAvailable", "" + isAvailable);
        return count;
    }

    /**
     * Set is_newVersionAvailable flag to false
     *
     * @return row count
     */
    public long updateIsNewVersionAvailableFalse() {
        ContentValues contentValues = new ContentValues();

        long count = 0;
        contentValues.put("isNewVersionAvailable", 0);
        // A null where clause clears the flag on every saved document.
        count = mSQLiteDatabase.update("savedDocuments", contentValues, null, null);

        return count;
    }

    /**
     * Update saved document details
     *
     * @param documentEntity document model
     * @param doc_id         document id
     * @return row count
     */
    public long updateSavedDocDetail(DocumentEntity documentEntity, int doc_id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", documentEntity.getId());
        contentValues.put("description", documentEntity.getDescription());
        contentValues.put("url", documentEntity.getUrl());
        contentValues.put("version", documentEntity.getVersion());
        contentValues.put("savedPathURL", documentEntity.getSavedPath());
        contentValues.put("viewedDate", documentEntity.getViewedDate());
        contentValues.put("documentDate", documentEntity.getDate());
        contentValues.put("isNewlyUpload", documentEntity.isNewlyUpload());
        contentValues.put("isNewVersionAvailable", documentEntity.isNewVersionAvailable());
        contentValues.put("isDownloading", 2);
        contentValues.put("status", documentEntity.getStatus());
        contentValues.put("type", documentEntity.getType());
        contentValues.put("currentID", documentEntity.getCurrentId());
        contentValues.put("downloadedDate", documentEntity.getDownloadedDate());

        long count = mSQLiteDatabase.update("savedDocuments", contentValues, "id = ?", new String[]{doc_id + ""});
        return count;
    }

    /**
     * Update isDownloading flag
     *
     * @param i_isDownloading flag
     * @param doc_id          document id
     * @return row count
     */
    public long updateIsDownloadingFlag(int i_isDownloading, int doc_id) {
        ContentValues contentValues = new ContentValues();

        long count = 0;
        contentValues.put("isDownloading", i_isDownloading);
        count = mSQLiteDatabase.update("savedDocuments", contentValues, "id = ?", new String[]{doc_id + ""});

        Log.v("dbmanager updateIsDownloadingFlag", "" + count);
        return count;
    }
}
