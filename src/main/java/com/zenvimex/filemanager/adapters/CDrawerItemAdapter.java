/*
 * Renders drawer items as single text rows with a folder icon, indented by depth. getView names
 * each row after the item's file, gives the current item a tinted open-folder icon and the others
 * a closed one, and sets the left padding from the item's level.
 */
package com.zenvimex.filemanager.adapters;

import android.content.Context;
import android.content.res.Resources;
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

public class CDrawerItemAdapter extends ArrayAdapter<CDrawerItem> 
{
	private final Context mCntxt;
	private final Resources mRes;
	private final ArrayList<CDrawerItem> mArrDrawerItems;
	private final int mFolderColor;

	static class ViewHolder	
	{
		TextView tvDrawerItem;
	}	
	
	public CDrawerItemAdapter (Context context, int textViewResourceId, ArrayList<CDrawerItem> items, int foldercolor)
	{
		super(context, textViewResourceId, items);
		this.mArrDrawerItems = items;
		this.mCntxt = context;
		this.mRes = mCntxt.getResources();
		this.mFolderColor = foldercolor;
	}
	
	@Override
  public View getView(int position, View convertView, ViewGroup parent) 
	{	
		ViewHolder holder = null;
		View v = convertView;
		
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) mCntxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.drawerlistitem, null);
      
			holder = new ViewHolder();
			holder.tvDrawerItem = (TextView) v.findViewById(R.id.tvDrawerItem);
			v.setTag(holder);
		}
		else
			holder = (ViewHolder) v.getTag();

		String filename = mArrDrawerItems.get(position).getFile().getName();
		// File.getName() returns an empty string for the root directory, so that entry is labelled
		// "/".
		if ("".equalsIgnoreCase(filename))
			filename = "/";
		
		holder.tvDrawerItem.setText(filename);
		
		if (mArrDrawerItems.get(position).getIsCurrent())
		{
      // Only the current entry's icon takes the folder color; the closed icon is drawn untinted.
      Drawable icon = mRes.getDrawable(R.drawable.ic_action_folder_open_blue);
      icon.setColorFilter(mFolderColor, PorterDuff.Mode.SRC_ATOP);
      
			holder.tvDrawerItem.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
		else
			holder.tvDrawerItem.setCompoundDrawablesWithIntrinsicBounds(mRes.getDrawable(R.drawable.ic_action_folder_closed), null, null, null);
		
		// Left padding is set on every call, so a recycled view never keeps a previous row's
		// indent; level 2 gives twice DRAWERITEM_INDENT, while the other three paddings keep their
		// values.
		int left = mArrDrawerItems.get(position).getLevel() * CConstants.DRAWERITEM_INDENT;
		int right = holder.tvDrawerItem.getPaddingRight();
		int top =	holder.tvDrawerItem.getPaddingTop();
		int bottom =	holder.tvDrawerItem.getPaddingBottom();
		
		holder.tvDrawerItem.setPadding(left, top, right, bottom);

		return v;
	} 
}
