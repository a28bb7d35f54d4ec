/*
 * Holds the bookmarks read from the database, sorted by description regardless of case, and backs
 * them up to or restores them from a JSON file on external storage. The constructor and Refresh
 * both fill the list. deleteAll and loadFromFile change only the database, so Refresh is needed
 * afterwards for the list to reflect them.
 */
package com.zenvimex.filemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CBookmarkList
{
	private final Context mContext;
	/**
	 * This is a snapshot of the table, and getBookmarkList hands out this same list object.
	 */
	private final ArrayList<CBookmark> mArrBookmarkList;
	
	public CBookmarkList(Context context)
	{
		mContext = context;
		mArrBookmarkList = new ArrayList<CBookmark>();

		getBookmarksFromDB();
	}

	/**
	 * Deletes each listed bookmark's row by hash; the in-memory list keeps its entries until
	 * Refresh.
	 */
	public void deleteAll()
	{
		for( CBookmark bookmark : mArrBookmarkList )
			bookmark.deleteBookmark();
	}
	
	public ArrayList<CBookmark> getBookmarkList()
	{
		return mArrBookmarkList;
	}
	
	private void getBookmarksFromDB()
	{
		CDatabase db = new CDatabase(mContext);
		db.open();
		SQLiteDatabase database = db.getDatabase();
		
		mArrBookmarkList.clear();
		// UPPER in the ORDER BY makes the sort ignore case, so "apps" comes before "Books".
		Cursor cur = database.rawQuery("select " + CDatabase.FLD_HASH + ", " + CDatabase.FLD_PATH + ", " + CDatabase.FLD_DESCR + " from " + CDatabase.TBL_BOOKMARKS + " order by UPPER(" + CDatabase.FLD_DESCR + ") asc", null);

		int colHash = cur.getColumnIndex(CDatabase.FLD_HASH);
		int colPath = cur.getColumnIndex(CDatabase.FLD_PATH);
		int colDescr = cur.getColumnIndex(CDatabase.FLD_DESCR);
		// Visits every row by position. An empty table leaves the list empty.
		for( int i = 0; i < cur.getCount(); i++ )
		{
			cur.moveToPosition(i);
			int valHash = cur.getInt(colHash);
			String valPath = cur.getString(colPath);
			String valDescr = cur.getString(colDescr);
			CBookmark bookmark = new CBookmark(mContext, valHash, valPath, valDescr);
			mArrBookmarkList.add(bookmark);
		}

		cur.close();
		db.close();
	}


	/**
	 * Reads the whole backup file through a read-only memory map and decodes it with the platform
	 * default charset. If the file is missing, the FileNotFoundException is thrown before any
	 * bookmark is deleted.
	 */
	public void loadFromFile() throws JSONException, FileNotFoundException, IOException
	{
		File backupFile = new File(CConstants.BOOKMARK_BACKUP_FILE);
		String jsonString;
		try (FileInputStream stream = new FileInputStream(backupFile)) {
			FileChannel fc = stream.getChannel(); 
			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size()); 
			jsonString = Charset.defaultCharset().decode(bb).toString();
		}
		
		JSONArray jsonarrBookmarks = new JSONArray(jsonString);
		// An element that is not an object throws here, before anything is deleted.
		for( int i = 0; i < jsonarrBookmarks.length(); i++ )
			jsonarrBookmarks.getJSONObject(i);
		
		// delete all current bookmarks (even not visible ones)
		for( CBookmark bkmrk : mArrBookmarkList )
			bkmrk.deleteBookmark();
				
		// Each entry is saved by hash, so a later entry with the same hash overwrites an earlier
		// one. An entry with missing fields is stored with hash 0 and empty strings.
		for( int i = 0; i < jsonarrBookmarks.length(); i++ )
		{
			JSONObject jsonBookmark = jsonarrBookmarks.getJSONObject(i);
			CBookmark bookmark = new CBookmark(mContext, jsonBookmark);
			bookmark.saveBookmark();
		}
	}
	
	public void Refresh()
	{
		getBookmarksFromDB();
	}
	
	public void writeToFile() throws IOException
	{
		JSONArray jsonarrBookmarks = new JSONArray();

		for( CBookmark bm : mArrBookmarkList )
		{
			JSONObject jsonBookmark = bm.getBookmarkJSON();
			jsonarrBookmarks.put(jsonBookmark);
		}

		// An empty list writes nothing, so an existing backup file is left unchanged.
		if( jsonarrBookmarks.length() > 0 )
		{
			// FileWriter without append replaces any previous contents of the backup file.
			try (FileWriter file = new FileWriter(CConstants.BOOKMARK_BACKUP_FILE)) {
				file.write(jsonarrBookmarks.toString());
				file.flush();
			}
		}	
	}
	
	
}
