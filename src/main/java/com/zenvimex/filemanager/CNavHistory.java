package com.zenvimex.filemanager;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

/**
 * Stores a navigation history entry: the file and the list and grid positions.
 * 
 */
public class CNavHistory {

	/** The current file or directory. */
	private CFile mFile;

	/** The current grid position */
	private int mGridPosition;

	/** The current list offset */
	private int mListOffset;

	/** The current list position */
	private int mListPosition;

	/**
	 * Instantiates a new CNavHistory object.
	 * 
	 * @param file
	 *            current file
	 * 
	 * @param lv
	 *            current ListView
	 * 
	 * @param gv
	 *            current GridView
	 */
	public CNavHistory(CFile file, ListView lv, GridView gv) {
		// Null arguments leave the matching fields at null or 0.
		if (file != null) {
			mFile = file;
		}

		if (lv != null) {
			mListPosition = lv.getFirstVisiblePosition();
			// The first visible child's top, in pixels, is stored with its position so the exact
			// scroll can be restored. An empty list gives offset 0.
			View view = lv.getChildAt(0);
			mListOffset = (view == null) ? 0 : view.getTop();
		}

		if (gv != null) {
			// Only the position is stored for the grid, not a pixel offset.
			mGridPosition = gv.getFirstVisiblePosition();
		}

	}

	/**
	 * Gets the file.
	 * 
	 * @return the current file
	 */
	public CFile getFile() {
		return mFile;
	}

	/**
	 * Gets the grid position.
	 * 
	 * @return the grid position
	 */
	public int getGridPosition() {
		return mGridPosition;
	}

	/**
	 * Gets the list offset.
	 * 
	 * @return the list offset
	 */
	public int getListOffset() {
		return mListOffset;
	}

	/**
	 * Gets the list position.
	 * 
	 * @return the list position
	 */
	public int getListPosition() {
		return mListPosition;
	}
}
