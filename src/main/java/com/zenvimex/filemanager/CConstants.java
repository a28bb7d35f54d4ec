/*
 * Holds app-wide constants: option codes, request codes, intent extra keys and actions, sort and
 * view codes, and paths on external storage. AProperties reads CURRENT_FILE and USE_ROOT from the
 * intent extras, and CBookmarkList uses BOOKMARK_BACKUP_FILE for its backup.
 */
package com.zenvimex.filemanager;

import android.os.Environment;

public class CConstants
{
	public static String LOGTAG = "INKAFILEMANAGER";
	public static String PACKAGENAME = "com.zenvimex.filemanager";
	
	
	public static final int STARTUP_LAST = 1;
	public static final int STARTUP_HOME = 2;
	public static final int STARTUP_ROOT = 3;
	
	public static final int BACK_HISTORY = 1;
	public static final int BACK_FOLDER_UP = 2;
	public static final int BACK_EXIT = 3;
	
	public static final int COLUMNS_LANDSCAPE_DEFAULT = 3;
	public static final int COLUMNS_PORTRAIT_DEFAULT = 2;
	
	/**
	 * Six hex digits with no leading '#'.
	 */
	public static final String DEFAULT_FOLDER_COLOR = "0099CC";
	
	public static final int STATE_BROWSE = 0;
	public static final int STATE_PICK_FILE = 1;

	public static final int GET_BOOKMARK = 1;
	public static final int GET_SEARCH = 2;
	public static final int GET_PROPERTIES = 3;
	public static final int GET_PREFERENCES = 4;
	
	/**
	 * These are the intent extra keys. EXTRA_PATH's value is the string "BOOKMARK_PATH", not its
	 * own name.
	 */
	public static final String EXTRA_PATH = "BOOKMARK_PATH";
	public static final String SEARCHPATH = "SEARCH_PATH";
	public static final String CURRENT_FILE = "CURRENT_FILE";
	public static final String USE_ROOT = "USE_ROOT";
	
	public static final String ACTION_OI_PICK_FILE = "org.openintents.action.PICK_FILE";
	public static final String ACTION_GETCONTENT = "android.intent.action.GET_CONTENT";
	public static final String ACTION_PICK = "android.intent.action.PICK";

	/**
	 * The combined sort codes run from 1 to 8, the type codes from 11 to 14 and the mode codes 21
	 * and 22. Because these ranges do not overlap, a value alone shows which group it belongs to.
	 */
	public static final int SORT_NAME_ASC = 1;
	public static final int SORT_TYPE_ASC = 2;
	public static final int SORT_SIZE_ASC = 3;
	public static final int SORT_DATE_ASC = 4;
	public static final int SORT_NAME_DESC = 5;
	public static final int SORT_TYPE_DESC = 6;
	public static final int SORT_SIZE_DESC = 7;
	public static final int SORT_DATE_DESC = 8;
	
	public static final int SORTTYPE_NAME = 11;
	public static final int SORTTYPE_TYPE = 12;
	public static final int SORTTYPE_SIZE = 13;
	public static final int SORTTYPE_DATE = 14;
	public static final int SORTMODE_ASC = 21;
	public static final int SORTMODE_DESC = 22;

	public static final int VIEWMODE_LIST = 1;
	public static final int VIEWMODE_GRID = 2;


	public static final int DRAWERITEM_INDENT = 16;
	public static final int FADINGEDGE = 10;

	public enum eOpenFileType
	{
		TEXT, IMAGE, AUDIO, VIDEO, AUTO
	}

	public enum eFileAction
	{
		COPY, CUT, DELETE, RENAME
	}
	
	/**
	 * Both paths are built once, when the class is first loaded, from the external storage
	 * directory at that moment. EXTCACHEDIR also depends on PACKAGENAME being initialised above
	 * it.
	 */
	public static final String EXTCACHEDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + PACKAGENAME + "/cache/";
	public static final String BOOKMARK_BACKUP_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inka_bookmarks.json";
}
