/*
 * Shows the properties of one file or folder, whose path and root flag arrive as intent extras,
 * and lets the user change its owner, group and other permission bits. onCreate reads the
 * thumbnail preference, binds the views through getInterfaceObjects, then fills the screen through
 * setCurrentFileData. When the path is the external storage root, storage totals replace the file
 * size, and a background task computes the file size itself. All nine permission check boxes share
 * one click listener that rebuilds the full permission set from every box and writes it back.
 */
package com.zenvimex.filemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenvimex.filemanager.asynctasks.CGetFileSize;
import com.zenvimex.filemanager.helpers.CGetFileSizeHelper;

import java.io.IOException;

public class AProperties extends ActionBarActivity
{
	private TextView tvPropFileName;
	private TextView tvPropFileSize;
	private TextView tvPropFileMimeType;
	private TextView tvPropFileDateTime;
	private TextView tvPropFileLocation;
	private ImageView ivPropIcon;
	private TextView tvPropHidden;
	private TextView tvPropReadable;
	private TextView tvPropWritable;
	private TextView tvPropStorageSizeValue;
	private TextView tvPropStorageFreeValue;
	private TextView tvPropStorageUsedValue;
	private LinearLayout linearlayoutStorageSize;
	private LinearLayout linearlayoutFileSize;
	private TableLayout tablelayoutProperties;
	private TableLayout tablelayoutRootPermissions;

	private CheckBox cbOwnerReadable;
	private CheckBox cbOwnerWritable;
	private CheckBox cbOwnerExecutable;
	private CheckBox cbGroupReadable;
	private CheckBox cbGroupWritable;
	private CheckBox cbGroupExecutable;
	private CheckBox cbOtherReadable;
	private CheckBox cbOtherWritable;
	private CheckBox cbOtherExecutable;

	/**
	 * Built from the CURRENT_FILE extra in onCreate, then read both by setCurrentFileData and by
	 * the permission click listener.
	 */
	private CFile mCurrentFile;
	/**
	 * Passed to both getPermissions and setPermissions, so reading and writing the bits use the
	 * same access mode.
	 */
	private boolean mUseRoot;
	private Resources mRes;
	/**
	 * Read once in onCreate with a default of false; it decides whether an image, APK or video
	 * icon may be replaced by a thumbnail.
	 */
	private Boolean mShowthumbnails;
	
	/**
	 * On any click it reads all nine boxes, not just the clicked one. Unticking group write
	 * therefore writes a complete set in which the other eight bits stay as currently shown.
	 */
	private final View.OnClickListener permissionCheck_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The constructor arguments follow the order owner r/w/x, group r/w/x, other r/w/x.
			// Swapping two of them would write a box's state to the wrong bit.
			CFilePermissions perm = new CFilePermissions(cbOwnerReadable.isChecked(), cbOwnerWritable.isChecked(), cbOwnerExecutable.isChecked(), cbGroupReadable.isChecked(), cbGroupWritable.isChecked(), cbGroupExecutable.isChecked(), cbOtherReadable.isChecked(), cbOtherWritable.isChecked(), cbOtherExecutable.isChecked()); 
			CFileUtils.setPermissions(mCurrentFile, perm, mUseRoot);
		}
	};
	
  	/**
  	 * This must run after setContentView, because findViewById searches the inflated properties
  	 * layout, and it must run before setCurrentFileData, which uses every field bound here.
  	 */
  	private void getInterfaceObjects()
  	{
  		tvPropFileName = (TextView) findViewById(R.id.tvPropFileName);
  		tvPropFileSize = (TextView) findViewById(R.id.tvPropFileSize);
  		tvPropFileDateTime = (TextView) findViewById(R.id.tvPropFileDateTime);
  		tvPropFileMimeType= (TextView) findViewById(R.id.tvPropFileMimeType);
  		tvPropFileLocation =  (TextView) findViewById(R.id.tvPropFileLocation);
  		ivPropIcon = (ImageView) findViewById(R.id.ivPropIcon);
  		tvPropHidden = (TextView) findViewById(R.id.tvPropLabelHidden);
  		tvPropReadable = (TextView) findViewById(R.id.tvPropLabelReadable);
  		tvPropWritable = (TextView) findViewById(R.id.tvPropLabelWritable);
  		tvPropStorageSizeValue = (TextView) findViewById(R.id.tvPropStorageSizeValue);
  		tvPropStorageFreeValue = (TextView) findViewById(R.id.tvPropStorageFreeValue);
  		tvPropStorageUsedValue = (TextView) findViewById(R.id.tvPropStorageUsedValue);
  		linearlayoutStorageSize = (LinearLayout) findViewById(R.id.linearlayoutStorageSize);
  		linearlayoutFileSize = (LinearLayout) findViewById(R.id.linearlayoutFileSize);
  		tablelayoutProperties = (TableLayout) findViewById(R.id.tablelayoutProperties); 
  		tablelayoutRootPermissions = (TableLayout) findViewById(R.id.tablelayoutRootPermissions);
  		
  		cbOwnerReadable = (CheckBox) findViewById(R.id.cbPermReadOwner);
  		cbOwnerWritable = (CheckBox) findViewById(R.id.cbPermWriteOwner);
  		cbOwnerExecutable = (CheckBox) findViewById(R.id.cbPermExecOwner);
  		cbGroupReadable = (CheckBox) findViewById(R.id.cbPermReadGroup);
  		cbGroupWritable = (CheckBox) findViewById(R.id.cbPermWriteGroup);
  		cbGroupExecutable = (CheckBox) findViewById(R.id.cbPermExecGroup);
  		cbOtherReadable = (CheckBox) findViewById(R.id.cbPermReadOther);
  		cbOtherWritable = (CheckBox) findViewById(R.id.cbPermWriteOther);
  		cbOtherExecutable = (CheckBox) findViewById(R.id.cbPermExecOther);
  		
  		// A click listener fires only on user taps, so the setChecked calls in setCurrentFileData
  		// fill the boxes without triggering a permission write.
  		cbOwnerReadable.setOnClickListener(permissionCheck_OnClick);
  		cbOwnerWritable.setOnClickListener(permissionCheck_OnClick);
  		cbOwnerExecutable.setOnClickListener(permissionCheck_OnClick);
  		cbGroupReadable.setOnClickListener(permissionCheck_OnClick);
  		cbGroupWritable.setOnClickListener(permissionCheck_OnClick);
  		cbGroupExecutable.setOnClickListener(permissionCheck_OnClick);
  		cbOtherReadable.setOnClickListener(permissionCheck_OnClick);
  		cbOtherWritable.setOnClickListener(permissionCheck_OnClick);
  		cbOtherExecutable.setOnClickListener(permissionCheck_OnClick);
  	}
  	
  	@Override
  	public void onCreate(Bundle savedInstanceState)
  	{
  		super.onCreate(savedInstanceState);
  		setContentView(R.layout.properties);
  		
  		// The Up arrow this enables is handled in onOptionsItemSelected, where it finishes the
  		// activity.
  		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  		
  		mRes = getResources();
  		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
  		// The preference key comes from a string resource, and an unset preference reads as false,
  		// so thumbnails stay off by default.
  		mShowthumbnails = settings.getBoolean(mRes.getString(R.string.p_key_showthumbnails), false);
  		
  		getInterfaceObjects();
  		
  		// get path and file
  		Intent intentProperties = getIntent();
  		Bundle extrasProperties = intentProperties.getExtras();
        // The starting intent must carry extras holding the path under CURRENT_FILE. USE_ROOT
        // reads as false when the extra is absent.
        mCurrentFile = new CFile(extrasProperties.getString(CConstants.CURRENT_FILE));
        mUseRoot = extrasProperties.getBoolean(CConstants.USE_ROOT);
  		setCurrentFileData(mCurrentFile);
  	}
  	
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) 
    { 
    	boolean result;
    	
        switch (item.getItemId()) 
        { 
            // The action bar Up button closes this screen and consumes the event; any other item
            // is passed to the superclass.
            case android.R.id.home: 
                finish(); 
                result = true;
                break; 
        default: 
            result = super.onOptionsItemSelected(item); 
        } 

        return result; 
    }	
  	
  	
  	
  	/**
  	 * Fills the views in a fixed order: icon, name, date, parent folder, MIME type, size or
  	 * storage totals, optional thumbnail, flag ticks, permission boxes, and finally which table is
  	 * visible. The generic icon is set first so that a thumbnail found later can overwrite it.
  	 */
  	private void setCurrentFileData(CFile currentFile)
    {
    	// set icon
    	ivPropIcon.setImageResource(CFileUtils.getFileIcon(currentFile, CFileUtils.eIconSize.LARGE));
    	
    	// set the file name
    	tvPropFileName.setText(currentFile.getName());
    	
    	// set the modified date
    	tvPropFileDateTime.setText(CFileUtils.getLastModDateTime(currentFile));

    	// set the parent directory
    	tvPropFileLocation.setText(currentFile.getParentFile().getAbsolutePath());
    	
    	// set the mimetype
    	tvPropFileMimeType.setText(CFileUtils.getMimetype(currentFile));

    	// set the size
    	String currFilePath = currentFile.getAbsolutePath();
    	String extStorDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    	// The absolute paths must match exactly, so only the storage root itself shows storage
    	// totals. A subfolder such as the root plus "/DCIM" takes the file size branch.
    	if( currFilePath.equals(extStorDir) )
    	{
    		// show the storage infos
    		linearlayoutStorageSize.setVisibility(View.VISIBLE);
    		// Exactly one of the two size rows is visible at a time, and each branch hides the
    		// other row.
    		linearlayoutFileSize.setVisibility(View.GONE);
    		CStorageInfo storageinfo = new CStorageInfo(this);
    		tvPropStorageSizeValue.setText(storageinfo.getTotalExternalSize());
    		tvPropStorageFreeValue.setText(storageinfo.getTotalExternalAvailable());
    		tvPropStorageUsedValue.setText(storageinfo.getTotalExternalUsed());
    	}
    	else
    	{
    		// show the file size
    		linearlayoutStorageSize.setVisibility(View.GONE);
    		linearlayoutFileSize.setVisibility(View.VISIBLE);
    		// The helper bundles the file, the target text view and the resources. CGetFileSize
    		// fills tvPropFileSize asynchronously, so the size may appear after this method has
    		// returned.
    		CGetFileSizeHelper helper = new CGetFileSizeHelper(currentFile, tvPropFileSize, mRes);
    		new CGetFileSize().execute(helper);
    	}
    	
    	// set the image/thumbnail
    	if( (CFileUtils.isImage(currentFile) || CFileUtils.isAPK(currentFile) || CFileUtils.isVideo(currentFile)) && mShowthumbnails )
    	{
    		// The large icon set at the top stays in place unless this thumbnail reports that one
    		// exists.
    		CThumbnail tn = new CThumbnail(currentFile, getApplicationContext(), CFileUtils.eIconSize.LARGE);
    		if( tn.fileHasThumbnail() )
    			ivPropIcon.setImageBitmap(tn.getThumbnail());
    	}
    	
    	
    	// show a tick or a cross for the hidden/readable/writable flags
    	TypedArray atts = obtainStyledAttributes(R.styleable.ListSelect);
    	// Positions 5 and 6 of the ListSelect attributes provide the theme's tick and cross
    	// drawables, which all three flag rows share.
    	Drawable checkEnabled = atts.getDrawable(5);
    	Drawable checkDisabled = atts.getDrawable(6);
    	// Each flag row puts its drawable on the right side only; the left, top and bottom slots
    	// are passed as null.
    	if( currentFile.isHidden() )
    		tvPropHidden.setCompoundDrawablesWithIntrinsicBounds(null, null, checkEnabled, null);
    	else
    		tvPropHidden.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDisabled, null);

    	if( currentFile.canRead() )
    		tvPropReadable.setCompoundDrawablesWithIntrinsicBounds(null, null, checkEnabled, null);
    	else
    		tvPropReadable.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDisabled, null);
    	
    	if( currentFile.canWrite() )
    		tvPropWritable.setCompoundDrawablesWithIntrinsicBounds(null, null, checkEnabled, null);
    	else
    		tvPropWritable.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDisabled, null);

    	
    	// get the permissions
    	CFilePermissions perm = CFileUtils.getPermissions(currentFile, mUseRoot);
    	// When permissions cannot be read, the boxes keep their layout defaults, and the check
    	// below keeps the root permission table hidden.
    	if( perm != null )
    	{
    		cbOwnerReadable.setChecked(perm.isOwnerReadable());
    		cbOwnerWritable.setChecked(perm.isOwnerWriteable());
    		cbOwnerExecutable.setChecked(perm.isOwnerExecutable());
    		cbGroupReadable.setChecked(perm.isGroupReadable());
    		cbGroupWritable.setChecked(perm.isGroupWriteable());
    		cbGroupExecutable.setChecked(perm.isGroupExecutable());
    		cbOtherReadable.setChecked(perm.isOtherReadable());
    		cbOtherWritable.setChecked(perm.isOtherWriteable());
    		cbOtherExecutable.setChecked(perm.isOtherExecutable());
    	}

    	// Starts as true, so if resolving a canonical path throws, the file counts as on external
    	// storage and the general properties table is shown.
    	boolean isPathOnSDcard = true;
    	try {
			String sdcard = Environment.getExternalStorageDirectory().getCanonicalPath();
			// Canonical paths resolve links before the prefix test. The test is true for the
			// storage root itself and for anything below it.
			isPathOnSDcard = currentFile.getCanonicalPath().startsWith(sdcard);    		
    	} catch (IOException e) {}
    	// The permission table appears only when permissions were read and the file lies outside
    	// external storage; in every other case the general table is shown.
    	if( perm != null && !isPathOnSDcard )
    	{
    		tablelayoutProperties.setVisibility(View.GONE);
    		tablelayoutRootPermissions.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		tablelayoutProperties.setVisibility(View.VISIBLE);
    		tablelayoutRootPermissions.setVisibility(View.GONE);
    	}
    }
}
