/*
 * Binds files to list or grid cells with an icon, a symlink or executable badge, a detail line and
 * an optional thumbnail, and tracks a multi-selection keyed by position. getView picks the cell
 * layout from the parent's type and draws selection by recoloring the icon background and swapping
 * in a tick. toggleScrolling, setIconSize and showThumbnails only change fields read by getView,
 * so they take effect on the next redraw. Selection changes call notifyDataSetChanged themselves.
 */
package com.zenvimex.filemanager.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvimex.filemanager.CFile;
import com.zenvimex.filemanager.CFileUtils;
import com.zenvimex.filemanager.CThumbnail;
import com.zenvimex.filemanager.R;

import java.util.ArrayList;

public class CFileAdapter extends ArrayAdapter<CFile> 
{
	private final Context mContext;
	private final ArrayList<CFile> mItems;
	/**
	 * Position to checked state; absent positions read as false, and the checked getters skip
	 * explicit false entries.
	 */
	private SparseBooleanArray mSelection = new SparseBooleanArray();
	
	private CFileUtils.eIconSize mIconSize;
	private final Resources mRes;
	private boolean mShowThumbnails;
	private final boolean mUseRoot;
	private final int mFolderColor;

	/**
	 * While true, getView shows type placeholders instead of building thumbnails.
	 */
	private boolean mScrolling = false;


	static class ViewHolder
  {
    TextView tvFilename;
    TextView tvFilesize;
    ImageView ivIcon;
    ImageView ivSymlink;
    LinearLayout llRow;
  }

  public CFileAdapter(Context context, int textViewResourceId, ArrayList<CFile> items, boolean showtn, CFileUtils.eIconSize isize, boolean useroot, int foldercolor)
	{
		super(context, textViewResourceId, items);
		this.mItems = items;
		this.mContext = context;
		this.mShowThumbnails = showtn;
		this.mIconSize = isize;
		this.mRes = context.getResources();
		this.mUseRoot = useroot;
		this.mFolderColor = foldercolor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null; 
		View v = convertView;
		
		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// The layout is chosen only when a view is inflated, so a recycled view keeps the
			// layout of the parent it was made for.
			if (parent instanceof GridView)
				v = vi.inflate(R.layout.rowgrid, parent, false);
			else
				v = vi.inflate(R.layout.row, parent, false);
				
			holder = new ViewHolder();
      holder.tvFilename = (TextView) v.findViewById(R.id.tvFilename);
      holder.tvFilesize = (TextView) v.findViewById(R.id.tvFilesize);
      holder.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
      holder.ivSymlink = (ImageView) v.findViewById(R.id.ivSymlink);
      holder.llRow =  (LinearLayout) v.findViewById(R.id.linearlayoutRowSelect);
      v.setTag(holder);      
		}
		
		else
			holder = (ViewHolder) v.getTag();
		
		try
		{
			CFile o = mItems.get(position);

			if (o != null) 
			{
				// The root setting is applied to the file before the type, size and link checks
				// below.
				o.setUseRoot(mUseRoot);
		  	holder.tvFilename.setText(o.getName());
			  
			  // Special icon for a folder
			  if (o.isDirectory())
			  {
			    // Folder icons are tinted with the folder color; file icons are drawn as they are.
			    Drawable icon = mContext.getResources().getDrawable(CFileUtils.getFileIcon(o, mIconSize));
			    icon.setColorFilter(mFolderColor, PorterDuff.Mode.SRC_ATOP);
			    holder.ivIcon.setImageDrawable(icon);
			  }
			  else
			    holder.ivIcon.setImageResource(CFileUtils.getFileIcon(o, mIconSize));
			  
			  // Special icon for symlinks or executable files
			  if (o.isExecutable())
			  {
			  	// Executable is tested before symlink, so a file that is both shows the executable
			  	// badge.
			  	if (mIconSize == CFileUtils.eIconSize.SMALL)
			  		holder.ivSymlink.setImageResource(R.drawable.s_executable);
			  	else
			  		holder.ivSymlink.setImageResource(R.drawable.l_executable);
	  			
	  			// INVISIBLE rather than GONE in the else branch keeps the badge's space, so names
	  			// stay aligned.
	  			holder.ivSymlink.setVisibility(View.VISIBLE);
			  }
			  else if (o.isSymlink())
			  { 
			  	holder.ivSymlink.setImageResource(R.drawable.symlink);
				  holder.ivSymlink.setVisibility(View.VISIBLE);
			  }
			  else
			  	holder.ivSymlink.setVisibility(View.INVISIBLE);
			  
			  // Display file details
			  if (parent instanceof GridView)
			  	holder.tvFilesize.setText(CFileUtils.getDisplaySize(o, mUseRoot).replace("<files>", mRes.getString(R.string.s_files)));
			  else
			  	holder.tvFilesize.setText(CFileUtils.getDisplaySizeDate(o, mUseRoot).replace("<files>", mRes.getString(R.string.s_files)));
			  
			  // Load thumbnails (images, apks, videos); placeholder icons while scrolling
			  if ((CFileUtils.isImage(o) || CFileUtils.isAPK(o) || CFileUtils.isVideo(o)) && (mShowThumbnails) && (o.isDirectory() == false))
			  {
		  		// Only non-directory images, APKs and videos with thumbnails enabled get here; if
		  		// no thumbnail exists, the icon set above stays.
		  		if (!mScrolling)
		  		{
				  	CThumbnail tn = new CThumbnail(o, mContext, mIconSize);
			  	  if (tn.fileHasThumbnail())
			  		    holder.ivIcon.setImageBitmap(tn.getThumbnail());
		  		}
		  		else
		  		{
		  			// APK is tested first, then video, and anything else is drawn with the photo
		  			// placeholder.
		  			if (CFileUtils.isAPK(o))
		  			{
		  		  	if (mIconSize == CFileUtils.eIconSize.SMALL)
		  		  		holder.ivIcon.setImageResource(R.drawable.s_file_apk);
		  		  	else
		  		  		holder.ivIcon.setImageResource(R.drawable.l_file_apk);
		  			}
		  			else if (CFileUtils.isVideo(o))
		  			{
		  		  	if (mIconSize == CFileUtils.eIconSize.SMALL)
		  		  		holder.ivIcon.setImageResource(R.drawable.s_file_video);
		  		  	else
		  		  		holder.ivIcon.setImageResource(R.drawable.l_file_video);
		  			}
		  			else
		  			{
		  		  	if (mIconSize == CFileUtils.eIconSize.SMALL)
		  		  		holder.ivIcon.setImageResource(R.drawable.s_file_photo);
		  		  	else
		  		  		holder.ivIcon.setImageResource(R.drawable.l_file_photo);
		  			}
		  		}			    	
			  }
			  

			  // Display selection state
			 	final TypedArray atts = mContext.obtainStyledAttributes(R.styleable.ListSelect);
			 	// This runs after the thumbnail step, so a selected row shows the tick in place of
			 	// its thumbnail.
			 	if (isPositionChecked(position))
				{
			 		// Attribute index 3 colors a selected icon's background and index 4 an
			 		// unselected one, each falling back to black.
			 		holder.ivIcon.setBackgroundColor(atts.getColor(3, Color.BLACK));
			 		
			 		if (CFileUtils.isVideo(o) || CFileUtils.isImage(o))
			 		{
			  	  if (mIconSize == CFileUtils.eIconSize.SMALL)
			  			holder.ivIcon.setImageResource(R.drawable.s_tick);
			  		else
			  			holder.ivIcon.setImageResource(R.drawable.l_tick);
			 		}
			 		else
			 		{
			 			if (mIconSize == CFileUtils.eIconSize.SMALL)
			 				holder.ivIcon.setImageResource(R.drawable.s_tick);
			 			else
			 				holder.ivIcon.setImageResource(R.drawable.l_tick);
			 		}

				}
				else
				{
					holder.ivIcon.setBackgroundColor(atts.getColor(4, Color.BLACK));
				}
			  
				// Releases the TypedArray once both colors have been read.
				atts.recycle();

				// No file details for small icons
				if (mIconSize == CFileUtils.eIconSize.SMALL)
					holder.tvFilesize.setVisibility(View.GONE);
				else
					holder.tvFilesize.setVisibility(View.VISIBLE);
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			// A position past the end of the list draws the generic error text instead of failing
			// the whole list.
			holder.tvFilename.setText(R.string.s_genericerror);
			holder.tvFilesize.setText(R.string.s_genericerror);
		}
	
		return v;
	}
	
	public void setIconSize(CFileUtils.eIconSize is)
	{
		this.mIconSize = is;
	}	
	
	public void showThumbnails(boolean value)
	{
		mShowThumbnails = value;
	}
	
	/**
	 * Meant to be set while the list moves so that scrolling does not load thumbnails for every
	 * cell passed.
	 */
	public void toggleScrolling(boolean isScrolling)
	{
		mScrolling = isScrolling;
	}

	public void addSelection(int position, boolean value) 
	{
		mSelection.put(position, value);
		notifyDataSetChanged();
	}

	/**
	 * Marks every position from 0 to size minus 1; for 3 files the keys are 0, 1 and 2.
	 */
	public void setAllSelected()
	{
		mSelection.clear();
		for (int i=0; i < mItems.size(); i++)
		{
			mSelection.put(i, true);
		}
		
		notifyDataSetChanged();		
	}
	
	public boolean isPositionChecked(int position) 
	{
		return mSelection.get(position);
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
	
	/**
	 * Keys come back in ascending order, so checking rows 4 and then 1 returns file 1 before file
	 * 4; positions refer to the list as it is now.
	 */
	public ArrayList<CFile> getCurrentCheckedFiles()
	{
		ArrayList<CFile> selFiles = new ArrayList<CFile>();
		
		for (int i=0; i < mSelection.size(); i++)
		{
			if (mSelection.valueAt(i))
			{
				selFiles.add(mItems.get(mSelection.keyAt(i)));
			}
		}
		
		return selFiles;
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
}
