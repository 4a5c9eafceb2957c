/*
 * Reads the sales and tech-support category tables from DatabaseManager into CategoryEntity lists,
 * and replaces both tables from a map of grouped categories. One shared instance, from
 * getInstance, wraps the DatabaseManager instance for the given context.
 */
package com.tortator.manager;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.tortator.model.CategoryEntity;
import com.tortator.utils.MyLinkedMap;

import java.util.ArrayList;

public class CategoryDatabaseManager {
    private DatabaseManager mDatabaseManager;
    /**
     * Created on the first getInstance call; contexts passed to later calls are ignored.
     */
    private static CategoryDatabaseManager mCategoryDatabaseManager;

    /**
     * Public, so direct construction gives a separate instance beside the shared one.
     */
    public CategoryDatabaseManager(Context context) {
        mDatabaseManager = DatabaseManager.getInstance(context);
    }

    public static CategoryDatabaseManager getInstance(Context context) {
        if (mCategoryDatabaseManager == null)
            mCategoryDatabaseManager = new CategoryDatabaseManager(context);
        return mCategoryDatabaseManager;
    }

    public ArrayList<CategoryEntity> getSalesCategory() {
        ArrayList<CategoryEntity> categoryEntities = new ArrayList<CategoryEntity>();
        // The cursor must have the columns id, name and displayOrder; name is stored as the
        // description.
        Cursor cursor = mDatabaseManager.getSalesCategory();
        Log.v("getSalesCategory", "" + cursor.getCount());
        while (cursor.moveToNext()) {
            CategoryEntity categoryEntity = new CategoryEntity();
            categoryEntity.setId(cursor.getInt(cursor.getColumnIndex("id")));
            categoryEntity.setDescription(cursor.getString(cursor.getColumnIndex("name")));
            categoryEntity.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("displayOrder")));
            categoryEntities.add(categoryEntity);
        }
        // Closed once every row has been copied into entities.
        cursor.close();
        return categoryEntities;
    }

    public ArrayList<CategoryEntity> getTechSupportCategory() {
        ArrayList<CategoryEntity> categoryEntities = new ArrayList<CategoryEntity>();
        Cursor cursor = mDatabaseManager.getTechSupportCategory();
        Log.v("getTechSupportCategory", "" + cursor.getCount());
        while (cursor.moveToNext()) {
            CategoryEntity categoryEntity = new CategoryEntity();
            categoryEntity.setId(cursor.getInt(cursor.getColumnIndex("id")));
            categoryEntity.setDescription(cursor.getString(cursor.getColumnIndex("name")));
            categoryEntity.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("displayOrder")));
            categoryEntities.add(categoryEntity);
        }
        cursor.close();
        return categoryEntities;
    }

    /**
     * Both tables are cleared first, so an empty map leaves them empty. Keys are matched by
     * case-sensitive substring: "Tech Support" goes to the tech table, a key holding both words
     * goes to both, and a key holding neither is dropped.
     */
    public long insertCategorgyValues(MyLinkedMap<String, ArrayList<CategoryEntity>> mCategoryMap) {
        Log.v("users database manager", "insertCategorgyValues");
        mDatabaseManager.deleteSalesRecords();
        mDatabaseManager.deleteTechRecords();

        for (int i = 0; i < mCategoryMap.size(); i++) {
            Log.v("insertCategorgyValues", mCategoryMap.getKey(i));
            if (mCategoryMap.getKey(i).contains("Sales")) {
                ArrayList<CategoryEntity> mSaleValues = mCategoryMap.get(mCategoryMap.getKey(i));
                mDatabaseManager.insertSalesRecords(mSaleValues);
            }

            if (mCategoryMap.getKey(i).contains("Tech")) {
                ArrayList<CategoryEntity> mTechValues = mCategoryMap.get(mCategoryMap.getKey(i));
                mDatabaseManager.insertTechSupportRecords(mTechValues);
            }
        }
        // Returns 0 whatever was inserted.
        return 0L;
    }

    public void deletePreviousStoredCategories() {

    }
}
