/*
 * Wraps DatabaseManager for user data: it forwards the category active-flag update and turns the
 * user menu cursor into MenuEntity objects.
 */
package com.tortator.manager;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.tortator.model.MenuEntity;

import java.util.ArrayList;

public class UsersDatabaseManager {
	
	private DatabaseManager mDatabaseManager;
	private static UsersDatabaseManager mUsersDatabaseManager;
	
	public static UsersDatabaseManager getInstance(Context context) {
		if (mUsersDatabaseManager == null) {
			mUsersDatabaseManager = new UsersDatabaseManager(context);
		}
		return mUsersDatabaseManager;
		
	}
	
	public UsersDatabaseManager(Context context) {
		mDatabaseManager = DatabaseManager.getInstance(context);
		
	}
	
	public long updateIsActive(boolean b) {
		
		// Returns the long from updateCategoryIsActive unchanged.
		return mDatabaseManager.updateCategoryIsActive(b);
		
	}

	public ArrayList<MenuEntity> getUserMenuItems(){
		ArrayList<MenuEntity> entities = new ArrayList<>();
		Cursor cursor = mDatabaseManager.getUserMenuItems();
		Log.v("getUserMenuItems", ""+cursor.getCount());
		// moveToNext starts before the first row, so every row is read and an empty cursor yields
		// an empty list; the cursor is closed afterwards.
		while (cursor.moveToNext()){
			MenuEntity entity =new MenuEntity();
			entity.setId(cursor.getInt(cursor.getColumnIndex("row_id")));
			entity.setName(cursor.getString(cursor.getColumnIndex("name")));
			entity.setImageIconFileName(cursor.getString(cursor.getColumnIndex("imageIconFileName")));
			entities.add(entity);
		}
		cursor.close();
		return entities;
	}
}
