/*
 * Defines the local SQLite schema: a menu table seeded with eight fixed rows, sales and
 * techSupport tables that share one column layout, and a wide savedDocuments table. The public
 * string constants are the table and column names, so other code can build queries with the same
 * names the CREATE statements use. SQLiteOpenHelper calls onCreate when no database file exists
 * yet, and calls onUpgrade when the stored version is lower than DATABASE_VERSION. Here onUpgrade
 * rebuilds only the menu table and its seed rows, and leaves the other three tables and their rows
 * as they are.
 */
package com.tortator.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TortatorDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on devices that already have the
	 * file the next time it is opened; devices with no file run onCreate instead.
	 */
	private static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "tortator.db";
	
	//Menu Table
 	public static final String TABLE_MENU = "menu";
 	/**
 	 * Every one of the four tables uses this as its auto-increment primary key, so it stays
 	 * separate from the id column below.
 	 */
 	public static final String COLUMN_ROW_ID = "row_id";
 	public static final String COLUMN_NAME = "name";
	/**
	 * Stored as INTEGER. The seed rows use 1, except for the Sales & Marketing and Technical
	 * Support rows, which use 0.
	 */
	public static final String COLUMN_IS_ACTIVE = "isActive";
	public static final String COLUMN_IMAGE_ICON_FILE_NAME = "imageIconFileName";
 	
	//Sales Table
	public static final String TABLE_SALES = "sales";
	/**
	 * A second numeric id, separate from row_id, found in the sales, techSupport and
	 * savedDocuments tables.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_DISPLAY_ORDER = "displayOrder";

	//Technical Support Table
	public static final String TABLE_TECH_SUPPORT = "techSupport";
		
	//SavedDocuments Table
	public static final String TABLE_SAVED_DOCUMENTS = "savedDocuments";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_SAVED_PATH_URL = "savedPathURL";
	/**
	 * The constant's name and its stored column name are spelled differently, so queries must go
	 * through the constant and not a typed literal.
	 */
	public static final String COLUMN_IS_FAVOURITE = "isFavorite";
	public static final String COLUMN_VIEWED_DATE = "viewedDate";
	public static final String COLUMN_DOCUMENT_DATE = "documentDate";
	public static final String COLUMN_IS_NEWLY_UPLOAD = "isNewlyUpload";
	/**
	 * The column name in the table is "isNewVersionAvailable", not the constant's name.
	 */
	public static final String COLUMN_IS_NEWLY_VERSION_AVAILABLE = "isNewVersionAvailable";
	public static final String COLUMN_IS_DOWNLOADING = "isDownloading";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CURRENT_ID = "currentID";
    public static final String COLUMN_DOWNLOAD_DATE = "downloadedDate";
    public static final String COLUMN_FAVORITE_DATE = "favoriteDate";
  	
	private Context mContext;			

	public TortatorDatabaseHelper(Context context)			
	{
		// A null cursor factory means default cursors. The file itself is opened or created later,
		// on the first getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext 	= 	context;
	}
	
	/**
	 * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, none of these
	 * tables are kept and the next open tries again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Create Menu Table Here
		db.execSQL("CREATE TABLE "+TABLE_MENU+" ( "+COLUMN_ROW_ID+" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "+COLUMN_NAME +"  TEXT , "+COLUMN_IS_ACTIVE+" INTEGER , "+COLUMN_IMAGE_ICON_FILE_NAME+" TEXT )");		
		// The VALUES lists are positional, with row_id given explicitly as 1 to 8. The column
		// order in the CREATE above must therefore stay row_id, name, isActive, imageIconFileName.
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(1,'Recently Uploaded Files',1,'RecentlyUploadedFilesNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(2,'Products',1,'ProductsNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(3,'Sales & Marketing',0,'SalesNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(4,'Technical Support',0,'TechnicalNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(5,'Online Training',1,'OnlineTrainingNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(6,'Videos',1,'VideosNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(7,'Saved Documents',1,'SavedDocumentsNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(8,'Search Documents',1,'SearchDocumentNormal');)");
				
		//Create Sales Table Here
		db.execSQL("CREATE TABLE "+TABLE_SALES+" (" + COLUMN_ROW_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
				COLUMN_ID +" INTEGER , " +
				COLUMN_NAME + " TEXT , " +				
				COLUMN_DISPLAY_ORDER +" INTEGER)");

		//Create Technical Support Table Here
		db.execSQL("CREATE TABLE "+TABLE_TECH_SUPPORT+" (" + COLUMN_ROW_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
				COLUMN_ID +" INTEGER , " +
				COLUMN_NAME + " TEXT , " +
				COLUMN_DISPLAY_ORDER +" INTEGER)");

		//Create SavedDocuments Table Here
		db.execSQL("CREATE TABLE "+TABLE_SAVED_DOCUMENTS+" ("
				+ COLUMN_ROW_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
				COLUMN_ID +" INTEGER , " +
				COLUMN_DESCRIPTION +" TEXT , " +
				COLUMN_URL +" TEXT , " +
				COLUMN_VERSION +" TEXT , " +
				COLUMN_SAVED_PATH_URL +" TEXT , " +
				COLUMN_IS_FAVOURITE + " INTEGER , " +
				COLUMN_VIEWED_DATE + " TEXT , " +
				COLUMN_DOCUMENT_DATE + " TEXT , " +
				COLUMN_IS_NEWLY_UPLOAD + " INTEGER , " +
				COLUMN_IS_NEWLY_VERSION_AVAILABLE +" INTEGER ," +
				COLUMN_IS_DOWNLOADING +" INTEGER ," +
				COLUMN_STATUS +" TEXT , " +
				COLUMN_TYPE +" TEXT , " +
                COLUMN_CURRENT_ID +" INTEGER , " +
                COLUMN_DOWNLOAD_DATE + " TEXT , " +
                COLUMN_FAVORITE_DATE + " TEXT )");

	}

	/**
	 * Both version arguments are ignored, so every upgrade path, for example 1 to 2, drops and
	 * reseeds the menu table. Any runtime change to menu rows is lost, while sales, techSupport
	 * and savedDocuments keep their schema and data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)	{

	Log.v("onUpgrade", "onUpgrade");


		//Drop and create Menu Table here
		db.execSQL("DROP TABLE "+TABLE_MENU);
		
		// This schema and seed list repeat the ones in onCreate. Any change to menu must be made
		// in both places, or fresh installs and upgraded installs will differ.
		db.execSQL("CREATE TABLE "+ TABLE_MENU +" ( "+ COLUMN_ROW_ID +" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "+ COLUMN_NAME +"  TEXT , "+ COLUMN_IS_ACTIVE+" INTEGER , "+ COLUMN_IMAGE_ICON_FILE_NAME+" TEXT )");		
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(1,'Recently Uploaded Files',1,'RecentlyUploadedFilesNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(2,'Products',1,'ProductsNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(3,'Sales & Marketing',0,'SalesNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(4,'Technical Support',0,'TechnicalNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(5,'Online Training',1,'OnlineTrainingNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(6,'Videos',1,'VideosNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(7,'Saved Documents',1,'SavedDocumentsNormal')");
		db.execSQL("INSERT INTO "+ TABLE_MENU +" VALUES(8,'Search Documents',1,'SearchDocumentNormal');)");
	}
}
