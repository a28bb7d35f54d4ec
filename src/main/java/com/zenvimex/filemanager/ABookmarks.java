package com.zenvimex.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialogCompat;
import com.zenvimex.filemanager.adapters.CBookmarkAdapter;

import java.util.ArrayList;

/**
 * Activity for displaying and interacting with bookmarks. Bookmarks
 * are displayed in an adapter. 
 * The user can edit and delete the selected bookmark(s)
 */

public class ABookmarks extends ActionBarActivity {

	/**
	 * Private members
	 * */
	private Context mContext;
	private Resources mRes;
	private CBookmarkList mBookmarksList;
	private CBookmarkAdapter mInterfaceAdapter;
	private ActionMode mCAB;

	/** Set by the user with a long press or through ActionMode.Callback */
	private boolean mMultiSelect = false;

	/** true if a multi-finger touch occurred */
	private boolean mTwoFingerTapDetected = false;

	/** Listen for touches within the Listview to interpret multi-finger touches */
	private final View.OnTouchListener lvBrowser_OnTouch = new View.OnTouchListener() {

		// Returning false below leaves the touch unconsumed, so the ListView still scrolls and
		// still raises its item click after this listener runs.
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// The mask strips the pointer-index bits that ACTION_POINTER_DOWN carries, so a second
			// or third finger going down matches the case no matter which finger it is.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				if (mMultiSelect) {
					// The count includes the finger just placed. A three-finger touch passes
					// through two pointers first, so select-all runs before the clear.
					if (event.getPointerCount() == 3) {
						// Three finger tap clears the selection
						mTwoFingerTapDetected = true;
						mInterfaceAdapter.clearSelection();
					}
					if (event.getPointerCount() == 2) {
						// Two finger tap selects all
						mTwoFingerTapDetected = true;
						mInterfaceAdapter.setAllSelected();
					}
					// This is a no-op apart from a log line if no action mode is open.
					setCabMenu(mCAB);
				}
				break;
			default:
				break;
			}
			// The touch is never consumed here, so a multi-finger tap is still followed by an
			// ordinary item click.
			return false;
		}
	};

	/** On click listener for the bookmark list */
	private final AdapterView.OnItemClickListener lvBookmarks_OnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mMultiSelect) {
				// The flag is cleared only in the else branch, so it swallows exactly the next
				// click in multi-select mode. This stops the click that follows a multi-finger tap
				// from toggling a row.
				if (mTwoFingerTapDetected == false) {
					boolean isChecked = mInterfaceAdapter
							.isPositionChecked(position);
					if (isChecked == false) {
						mInterfaceAdapter.addSelection(position, true);
					} else {
						mInterfaceAdapter.removeSelection(position);
					}
					setCabMenu(mCAB);
				} else {
					mTwoFingerTapDetected = false;
				}
			} else {
				// Outside multi-select mode, a click opens the bookmark instead of toggling it.
				CBookmark selBookmark = (CBookmark) parent
						.getItemAtPosition(position);
				openBookmark(selBookmark);
			}
		}
	};

	/**
	 * Update the CAB title and menu items to match the number of selected
	 * bookmarks
	 * */
	private void setCabMenu(ActionMode cab) {
		// mCAB is non-null only between onCreateActionMode and onDestroyActionMode.
		if (cab != null) {
			Menu menu = cab.getMenu();
			int nbrSelected = mInterfaceAdapter.getCurrentCheckedPositions()
					.size();
			cab.setTitle(Integer.toString(nbrSelected));
			// Edit reads only the first selected bookmark, so it is offered just for exactly one
			// selection. Delete is offered for one or more, and with zero both are hidden.
			if (nbrSelected > 1) {
				menu.findItem(R.id.bookmarkEdit).setVisible(false);
				menu.findItem(R.id.bookmarkDelete).setVisible(true);
			} else if (nbrSelected == 1) {
				menu.findItem(R.id.bookmarkEdit).setVisible(true);
				menu.findItem(R.id.bookmarkDelete).setVisible(true);
			} else {
				menu.findItem(R.id.bookmarkEdit).setVisible(false);
				menu.findItem(R.id.bookmarkDelete).setVisible(false);
			}
		} else {
			Log.e(CConstants.LOGTAG, "ERROR: Bookmarks menu not set");
		}
	}

	/** Initializes on click listener for long click */
	private final AdapterView.OnItemLongClickListener lvBookmarks_OnLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
				long id) {

			// onCreateActionMode runs within this call and sets mCAB and mMultiSelect, so
			// setCabMenu below sees the new mode.
			startSupportActionMode(actionMode_CallBack);

			// set row selected
			mInterfaceAdapter.addSelection(pos, true);

			// update selected items
			setCabMenu(mCAB);

			// Returning true consumes the long press so no item click follows it.
			return true;
		}
	};

	/**
	 * Initializes callback for the CAB for multiple
	 * selections from long touch
	 * */
	private final ActionMode.Callback actionMode_CallBack = new ActionMode.Callback() {

		// Ending the mode clears the selection and nulls mCAB, so later menu updates only log.
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Set or reset multiselect
			mInterfaceAdapter.clearSelection();
			mMultiSelect = false;
			mCAB = null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.bookmark_context_menu, menu);
			mMultiSelect = true;
			mCAB = mode;

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			setCabMenu(mode);
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Respond to clicks on the actions in the CAB
			boolean bResult = true;
			switch (item.getItemId()) {
			case R.id.bookmarkEdit:
				actionEdit(mode);
				break;
			case R.id.bookmarkDelete:
				actionDelete(mode);
				break;
			default:
				bResult = false;
				break;
			}
			// Unknown items return false so other handlers may take them.
			return bResult;
		}
	};

	/**
	 * Deletes the selected bookmarks after confirmation
	 * @param mode 
	 */
	private void actionDelete(final ActionMode mode) {
		// Show a confirmation dialog with yes/no
		final ArrayList<CBookmark> selectedBookmarks = mInterfaceAdapter
				.getCurrentCheckedBookmarks();

		// The selection was captured before the dialog opened, so the confirmed list is what gets
		// deleted. The dialog is not cancelable, so only yes or no closes it.
		MaterialDialogCompat.Builder builder = new MaterialDialogCompat.Builder(this);
		builder.setMessage(mRes.getString(R.string.s_confirmbookmarkdelete))
				.setTitle(mRes.getString(R.string.s_delete)).setCancelable(false)
				.setPositiveButton(R.string.s_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Delete the bookmarks and update
								for( CBookmark bm : selectedBookmarks){
									bm.deleteBookmark();
								}								
								mBookmarksList.Refresh();
								mInterfaceAdapter.notifyDataSetChanged();
								// Finishing the mode triggers onDestroyActionMode, which clears
								// the selection.
								mode.finish();
							}
						})
				.setNegativeButton(R.string.s_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		// Show the dialog
		builder.create().show();
	}

	/**
	 * Launch a dialog for editing the name and/or path of a bookmark.
	 * @param mode 
	 */
	private void actionEdit(final ActionMode mode) {

		// get edittext dialog
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.bookmarkdialog,
				(ViewGroup) findViewById(R.id.linearlayoutInputDialog));

		// the edit texts
		final EditText editBookmarkName = (EditText) layout
				.findViewById(R.id.editBookmarkName);
		final EditText editBookmarkPath = (EditText) layout
				.findViewById(R.id.editBookmarkPath);

		// Get the bookmark to edit
		ArrayList<CBookmark> selectedBookmarks = mInterfaceAdapter
				.getCurrentCheckedBookmarks();
		// Needs at least one checked bookmark, and the CAB shows edit only when exactly one is
		// checked.
		CBookmark selectedBookmark = selectedBookmarks.get(0);
		editBookmarkName.setText(selectedBookmark.getDescr());
		editBookmarkPath.setText(selectedBookmark.getPath());

		// Limit the characters for the path
		CFileNameInputFilter filter = new CFileNameInputFilter();
		editBookmarkPath.setFilters(new CFileNameInputFilter[] { filter });

		// Get the dialog to edit
		MaterialDialogCompat.Builder alert = new MaterialDialogCompat.Builder(
				this);
		alert.setTitle(mRes.getString(R.string.s_editbookmark));
		alert.setView(layout);
		alert.setPositiveButton(R.string.s_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						// The id comes from the edited path; a valid edit replaces the selected bookmark.
						int fileHash = new CFile(editBookmarkPath
								.getText().toString()).hashCode();

						CBookmark newBookmark = new CBookmark(mContext, fileHash,
								editBookmarkPath.getText().toString(),
								editBookmarkName.getText().toString());

						// Save the edited bookmark
						if (newBookmark.isValid()) {
							// Replace the selected bookmark
							selectedBookmark.deleteBookmark();
							newBookmark.saveBookmark();
							// Recreate the bookmark list, refresh the adapter
							mBookmarksList.Refresh();
							mInterfaceAdapter.notifyDataSetChanged();
						} else {
							// Toast an error if unable to save the bookmark
							Toast.makeText(
									mContext,
									mRes.getString(R.string.s_unablesavebookmark),
									Toast.LENGTH_LONG).show();
						}
						// The mode ends whether or not the save succeeded.
						mode.finish();
					}
				});

		alert.setNegativeButton(R.string.s_cancel,
				new DialogInterface.OnClickListener() {
					// Cancel leaves the action mode and its selection in place.
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do nothing
					}
				});
		alert.show();

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bookmarks);			
		// Set action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Set context/reference
		mContext = getApplicationContext();
		mRes = getResources();

		// Initialize the bookmark list view
		ListView lvBookmarks = (ListView) findViewById(R.id.lvBookmarks);
		lvBookmarks.setOnItemClickListener(lvBookmarks_OnClick);
		lvBookmarks.setVerticalFadingEdgeEnabled(false);
		lvBookmarks.setOnItemLongClickListener(lvBookmarks_OnLongClickListener);
		lvBookmarks.setOnTouchListener(lvBrowser_OnTouch);

		// Load the bookmarks list
		mBookmarksList = new CBookmarkList(this);

		// Array adapter
		ArrayList<CBookmark> arrAllBookmarks = mBookmarksList.getBookmarkList();
		mInterfaceAdapter = new CBookmarkAdapter(this, R.layout.bookmarkrow,
				arrAllBookmarks);
		lvBookmarks.setAdapter(mInterfaceAdapter);
	}

	/**
	 * Return the path of the selected bookmark to the calling activity
	 */
	private void openBookmark(final CBookmark bookmark) {
		// Existence is checked at click time, so only existing paths are returned to the caller.
		final CFile selDirectory = new CFile(bookmark.getPath());
		if (selDirectory.exists()) {
			// Select the specified folder and return to the caller
			Intent intent = getIntent();
			// The caller reads the result under this key.
			intent.putExtra(CConstants.EXTRA_PATH, bookmark.getPath());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// Alert and give the option to delete invalid bookmarks
			MaterialDialogCompat.Builder builder = new MaterialDialogCompat.Builder(this);
			// With no negative button and setCancelable(false), OK is the only way to close this
			// dialog, and it deletes the bookmark.
			builder.setMessage(
					mRes.getString(R.string.s_confirminvalidbookmarkdelete))
					.setTitle(mRes.getString(R.string.s_delete))
					.setCancelable(false)
					.setPositiveButton(R.string.s_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Delete the bookmark and recreate
									bookmark.deleteBookmark();
									// the bookmark list and refresh the adapter
									mBookmarksList.Refresh();
									mInterfaceAdapter.notifyDataSetChanged();
								}
							});
			// Show the dialog
			builder.create().show();
		}
	}

}
