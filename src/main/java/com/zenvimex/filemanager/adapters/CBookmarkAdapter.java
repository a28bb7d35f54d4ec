/*
 * Binds bookmarks to rows showing path and description, and tracks a multi-selection keyed by row
 * position in a SparseBooleanArray. The selection methods change that map and call
 * notifyDataSetChanged so getView repaints the row backgrounds. The checked-item getters turn
 * positions back into bookmarks, so they assume the list has not been reordered since the rows
 * were selected.
 */
package com.zenvimex.filemanager.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvimex.filemanager.CBookmark;
import com.zenvimex.filemanager.R;

import java.util.ArrayList;

public class CBookmarkAdapter extends ArrayAdapter<CBookmark> {

	private final Context mContext;
	private final ArrayList<CBookmark> mArrBookmarks;
	/**
	 * Maps row position to checked state; a position with no entry reads as false.
	 */
	private SparseBooleanArray mSelection = new SparseBooleanArray();
	
	static class ViewHolder
	{
		TextView tvBookmarkPath;
		TextView tvBookmarkDescr;
		LinearLayout llRow;
	}	
	
	public CBookmarkAdapter(Context context, int textViewResourceId, ArrayList<CBookmark> items)
	{
		super(context, textViewResourceId, items);
		this.mArrBookmarks = items;
		this.mContext = context;		
	}
	
	/**
	 * A false value is stored as an explicit entry, which the checked getters skip.
	 */
	public void addSelection(int position, boolean value) 
	{
		mSelection.put(position, value);
		notifyDataSetChanged();
	}

	/**
	 * Marks every position from 0 to size minus 1; for 3 bookmarks the keys are 0, 1 and 2.
	 */
	public void setAllSelected()
	{
		mSelection.clear();
		for (int i=0; i < mArrBookmarks.size(); i++)
		{
			mSelection.put(i, true);
		}
		
		notifyDataSetChanged();		
	}	
	
	public boolean isPositionChecked(int position) 
	{
		return mSelection.get(position);
	}
	
	public void removeSelection(int position) 
	{
		mSelection.delete(position);
		notifyDataSetChanged();		
	}
	
	public void clearSelection() 
	{
		// A fresh map drops all entries, including explicit false ones.
		mSelection = new SparseBooleanArray();
		notifyDataSetChanged();		
	}
	
	
	/**
	 * SparseBooleanArray keeps its keys ascending, so the result follows list order: checking row
	 * 4 and then row 1 returns bookmark 1 before bookmark 4.
	 */
	public ArrayList<CBookmark> getCurrentCheckedBookmarks()
	{
		ArrayList<CBookmark> selBookmarks = new ArrayList<CBookmark>();
		
		for (int i=0; i < mSelection.size(); i++)
		{
			if (mSelection.valueAt(i))
			{
				selBookmarks.add(mArrBookmarks.get(mSelection.keyAt(i)));
			}
		}
		
		return selBookmarks;
	}
	
	public ArrayList<Integer> getCurrentCheckedPositions()
	{
		ArrayList<Integer> selPositions = new ArrayList<Integer>();
		
		for (int i=0; i < mSelection.size(); i++)
		{
			if (mSelection.valueAt(i))
			{
				selPositions.add(mSelection.keyAt(i));
			}
		}
		
		return selPositions;
	}	
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		View v = convertView;
		
		// A row is inflated only when no view is recycled; a recycled view carries its ViewHolder
		// as the tag, so the view lookups are skipped.
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.bookmarkrow, null);
            
			holder = new ViewHolder();
			holder.tvBookmarkPath = (TextView) v.findViewById(R.id.tvBookmarkPath);
			holder.tvBookmarkDescr = (TextView) v.findViewById(R.id.tvBookmarkDescr);
			holder.llRow =  (LinearLayout) v.findViewById(R.id.linearlayoutBookmarkRow);
			v.setTag(holder);
		}
		else
			holder = (ViewHolder) v.getTag();

		CBookmark o = mArrBookmarks.get(position);
		if (o != null) {
				holder.tvBookmarkPath.setText(o.getPath());
				holder.tvBookmarkDescr.setText(o.getDescr());
		}
		
		// Highlight selected rows with the first ListSelect attribute color
		final TypedArray atts = mContext.obtainStyledAttributes(R.styleable.ListSelect);
		if (isPositionChecked(position))
		{
			holder.llRow.setBackgroundColor(atts.getColor(0, Color.BLACK));
		}
		else
		{
			holder.llRow.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// Returns the TypedArray to the framework once the color has been read.
		atts.recycle();

		return v;
    }	
}
