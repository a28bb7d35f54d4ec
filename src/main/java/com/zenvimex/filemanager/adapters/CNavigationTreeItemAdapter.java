/*
 * Supplies rows for a navigation tree list of CDrawerItem entries, where each row is a single
 * TextView showing the item's file name, a folder icon and a left indent that grows with the
 * item's level. Rows are recycled through a ViewHolder stored as the view tag. The current item
 * gets an open-folder icon tinted with the color given to the constructor.
 */
package com.zenvimex.filemanager.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvimex.filemanager.CConstants;
import com.zenvimex.filemanager.CDrawerItem;
import com.zenvimex.filemanager.R;

import java.util.ArrayList;

public class CNavigationTreeItemAdapter extends ArrayAdapter<CDrawerItem>{
	/**
	 * Caches the row's TextView so a recycled row skips findViewById; it is attached with setTag
	 * and read back with getTag.
	 */
	static class ViewHolder{
		TextView tvNavigationTreeItem;
	}
	
	private final Context mCntxt;
	private final ArrayList<CDrawerItem> mArrDrawerItems;
	private final Resources mRes;
	/**
	 * Applied with SRC_ATOP only to the open-folder icon of the current item.
	 */
	private final int mFolderColor;
	
	public CNavigationTreeItemAdapter(Context context, int textViewResourceId, ArrayList<CDrawerItem> objects, int foldercolor){
		super(context, textViewResourceId, objects);
		mArrDrawerItems = objects;
		mCntxt = context;
		mRes = mCntxt.getResources();
		mFolderColor = foldercolor;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		View rowview = convertView;
		ViewHolder viewHolder;
		
		// A null convertView means no row can be reused, so the layout is inflated and a new
		// holder attached; otherwise the holder from the earlier inflation is reused.
		if(rowview == null){
			LayoutInflater inflater=(LayoutInflater)mCntxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowview = inflater.inflate(R.layout.navigationtreeitem, null);
			
			viewHolder = new ViewHolder();
			viewHolder.tvNavigationTreeItem = (TextView) rowview.findViewById(R.id.tvNavigationTreeItem);					
			rowview.setTag(viewHolder);
		}else viewHolder = (ViewHolder) rowview.getTag();
		
		String filename = mArrDrawerItems.get(position).getFile().getName();
		// A file whose name is empty, as for the filesystem root, is shown as "/".
		if("".equalsIgnoreCase(filename)){
			filename = "/"; 
		}
		
		viewHolder.tvNavigationTreeItem.setText(filename);
		
		// Get the folder icon from the themed ListSelect attributes
		final TypedArray styledAttributes = mCntxt.obtainStyledAttributes(R.styleable.ListSelect);
		
		// The current item gets the open-folder drawable tinted with mFolderColor, and every other
		// item gets the themed drawable at index 7.
		if(mArrDrawerItems.get(position).getIsCurrent()){
			Drawable d = mRes.getDrawable(R.drawable.ic_action_folder_open_blue);
			d.setColorFilter(mFolderColor, PorterDuff.Mode.SRC_ATOP);
			viewHolder.tvNavigationTreeItem.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);		
		}else viewHolder.tvNavigationTreeItem.setCompoundDrawablesWithIntrinsicBounds(styledAttributes.getDrawable(7), null, null, null);
		
		// Recycled after both branches because a new TypedArray is obtained on every call.
		styledAttributes.recycle();
		
		// Indent the item according to its level
		int padLeft = CConstants.DRAWERITEM_INDENT * mArrDrawerItems.get(position).getLevel();
		// Only the left padding changes, and the other three sides are read back so the layout's
		// values are kept. For example, level 0 gives no indent and level 3 gives three times
		// DRAWERITEM_INDENT.
		int padRight = viewHolder.tvNavigationTreeItem.getPaddingRight();
		int padTop = viewHolder.tvNavigationTreeItem.getPaddingTop();
		int padBottom = viewHolder.tvNavigationTreeItem.getPaddingBottom();
		viewHolder.tvNavigationTreeItem.setPadding(padLeft, padTop, padRight, padBottom);
		
		return rowview;
	}
}
