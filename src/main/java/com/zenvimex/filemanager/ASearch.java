/*
 * Runs a recursive file-name search from a start directory and a query, both taken from the
 * launching intent, and shows the matches in a list that can be sorted, opened or acted on.
 * doSearch builds a CSearchHelper and hands it to the asyncSearch task. That task walks the tree
 * in the background, or runs find through a root shell, sorts the matches by the saved sort mode
 * and appends them to the helper's result list. onPostExecute then binds mSearchResult to a new
 * CFileAdapter. A long click starts a contextual action mode whose actions work on the adapter's
 * checked files. Delete and rename rerun the whole search afterwards and, when the preference is
 * on, connect the media scanner.
 */
package com.zenvimex.filemanager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialogCompat;
import com.zenvimex.filemanager.adapters.CFileAdapter;
import com.zenvimex.filemanager.asynctasks.CDeleteSelectedFiles;
import com.zenvimex.filemanager.asynctasks.CGenerateThumbnails;
import com.zenvimex.filemanager.comparators.CDateComparatorAsc;
import com.zenvimex.filemanager.comparators.CDateComparatorDesc;
import com.zenvimex.filemanager.comparators.CDirAlphaComparatorAsc;
import com.zenvimex.filemanager.comparators.CDirAlphaComparatorDesc;
import com.zenvimex.filemanager.comparators.CSizeComparatorAsc;
import com.zenvimex.filemanager.comparators.CSizeComparatorDesc;
import com.zenvimex.filemanager.comparators.CTypeComparatorAsc;
import com.zenvimex.filemanager.comparators.CTypeComparatorDesc;
import com.zenvimex.filemanager.helpers.CDeleteHelper;
import com.zenvimex.filemanager.helpers.CMediaScannerHelper;
import com.zenvimex.filemanager.helpers.CMediaScannerHelperEntry;
import com.zenvimex.filemanager.helpers.CSearchHelper;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * A directory picked from the results is not browsed here; its path is handed back to the calling
 * activity through setResult.
 */
public class ASearch extends ActionBarActivity  {
	private Resources	mRes;
	/**
	 * Created anew in each search task's onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog	pdSearch;
	/**
	 * Static list holding the displayed matches. doSearch replaces it with a new empty list on
	 * each run, and the sort popup and onPostExecute both work on whatever it holds at that
	 * moment.
	 */
	private static ArrayList<CFile>	mSearchResult;
	/**
	 * Application context rather than the activity, held statically; it is used for the media
	 * scanner connection, renames and thumbnail generation.
	 */
	private static Context		mContext;
	private CFileAdapter	mFileAdapter;
	/**
	 * One of the CConstants.SORT_* values, parsed from a string preference; the background sort
	 * maps any value it does not know to name ascending.
	 */
	private int			mSortMode;
	private String			mQuery;
	/**
	 * Eight comparators, one per sort field and direction, created once in onCreate and shared by
	 * the background sort and the sort popup.
	 */
	private Comparator<File>	byDirThenAlphaAsc, byDirThenTypeAsc, byDirThenDateAsc, byDirThenSizeAsc;
	private Comparator<File>	byDirThenAlphaDesc, byDirThenTypeDesc, byDirThenDateDesc, byDirThenSizeDesc;
	private String			mSearchPath;
	/**
	 * The active contextual action mode, or null when none is shown; set in onCreateActionMode and
	 * cleared in onDestroyActionMode.
	 */
	private ActionMode		mCAB;
	/**
	 * Only used to compare the search path against the file system root in doSearch.
	 */
	private CFile			mRootFile;
	private boolean			mMultiSelect	= false;
	/**
	 * Set by a two- or three-finger touch so that an item click produced during the same gesture
	 * is swallowed instead of toggling a row; that next click resets it.
	 */
	private boolean			mTwoFingerTapDetected = false;
	private boolean			mShowThumbnails	= false;
	private boolean			mUseRoot	= false;
	private int			prefFolderColor;
	/**
	 * Overwritten by getPreferences, which picks LARGE or SMALL from the icon-size setting.
	 */
	private CFileUtils.eIconSize 	mIconSize	= CFileUtils.eIconSize.SMALL;

	/**
	 * When true, finished deletes and renames connect mMediaScannerConn so the affected paths are
	 * rescanned.
	 */
	private boolean prefUpdateMediastore = false;

	private TextView		tvNoResult, tvSearchQuery, tvSearchLocation;
	private ListView		lvSearch;

	private ImageButton btnSort;

    // Media scanner
    private MediaScannerConnection mMediaScannerConn;
    /**
     * Must be assigned before mMediaScannerConn.connect() is called, because the connection client
     * reads its list as soon as it is connected.
     */
    private CMediaScannerHelper mMediaScannerHelper;

    /**
     * Runs when the background delete finishes. If media store updates are on, it keeps the helper
     * returned with the result for the scanner client and starts the connection. It then reruns
     * the search so that deleted entries drop out of the list.
     */
    private final COnTaskCompleted onDeleteSelectedFilesCompleted = new COnTaskCompleted() {
        @Override
        public void onTaskCompleted(String result, CMediaScannerHelper msh) {
            // Should we update the mediastore??
            if (prefUpdateMediastore) {
                mMediaScannerHelper = msh;
                mMediaScannerConn.connect();
            }
            // The search reruns whether or not a scan was started; the scan itself proceeds
            // separately through the connection callbacks.
            doSearch();
        }
    };

    // Callback for onGenerateThumbnails
    private final COnTaskCompleted onGenerateThumbnailsCompleted = new COnTaskCompleted() {
        @Override
        public void onTaskCompleted(String result, CMediaScannerHelper msh) {
            // Thumbnails are produced while the adapter is already showing rows, so signalling a
            // data-set change makes the visible rows bind again.
            mFileAdapter.notifyDataSetChanged();
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Get calling intent
		Intent intent = getIntent();

		// Kept in the static field so the media scanner and later background work hold the
		// application context rather than this activity.
		mContext = getApplicationContext();

        // Setup media scanner
        mMediaScannerConn = new MediaScannerConnection(mContext, mediaScannerConnectionClient);

		// Find the ListView resource
		lvSearch 		= (ListView) findViewById(R.id.lvSearch);
		lvSearch.setFadingEdgeLength(CConstants.FADINGEDGE);
		lvSearch.setVerticalFadingEdgeEnabled(false);
		tvNoResult 		= (TextView) findViewById(R.id.tvNoResults);
		tvSearchQuery 	= (TextView) findViewById(R.id.tvSearchQuery);
		tvSearchLocation 	= (TextView) findViewById(R.id.tvSearchLocation);
		btnSort 	= (ImageButton) findViewById(R.id.ibSort);

		// Assign event handlers
		lvSearch.setOnTouchListener(lvSearch_OnTouch);
		
		// The scroll listener is only installed on API 11 and above. On older versions the adapter
		// never receives toggleScrolling calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Speed optimization
			lvSearch.setOnScrollListener(lvSearch_OnScrollListener);
		}
		btnSort.setOnClickListener(btnSort_OnClick);
		lvSearch.setOnItemClickListener(lvSearch_OnClick);
		lvSearch.setOnItemLongClickListener(lvSearch_OnLongClickListener);

		// Hide sort button in < 11 SDK
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			// PopupMenu exists only from API 11, so the sort button is hidden below that; its
			// click handler checks the version again.
			btnSort.setVisibility(View.GONE);
		}

		// Comparators for ascending sort
		byDirThenAlphaAsc	= new CDirAlphaComparatorAsc();
		byDirThenSizeAsc	= new CSizeComparatorAsc();
		byDirThenTypeAsc	= new CTypeComparatorAsc();
		byDirThenDateAsc	= new CDateComparatorAsc();

		// Comparators for descending sort
		byDirThenAlphaDesc	= new CDirAlphaComparatorDesc();
		byDirThenSizeDesc	= new CSizeComparatorDesc();
		byDirThenTypeDesc	= new CTypeComparatorDesc();
		byDirThenDateDesc	= new CDateComparatorDesc();
		
		// Get preferences
		getPreferences();

		// Root of the file system
		mRootFile = new CFile("/");

		// Get the intents from extras
		mSearchPath = intent.getStringExtra(CConstants.SEARCHPATH).trim();
		// Both extras must be present, because trim on a missing extra throws a
		// NullPointerException before any search starts. The path read from the intent on the
		// previous line replaces the last-search-path value that getPreferences loaded.
		mQuery = intent.getStringExtra(SearchManager.QUERY).trim();

		// Save last used path
		savePreferences();

		// savePreferences ran after the extras were read, so the stored last search path is this
		// search's path.
		Log.v("SEARCH", "Search path: " + mSearchPath);
		Log.v("SEARCH", "Query: " + mQuery);

		// Start search
		doSearch();
	}

	// Method to find files and folders
	private void doSearch()
	{
		// A fresh list on each run, so matches from a previous run are not kept in mSearchResult
		// when the search is repeated after a delete or rename.
		mSearchResult = new ArrayList<CFile>();

		// Set query info
		String searchQuery 		= "'" + mQuery + "'";
		String searchLocation 	= "'" + mSearchPath + "'";

		tvSearchQuery.setText		(searchQuery);
		tvSearchLocation.setText	(searchLocation);

		// Show warning when searching from root of the file system.
		if (mSearchPath.equals(mRootFile.getAbsolutePath()))
		{
			MaterialDialogCompat.Builder builder = new MaterialDialogCompat.Builder(this);
			builder.setMessage(mRes.getString(R.string.s_confirmsearch))
			.setTitle(mRes.getString(R.string.s_searchwarning))
			.setCancelable(false)
			.setPositiveButton(R.string.s_search, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					CSearchHelper sh;
					sh = new CSearchHelper(mSearchResult, mSearchPath, mQuery, mSortMode, mUseRoot);
					new asyncSearch().execute(sh);
				}})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					finish();
				}});
			builder.create().show();				
		}
		else
		{
			CSearchHelper sh;
			sh = new CSearchHelper(mSearchResult, mSearchPath, mQuery, mSortMode, mUseRoot);
			new asyncSearch().execute(sh);
		}
	}

    /**
     * Loads display and search settings from the default shared preferences. It also sets mRes,
     * which doSearch, the dialogs and the task's messages rely on, so it has to run before the
     * first search.
     */
    private void getPreferences()
	{
		// Get resource object
		mRes				= getResources();

		SharedPreferences 	settings;
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Defaults are large icons, no thumbnails, name-ascending sort, external storage as the
		// search path, no root, the default folder colour and no media store updates. The sort
		// mode is stored as a string and goes through parseInt. The folder colour is stored
		// without its leading '#', which is added before Color.parseColor.
		boolean				iconLarge;
		
		// Get icon size
		iconLarge = settings.getBoolean(mRes.getString(R.string.p_key_iconsize), true);

		// Should we load thumbnails
		mShowThumbnails = settings.getBoolean	(mRes.getString(R.string.p_key_showthumbnails), false);

		// Get sortmode
		mSortMode =  Integer.parseInt(settings.getString(mRes.getString(R.string.p_key_sortmode), Integer.toString(CConstants.SORT_NAME_ASC)));

		// Get search path
		mSearchPath = settings.getString(mRes.getString(R.string.p_key_lastsearchpath), Environment.getExternalStorageDirectory().getAbsolutePath());

		//			Should we use root?
		mUseRoot = settings.getBoolean(mRes.getString(R.string.p_key_rootaccess), false);


		//			Folder color
		prefFolderColor = Color.parseColor("#" + settings.getString(mRes.getString(R.string.p_key_foldercolor), CConstants.DEFAULT_FOLDER_COLOR));

		//			Update mediastore after file changes
		prefUpdateMediastore = settings.getBoolean(mRes.getString(R.string.p_key_updatemediastore), false);

		// Set icon size.
		if (!iconLarge)
		{
			// Only an explicit false gives SMALL; a true or missing icon-size preference gives
			// LARGE.
			mIconSize = CFileUtils.eIconSize.SMALL;
		}
		else
		{
			mIconSize = CFileUtils.eIconSize.LARGE;
		}

	}

	/**
	 * Persists mSearchPath as the last search path; commit writes synchronously on the calling
	 * main thread.
	 */
	private void savePreferences()
	{
		// Get resource object
		mRes				= getResources();

		SharedPreferences 	settings;
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor	editor;

		// Get preferences editor
		editor = settings.edit();

		// Save last search path
		editor.putString(mRes.getString(R.string.p_key_lastsearchpath), mSearchPath);

		editor.commit();
	}

	// ********************************************************************************************
	// ***     Define global listeners 
	// ********************************************************************************************

	// Click handler for Buttons
	private final View.OnClickListener btnSort_OnClick = new View.OnClickListener() {

		// Sorts mSearchResult in place on the main thread and refreshes the adapter. The choice is
		// not written back to mSortMode or the preferences, so the next doSearch sorts by the
		// saved mode again.
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onClick(View v) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// Popup menu
				PopupMenu popup = new PopupMenu(ASearch.this, btnSort);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.sort_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						// ASC
						if(item.getItemId() == R.id.popupSortNameAsc)
							Collections.sort(mSearchResult, byDirThenAlphaAsc);
						if(item.getItemId() == R.id.popupSortTypeAsc)
							Collections.sort(mSearchResult, byDirThenTypeAsc);
						if(item.getItemId() == R.id.popupSortSizeAsc)
							Collections.sort(mSearchResult, byDirThenSizeAsc);
						if(item.getItemId() == R.id.popupSortDateAsc)
							Collections.sort(mSearchResult, byDirThenDateAsc);

						// DESC
						if(item.getItemId() == R.id.popupSortNameDesc)
							Collections.sort(mSearchResult, byDirThenAlphaDesc);
						if(item.getItemId() == R.id.popupSortTypeDesc)
							Collections.sort(mSearchResult, byDirThenTypeDesc);
						if(item.getItemId() == R.id.popupSortSizeDesc)
							Collections.sort(mSearchResult, byDirThenSizeDesc);
						if(item.getItemId() == R.id.popupSortDateDesc)
							Collections.sort(mSearchResult, byDirThenDateDesc);

						// Runs for any menu item; an item that matched none of the ids above
						// leaves the order unchanged.
						mFileAdapter.notifyDataSetChanged();
						return false;
					}
				});
				popup.show();
			}
		}
	};

	// Click handler for items in ListView
	private final AdapterView.OnItemClickListener lvSearch_OnClick = new AdapterView.OnItemClickListener() {
		// Outside selection mode a tap opens the entry. Inside it, the tap toggles the row's
		// checked state unless it was produced during a multi-finger gesture.
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {
			// Get the currently selected item an cast to CFile.
			CFile	selectedFile = (CFile) adapter.getItemAtPosition(position);

			// A null item shows a generic error toast instead of opening or selecting anything.
			if (selectedFile != null)
			{
				// If multi select mode is active, add/remove item to arraylist.
				if (mMultiSelect)
				{
					if (!mTwoFingerTapDetected)
					{
						boolean isChecked;
						
						// Set the state depending on currentstate.
						isChecked = !mFileAdapter.isPositionChecked(position);

						// A checked row is unchecked and an unchecked one checked, then the
						// action-mode title and menu are refreshed for the new count.
						if (isChecked) mFileAdapter.addSelection(position, true);
						else mFileAdapter.removeSelection(position);
					
						// Set menu
						setCabMenu(mCAB);
					}
					else
					{
						// Reset two finger tap variable.
						mTwoFingerTapDetected = false;
					}

				}
				else
				{
					// Open file as AUTO i.e. find best mime type.
					openFileAs(selectedFile, CConstants.eOpenFileType.AUTO);
				}
			}
			else
			{
				// Something went wrong, show error toast.
				Toast.makeText(ASearch.this, R.string.s_genericerror, Toast.LENGTH_SHORT).show();
			}
		}
	};

	// Click handler for ListView possible long clicks
	private final AdapterView.OnItemLongClickListener lvSearch_OnLongClickListener = new AdapterView.OnItemLongClickListener() {

		// Called when the user long-clicks an item in the listbox
		public boolean onItemLongClick(AdapterView<?> parent,
				View v, int pos, long id) {

			// onCreateActionMode stores the mode in mCAB and turns on multi-select, and setCabMenu
			// below reads mCAB. The long-pressed row becomes the first selection. Returning true
			// consumes the long press, so no ordinary item click follows it.
			startSupportActionMode(actionMode_CallBack);

			mFileAdapter.addSelection(pos, true);

			setCabMenu(mCAB);

			return true;
		}
	};

	// ListView OnTouch handler.
	private final View.OnTouchListener lvSearch_OnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent e) {			
			// Masking with ACTION_MASK strips the pointer index bits, so every extra finger going
			// down arrives as ACTION_POINTER_DOWN.
			final int action = e.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:						
				// Check if multimode is active
				if (mMultiSelect) {
					// Check if three fingers are touching screen
					if (e.getPointerCount() == 3) {
						// Each extra finger is checked as it lands. The second finger gives a
						// count of 2 and selects all; a third gives 3 and clears. A three-finger
						// touch therefore ends with nothing selected.
						mTwoFingerTapDetected = true;
						// Clear selection
						mFileAdapter.clearSelection();
					}
					// Check if two fingers are touching screen
					if (e.getPointerCount() == 2) {
						mTwoFingerTapDetected = true;
						// Select all
						mFileAdapter.setAllSelected();
					}
					setCabMenu(mCAB);
				}
				break;
			}
			// Returning false lets the ListView handle the touch as usual, which is why the click
			// handler checks mTwoFingerTapDetected.
			return false;
		}
	};

	// Speed optimization. Not used on < v11.
	private final AbsListView.OnScrollListener lvSearch_OnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// mFileAdapter is null until the first search completes, so scroll changes before that
			// are ignored.
			if (mFileAdapter != null)
			{
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					mFileAdapter.toggleScrolling(false);
					// toggleScrolling(false) is called once scrolling stops, then every visible
					// row is redrawn; touch scrolling and flinging both call
					// toggleScrolling(true).
					lvSearch.invalidateViews();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mFileAdapter.toggleScrolling(true);							
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mFileAdapter.toggleScrolling(true);
					break;
				default:
					break;
				}
			}
		}							
	};

    // Media scanner connector
    private final MediaScannerConnection.MediaScannerConnectionClient mediaScannerConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        // Reads mMediaScannerHelper, so it must be assigned before connect is called. Rename
        // entries scan both the target and the source path, delete entries scan the source
        // path, and copy entries (also recorded by a rename) scan the target path.
        public void onMediaScannerConnected() {
            // Let's scan some files
            ArrayList<CMediaScannerHelperEntry> list = mMediaScannerHelper.getMediaScannerList();

            // Each entry's paths are scanned with its recorded mime type; completions are reported
            // through onScanCompleted.
            for (int i = 0; i < list.size(); i++)
            {
                // After a rename, we add both source and target files to the media scanner.
                if (list.get(i).getAction() == CConstants.eFileAction.RENAME)
                {
                    mMediaScannerConn.scanFile(list.get(i).getTargetFile().getAbsolutePath(), list.get(i).getMimeType());
                    mMediaScannerConn.scanFile(list.get(i).getSourceFile().getAbsolutePath(), list.get(i).getMimeType());
                }
                // After a delete, add source file to media scanner.
                if (list.get(i).getAction() == CConstants.eFileAction.DELETE)
                {
                    mMediaScannerConn.scanFile(list.get(i).getSourceFile().getAbsolutePath(), list.get(i).getMimeType());
                }
                // After a copy, add target file to media scanner.
                if (list.get(i).getAction() == CConstants.eFileAction.COPY)
                {
                    mMediaScannerConn.scanFile(list.get(i).getTargetFile().getAbsolutePath(), list.get(i).getMimeType());
                }

            }

            // Disconnect
            mMediaScannerConn.disconnect();
        }

        // Only logs each scanned path.
        public void onScanCompleted(String path, Uri uri) {
            Log.v(CConstants.LOGTAG, "Scanned file: " + path);
        }
    };

    // ********************************************************************************************
	// ***     Contextual Action Bar functions
	// ********************************************************************************************

	// This method is usually called when the user performs a long click. To call it manually,
	// we need a reference to the contextual action bar, which is assigned here.
	private void setCabMenu(ActionMode cab) {
		// Save reference
		if (cab != null) {
			// Assign menu from actionbar
			Menu menu = cab.getMenu();

			// Get count
			int nbrSelected = mFileAdapter.getCurrentCheckedPositions().size();

			// Set title to numbers of selected items.
			if (cab != null)	cab.setTitle(Integer.toString(nbrSelected));

			// More than one item selected
			if (nbrSelected > 1) {
				// With several entries selected only delete and send stay visible. Cut, copy,
				// bookmark, create-archive and extract-archive are hidden in every branch of this
				// method.
				menu.findItem(R.id.action_delete).setVisible(true);
				menu.findItem(R.id.action_rename).setVisible(false);
				menu.findItem(R.id.action_cut).setVisible(false);
				menu.findItem(R.id.action_copy).setVisible(false);
				menu.findItem(R.id.action_send).setVisible(true);
				menu.findItem(R.id.action_bookmark).setVisible(false);
				menu.findItem(R.id.action_openas).setVisible(false);
				menu.findItem(R.id.action_createarchive).setVisible(false);
				menu.findItem(R.id.action_extractarchive).setVisible(false);
				menu.findItem(R.id.action_properties).setVisible(false);

			} else if (nbrSelected == 1) {
				// Get selected items and get reference to the selected file.
				ArrayList<CFile> selectedFiles	= mFileAdapter.getCurrentCheckedFiles();
				// Exactly one row is checked, so the first checked file is the selection. A
				// directory gets delete, rename and properties; a file additionally gets send and
				// open-as.
				boolean	isDirectory			= selectedFiles.get(0).isDirectory();

				// If it's a directory
				if (isDirectory) {
					menu.findItem(R.id.action_delete).setVisible(true);
					menu.findItem(R.id.action_rename).setVisible(true);
					menu.findItem(R.id.action_cut).setVisible(false);
					menu.findItem(R.id.action_copy).setVisible(false);
					menu.findItem(R.id.action_send).setVisible(false);
					menu.findItem(R.id.action_bookmark).setVisible(false);
					menu.findItem(R.id.action_openas).setVisible(false);
					menu.findItem(R.id.action_createarchive).setVisible(false);
					menu.findItem(R.id.action_extractarchive).setVisible(false);
					menu.findItem(R.id.action_properties).setVisible(true);

				} else {
					// A file is selected. Set menu items.
					menu.findItem(R.id.action_delete).setVisible(true);
					menu.findItem(R.id.action_rename).setVisible(true);
					menu.findItem(R.id.action_cut).setVisible(false);
					menu.findItem(R.id.action_copy).setVisible(false);
					menu.findItem(R.id.action_send).setVisible(true);
					menu.findItem(R.id.action_bookmark).setVisible(false);
					menu.findItem(R.id.action_openas).setVisible(true);
					menu.findItem(R.id.action_createarchive).setVisible(false);
					menu.findItem(R.id.action_extractarchive).setVisible(false);
					menu.findItem(R.id.action_properties).setVisible(true);
				}
			} else {
				// Nothing is selected. Hide all menu items.
				menu.findItem(R.id.action_delete).setVisible(false);
				menu.findItem(R.id.action_rename).setVisible(false);
				menu.findItem(R.id.action_cut).setVisible(false);
				menu.findItem(R.id.action_copy).setVisible(false);
				menu.findItem(R.id.action_send).setVisible(false);
				menu.findItem(R.id.action_bookmark).setVisible(false);
				menu.findItem(R.id.action_openas).setVisible(false);
				menu.findItem(R.id.action_createarchive).setVisible(false);
				menu.findItem(R.id.action_extractarchive).setVisible(false);
				menu.findItem(R.id.action_properties).setVisible(false);

			}
		} else {
			// This should never happen
			Log.e(CConstants.LOGTAG, "ERROR: Contextual menu not set");
		}
	}

	// Called when the actionmode is created
	private final ActionMode.Callback actionMode_CallBack = new ActionMode.Callback() {

		// Called when user selects contextual menu
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Each handled action runs before mode.finish(), because finishing calls
			// onDestroyActionMode, which clears the adapter selection the actions read. Unknown
			// items return false.
			switch (item.getItemId()) {
			case R.id.action_delete:
				actionDelete();
				mode.finish();
				return true;
			case R.id.action_openas:
				actionOpenAs();
				mode.finish();
				return true;
			case R.id.action_rename:
				actionRename();
				mode.finish();
				return true;
			case R.id.action_send:
				actionSend();
				mode.finish();
				return true;
			case R.id.action_properties:
				actionProperties();
				mode.finish();
				return true;
			default:
				return false;
			}
		}

		// Called when contextual menu is created.
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Assign contextual menu
			MenuInflater inflater	= mode.getMenuInflater();
			inflater.inflate(R.menu.context_actions, menu);

			// Enable multi select mode
			mMultiSelect	= true;

			// Give reference to actionmode to class
			mCAB = mode;

			return true;
		}

		// Called when the actionmode is destroyed
		public void onDestroyActionMode(ActionMode mode) {
			// Clear selected items in listview
			mFileAdapter.clearSelection();

			// Set multiselect to false
			mMultiSelect = false;

			// Reset action mode
			mCAB = null;
		}

		// Called each time the ActionMode is shown
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Enable buttons as appropriate
			setCabMenu(mode);

			return false;
		}
	};
	
	// ********************************************************************************************
	// ***    Contextual Action Bar actions
	// ********************************************************************************************

	// Send file
	private void actionSend()
	{
		// Sends every checked file. The send item is shown for a single file or for any selection
		// of more than one entry.
		CFileUtils.sendFiles(this, mFileAdapter.getCurrentCheckedFiles());
	}

	// Delete file
	private void actionDelete() {
		// Get checked files
		final ArrayList<CFile> arrSelectedFiles = mFileAdapter.getCurrentCheckedFiles();

		// Initiate builder
		if (arrSelectedFiles.size() > 0)
		{
			// Nothing happens when no file is checked. On Yes the delete runs as
			// CDeleteSelectedFiles with the root preference, and its completion listener starts
			// the media scan and a fresh search.
			MaterialDialogCompat.Builder builder = new MaterialDialogCompat.Builder(this);
			builder.setMessage(mRes.getString(R.string.s_confirmdelete))
			.setTitle(mRes.getString(R.string.s_delete))
			.setCancelable(false)
			.setPositiveButton(R.string.s_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					// Start async delete here
					CDeleteHelper dh;
					dh = new CDeleteHelper(arrSelectedFiles, arrSelectedFiles.size(), mUseRoot);
					CDeleteSelectedFiles	delSelFiles;
					delSelFiles = new CDeleteSelectedFiles(ASearch.this, dh);
					delSelFiles.setListener(onDeleteSelectedFilesCompleted);
					delSelFiles.execute();

				}})
				.setNegativeButton(R.string.s_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

			// Create and show dialog
			builder.create().show();

		}
	}

	// Rename file
	private void actionRename() {
		// Renames only the first checked file; the rename item is shown only when exactly one
		// entry is checked.
		final ArrayList<CFile> selectedFiles 	= mFileAdapter.getCurrentCheckedFiles();
		final CFile selectedFile = selectedFiles.get(0);

		// Check if null
		if (selectedFile != null) {
			// Start setting up the dialog
			LayoutInflater factory = getLayoutInflater();
			final View 	dialogView	 = factory.inflate(R.layout.inputdialog,
					(ViewGroup) findViewById(R.id.linearlayoutInputDialog));
			final EditText 	input		 = (EditText) dialogView.findViewById(R.id.editInput);

			// CFileNameInputFilter is applied to the input field.
			CFileNameInputFilter filter = new CFileNameInputFilter();
			input.setFilters(new CFileNameInputFilter[] { filter });
			final TextView	tvRename = (TextView) dialogView.findViewById(R.id.tvRename);

			// The field starts with the current name. The label is built as the rename string, the
			// quoted name, the to string and a colon, for example "<rename> 'a.txt' <to>:".
			input.setText(selectedFile.getName());
			tvRename.setText(mRes.getString(R.string.s_rename) + " '" + selectedFile.getName() + "' " + mRes.getString(R.string.s_to) + ":");

			// Create the dialog
			MaterialDialogCompat.Builder alert		= new MaterialDialogCompat.Builder(this);
			alert.setTitle(mRes.getString(R.string.s_rename));
			alert.setView(dialogView);
			alert.setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Read the new name
					String 	value = input.getText().toString().trim();
					boolean useRoot	= mUseRoot;

					// Start rename operation
					mMediaScannerHelper = new CMediaScannerHelper();

					// A new scanner helper is made for each rename and passed to renameFile, so
					// the scanner client reads what this rename recorded in it. On success the
					// search reruns to show the new name; on failure a toast appears and the list
					// is left unchanged.
					if(CFileUtils.renameFile(mContext, selectedFile, value, useRoot, mMediaScannerHelper)) {

                        // Should we update the mediastore??
                        if (prefUpdateMediastore) {
                            mMediaScannerConn.connect();
                        }

						Log.v(CConstants.LOGTAG, "Refresh after rename");

						// Re-list
						doSearch();

					} else  {
						// Show error
						Toast.makeText(ASearch.this, R.string.s_renameerror, Toast.LENGTH_LONG).show();
					}
				}
			});
			// Cancel only closes the dialog.
			alert.setNegativeButton(R.string.s_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});
			alert.show();
		}
	}

	// Open file as..
	private void actionOpenAs() {
		// Offers four fixed types. The tapped label is compared case-insensitively with each
		// resource string to pick the type that is passed to openFileAs.
		final ArrayList<CFile> selectedFiles 	= mFileAdapter.getCurrentCheckedFiles();
		final CFile selectedFile = selectedFiles.get(0);

		// Open as types
		final CharSequence[] items = {mRes.getString(R.string.context_text), mRes.getString(R.string.context_image), mRes.getString(R.string.context_audio), mRes.getString(R.string.context_video)};
		MaterialDialogCompat.Builder builder = new MaterialDialogCompat.Builder(this);

		builder.setTitle(R.string.context_openas);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (mRes.getString(R.string.context_text).equalsIgnoreCase(items[item].toString())) openFileAs(selectedFile, CConstants.eOpenFileType.TEXT);
				if (mRes.getString(R.string.context_image).equalsIgnoreCase(items[item].toString())) openFileAs(selectedFile, CConstants.eOpenFileType.IMAGE);
				if (mRes.getString(R.string.context_audio).equalsIgnoreCase(items[item].toString())) openFileAs(selectedFile, CConstants.eOpenFileType.AUDIO);
				if (mRes.getString(R.string.context_video).equalsIgnoreCase(items[item].toString())) openFileAs(selectedFile, CConstants.eOpenFileType.VIDEO);
			}
		});
		builder.create().show();
	}

	// Properties
	private void actionProperties() {
		// Opens the properties screen for the first checked entry, passing its path and the root
		// preference; the result comes back under the GET_PROPERTIES request code.
		CFile currentPositionFile = mFileAdapter.getCurrentCheckedFiles().get(0);
		
		if (currentPositionFile != null) {
			Intent 		intentProperties;
			intentProperties	= new Intent(ASearch.this, AProperties.class);
			intentProperties.putExtra(CConstants.CURRENT_FILE, currentPositionFile.getAbsolutePath());
			intentProperties.putExtra(CConstants.USE_ROOT, mUseRoot);
			startActivityForResult(intentProperties, CConstants.GET_PROPERTIES);			
		}
	}
	
	/**
	 * Checks existence and readability first; a missing or unreadable entry only shows a toast. A
	 * directory's path goes back in the launching intent under EXTRA_PATH with RESULT_OK, and this
	 * activity finishes. A file is opened through CFileUtils.openFile with the requested type.
	 */
	private void openFileAs(CFile selectedFile, CConstants.eOpenFileType fileType)
	{
		// Check if exist and readable
		if (selectedFile.exists() && selectedFile.canRead()) {
			// For readability
			boolean isDirectory = selectedFile.isDirectory();

			if (isDirectory)	{
				Intent intent = getIntent();
				intent.putExtra(CConstants.EXTRA_PATH, selectedFile.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
			} 			
			else	{
				CFileUtils.openFile(this, selectedFile, fileType);
			}
		}
		else
		{
			//				 We do not have read permission, notify user
			Toast.makeText(this, R.string.s_notreadable, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Does the tree walk off the main thread, with a non-cancelable progress dialog shown from
     * onPreExecute to onPostExecute. Matches collect in searchResult, which belongs to one task
     * run, and are appended to the helper's list only after sorting.
     */
    private class asyncSearch extends AsyncTask<CSearchHelper, String, Boolean> {
        private ArrayList<CFile> searchResult;

        @Override
        protected Boolean doInBackground(CSearchHelper... params) {
            boolean result;

			// Only OutOfMemoryError is caught here. It gives false, so onPostExecute shows the
			// out-of-memory text instead of a list.
			try {
				String 		searchPath;
				String		searchQuery;
				boolean		useRoot;

				searchPath 		= params[0].getSearchPath();
				searchQuery		= params[0].getSearchQuery();
				useRoot			= params[0].getUseRoot();

				// Initialize result
				searchResult = new ArrayList<CFile>();

				// Walk the search path
				walkin(new File(searchPath), searchQuery, useRoot);

				// Sort the result
				try {
					// Any exception thrown while sorting is swallowed, which leaves the matches in
					// the order the walk found them.
					switch (params[0].getSortMode()) {
					case CConstants.SORT_NAME_ASC:
						Collections.sort(searchResult, byDirThenAlphaAsc);
						break;
					case CConstants.SORT_TYPE_ASC:
						Collections.sort(searchResult, byDirThenTypeAsc);
						break;
					case CConstants.SORT_SIZE_ASC:
						Collections.sort(searchResult, byDirThenSizeAsc);
						break;
					case CConstants.SORT_DATE_ASC:
						Collections.sort(searchResult, byDirThenDateAsc);
						break;
					case CConstants.SORT_NAME_DESC:
						Collections.sort(searchResult, byDirThenAlphaDesc);
						break;
					case CConstants.SORT_TYPE_DESC:
						Collections.sort(searchResult, byDirThenTypeDesc);
						break;
					case CConstants.SORT_SIZE_DESC:
						Collections.sort(searchResult, byDirThenSizeDesc);
						break;
					case CConstants.SORT_DATE_DESC:
						Collections.sort(searchResult, byDirThenDateDesc);
						break;
					default:
						Collections.sort(searchResult, byDirThenAlphaAsc);
					}
				} catch (Exception e) {}

				// Set the new result for the listview
				params[0].getSearchResult().addAll(searchResult);
				result = true;

			} catch (OutOfMemoryError e) {
				result = false;
			}

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result)
		{
			try {
				// Dismissed first so the dialog closes on failure too. Any exception while
				// updating the views is swallowed.
				pdSearch.dismiss();

				if (result)	{
					// Did we find something?
					if ( mSearchResult.size() > 0) {
						// INVISIBLE hides the message but keeps its space in the layout.
						tvNoResult.setVisibility(View.INVISIBLE);
					} else {
						tvNoResult.setVisibility(View.VISIBLE);
					}

					// Initialise the adapter
					mFileAdapter = new CFileAdapter(ASearch.this, R.layout.row, mSearchResult, mShowThumbnails, mIconSize, mUseRoot, prefFolderColor);
					// Assigning the adapter here is what makes mFileAdapter non-null for the
					// scroll, click and action-mode handlers.
					lvSearch.setAdapter(mFileAdapter);

					// Need to generate thumbnails?
					if (mShowThumbnails) {
						// With thumbnails enabled, generation starts only when the generator
						// reports that the results need them, and its listener refreshes the
						// adapter when done.
						CThumbnailGenerator tng = new CThumbnailGenerator(mSearchResult,
                                mContext);
						if (tng.folderNeedsThumbs()) {
                            // Start async thumbnail generation
                            CGenerateThumbnails genThumbnails;
                            genThumbnails= new CGenerateThumbnails(mContext, tng);
                            genThumbnails.setListener(onGenerateThumbnailsCompleted);
                            genThumbnails.execute();
                        }
					}

				} else {
					tvNoResult.setVisibility(View.VISIBLE);
					// On failure the no-result label is reused to show the out-of-memory message.
					tvNoResult.setText(mRes.getString(R.string.s_searchoutofmemoryerror));
				}
			} catch (Exception e) {}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Display progressdialog
            pdSearch = new ProgressDialog(ASearch.this);			
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pdSearch.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdSearch.setTitle(R.string.s_pleasewait);
            pdSearch.setMessage(mRes.getString(R.string.s_searchsearching));
            pdSearch.setCancelable(false);
            pdSearch.show();
        }

        /**
         * walkin publishes each directory it has walked, but nothing is done with those updates.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
        }

        // Wraps a value in single quotes so the shell takes it literally.
        private String shellQuote(String value) {
            // Each single quote is closed, escaped and reopened, so it's becomes 'it'\''s' and the
            // shell passes the text through unchanged, spaces and dollar signs included.
            return "'" + value.replace("'", "'\\''") + "'";
        }

        // Method to iterate through folders.
        private void walkin(File dir, String query, boolean useRoot) {
            // With root, one find command does the whole recursive search and this method does not
            // recurse; without root, the tree is walked here with File.listFiles.
            if (useRoot) {
                // A blank query runs no command and finds nothing. -iname matches
                // case-insensitively with wildcards added on both sides, so pic finds Pictures and
                // epic.jpg, and -follow descends through symbolic links. Glob characters in the
                // query keep their pattern meaning. Any exception ends the search with whatever
                // was already collected.
                try {
                    // File search result shouldn't include empty.
                    if (query.trim().length() != 0) {

                        // Ready the query.
                        String cmd = "find " + shellQuote(dir.getAbsolutePath()) + " -follow " + "-iname " + shellQuote("*" + query + "*");

                        // Shell command whose output lines are collected as results
                        Command command = new Command(0, new String[] { cmd }) {

                            // Called for each output line; every non-blank line is taken as a path
                            // and added as a CFile. waitForFinish below blocks this background
                            // thread until find ends.
                            @Override
                            public void output(int id, String line) {
                                // The find result should not include empty.
                                if (line.trim().length() != 0) {
                                    // Add to filelist
                                    CFile f = new CFile(line);

                                    // Add file to arraylist
                                    searchResult.add(f);
                                }
                            }

                        };

                        // Create a shell and add the command
                        RootTools.getShell(true).add(command).waitForFinish();

                    }


                } catch (Exception e) {
                    // Do nothing
                }
            } else {
                // listFiles returns null for a path it cannot list, which ends this branch without
                // adding anything.
                File[] listFile = dir.listFiles();
                if (listFile != null) {
                    for (File aListFile : listFile) {
                        // Directories are matched and then searched into, except /sys and /proc,
                        // which are skipped by exact absolute path together with everything below
                        // them.
                        if (aListFile.isDirectory()) {

                            // This is to prevent searching in virtual folders
                            if (aListFile.getAbsolutePath().equals("/sys") || aListFile.getAbsolutePath().equals("/proc"))
                            {
                                // do not search in these folders
                            }
                            else
                            {
                                // Both names are upper-cased with Locale.US before the contains
                                // test, so doc matches MyDocs and readme.docx. An empty query
                                // matches every name and returns every entry walked.
                                if (aListFile.getName().toUpperCase(Locale.US).contains(query.toUpperCase(Locale.US))) {
                                    searchResult.add(new CFile(aListFile.getAbsolutePath()));
                                }
                                walkin(aListFile, query, useRoot);
                                // Published after the directory's whole subtree has been walked.
                                publishProgress(aListFile.getAbsolutePath());
                            }
                        } else {
                            // Files use the same case-insensitive contains test as directories.
                            if (aListFile.getName().toUpperCase(Locale.US).contains(query.toUpperCase(Locale.US))) {
                                searchResult.add(new CFile(aListFile.getAbsolutePath()));
                            }
                        }
                    }
                }
            }
        }
    }

}
