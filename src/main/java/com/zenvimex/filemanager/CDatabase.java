/*
 * Wraps the "FileManager" SQLite database, which holds one bookmarks table keyed by an integer
 * hash. Callers must call open before getDatabase, which returns null until then, and must call
 * close when done. Each open builds a new helper.
 */
package com.zenvimex.filemanager;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CDatabase
{
	public static final String TBL_BOOKMARKS = "bookmarks";

	public static final String FLD_HASH = "hash";
	public static final String FLD_PATH = "path";
	public static final String FLD_DESCR = "descr";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mContext;

	/**
	 * Raising this number makes onUpgrade run on the next open, and that drops every stored
	 * bookmark.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "FileManager";
	/**
	 * The primary key on hash allows at most one row per hash, and path and description may not be
	 * null.
	 */
	private static final String TABLE_DEFINE_BOOKMARKS = "create table " + TBL_BOOKMARKS + " (" + FLD_HASH + " integer not null, " + FLD_PATH + " text not null, " + FLD_DESCR + " text not null, PRIMARY KEY (" + FLD_HASH + ")"
			+ ");";

	private static final String TAG = "FileManagerDB";

	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(TABLE_DEFINE_BOOKMARKS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			// There is no migration step: the table is dropped and onCreate recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS " + TBL_BOOKMARKS);
			onCreate(db);
		}
	}

	public CDatabase(Context ctx)
	{
		mContext = ctx;
	}

	public void close()
	{
		mDbHelper.close();
	}
	
	public SQLiteDatabase getDatabase()
	{
		return mDb;
	}
	
	/**
	 * Returns this, so callers can chain open with getDatabase. getWritableDatabase runs onCreate
	 * when the database does not exist yet.
	 */
	public CDatabase open() throws SQLException
	{
		mDbHelper = new DatabaseHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
}
