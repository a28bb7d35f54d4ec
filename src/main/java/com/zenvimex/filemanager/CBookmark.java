/*
 * Represents one folder bookmark, keyed by an integer hash, with a path and a description. It can
 * save itself to or delete itself from the bookmarks table, and convert itself to and from JSON
 * for backup. Each database method opens its own CDatabase and closes it before returning.
 */
package com.zenvimex.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class CBookmark
{
	private final Context mCntxt;
	private String mPath;
	private String mDescr;
	/**
	 * The key used to find, update and delete this bookmark's row. It comes from the caller or
	 * from the JSON "hash" string and is never computed here.
	 */
	private int mHash;
	
	public CBookmark(Context context, int hash, String path, String descr)
	{
		mCntxt = context;
		mPath = path;
		mDescr = descr;
		mHash = hash;
	}

	/**
	 * Any missing key or non-numeric hash falls back to empty strings and hash 0. isValid then
	 * reports false, because the description is empty.
	 */
	public CBookmark(Context context, JSONObject json)
	{
		mCntxt = context;
		try
		{
			mPath = json.getString("path");
			mDescr = json.getString("description");
			mHash = Integer.valueOf(json.getString("hash"));
		}
		catch(Exception e)
		{
			mPath = "";
			mDescr = "";
			mHash = 0;
		}
	}
	
	/**
	 * The query selects the constant 'X' for matching rows, so this returns true only if at least
	 * one row has this hash.
	 */
	private boolean bookmarkExistsInDb(int hash)
	{
		boolean bookmarkExists = false;
		
		CDatabase db = new CDatabase(mCntxt);
		db.open();
		SQLiteDatabase database = db.getDatabase();
		
		Cursor cur = database.rawQuery("select 'X' from " + CDatabase.TBL_BOOKMARKS + " where " + CDatabase.FLD_HASH + " = " + hash, null);
		if( cur != null )
		{
			if( cur.moveToFirst() )
				bookmarkExists = "X".equalsIgnoreCase(cur.getString(0)); 
			cur.close();
		}

		db.close();			
		
		return bookmarkExists;
	}

	public void deleteBookmark()
	{
		CDatabase db = new CDatabase(mCntxt);
		db.open();
		SQLiteDatabase database = db.getDatabase();

		database.delete(CDatabase.TBL_BOOKMARKS, CDatabase.FLD_HASH + " = " + mHash, null);
		
		db.close();

	}
	
	public JSONObject getBookmarkJSON()
	{
		JSONObject jsonBookmark = new JSONObject();
		try
		{
			jsonBookmark.put("hash", mHash);
			jsonBookmark.put("path", mPath);
			jsonBookmark.put("description", mDescr);
		}
		catch(JSONException e)
		{
			jsonBookmark = null;
		}
		
		return jsonBookmark;
	}
	
	public String getDescr()
	{
		return mDescr;
	}
	
	public String getPath()
	{
		return mPath;
	}
	
	/**
	 * Valid means a non-empty description and a path that exists and is a directory; a path to a
	 * regular file fails.
	 */
	public boolean isValid()
	{
		boolean valid = true;
		
		if( mDescr.length() == 0 )
			valid = false;
		
		CFile bookmark = new CFile(mPath);
		if( !bookmark.exists() || !bookmark.isDirectory() )
			valid = false;
		
		return valid;
	}

	
	/**
	 * Saves by hash: the row is updated when one with this hash exists, otherwise a new row is
	 * inserted. Saving twice therefore keeps a single row, which the primary key on hash also
	 * requires.
	 */
	public void saveBookmark()
	{
		CDatabase db = new CDatabase(mCntxt);
		db.open();
		SQLiteDatabase database = db.getDatabase();

		ContentValues initialValues = new ContentValues();
		initialValues.put(CDatabase.FLD_PATH, mPath);
		initialValues.put(CDatabase.FLD_DESCR, mDescr);
		initialValues.put(CDatabase.FLD_HASH, mHash);
		
		if( bookmarkExistsInDb(mHash) )
			database.update(CDatabase.TBL_BOOKMARKS, initialValues, CDatabase.FLD_HASH + " = " + mHash, null);
		else
			database.insert(CDatabase.TBL_BOOKMARKS, null, initialValues);			
		

		db.close();		
	}
}
