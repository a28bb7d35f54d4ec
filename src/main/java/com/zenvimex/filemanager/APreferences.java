/*
 * Runs the file manager's settings screen. onCreate loads the preference XML, attaches click
 * listeners to the action entries (cache, media rescan, bookmarks, root tools, folder color,
 * release notes, credits) and removes entries that do not apply to the SDK level or build flavor.
 * onResume refreshes the column-count summaries, registers this activity as the shared-preference
 * change listener and fills in the version; onPause unregisters it, so changes are only tracked
 * while the screen is in front. The change callback resets empty column counts to their defaults
 * and keeps list summaries showing the chosen entry. On destroy, when root access is checked, the
 * system partition is remounted according to the mount checkbox.
 */
package com.zenvimex.filemanager;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialogCompat;
import com.stericson.RootTools.RootTools;
import com.zenvimex.filemanager.asynctasks.CCheckRootAccess;
import com.zenvimex.filemanager.helpers.CCheckRootHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Displays the preferences to customize the file manager. 
 */
public class APreferences extends PreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Looked up in onCreate. onResume and onSharedPreferenceChanged read its text to build a
	 * summary of the form "<count> <suffix>".
	 */
	private EditTextPreference mEditPortrait;
	private EditTextPreference mEditLandscape;
	/**
	 * Read in onDestroy to decide whether to remount the system partition. Forced unchecked and
	 * disabled when the flavor excludes root access.
	 */
	private CheckBoxPreference mPrefRootAccess;
	private CheckBoxPreference mPrefMountSystem;
	/**
	 * Assigned in onCreate after initSummaries. Every click listener and the change callback read
	 * it, so they depend on onCreate having run first.
	 */
	private Resources mRes;
	
	/*********** Preference callbacks start here *************/

	private final Preference.OnPreferenceClickListener mPrefClearCache_onPreferenceClickListener = 
			new Preference.OnPreferenceClickListener() {
			  			  
			    @Override
			    public boolean onPreferenceClick(Preference preference) {
				  // clearCache reports success as a boolean, and that value alone picks which
				  // toast is shown.
				  if (CThumbnailGenerator.clearCache())
					  Toast.makeText(APreferences.this, R.string.s_clear_cache_success, Toast.LENGTH_LONG).show();
				  else
					  Toast.makeText(APreferences.this, R.string.s_clear_cache_error, Toast.LENGTH_LONG).show();
				  
			      // Returning true marks the click as handled; the other action listeners do the
			      // same, except the folder color one.
			      return true;
			    }
	};

	private final Preference.OnPreferenceClickListener mPrefBusyBox_onPreferenceClickListener = 
			new Preference.OnPreferenceClickListener() {
			  			  
			    @Override
			    public boolean onPreferenceClick(Preference preference) {
			      // Passes this activity to RootTools, which runs its own BusyBox offer; nothing
			      // here depends on the outcome.
			      RootTools.offerBusyBox(APreferences.this);

			      return true;
			    }
	};

	private final Preference.OnPreferenceClickListener mPrefSuperUser_onPreferenceClickListener = 
			new Preference.OnPreferenceClickListener() {
			  			  
			    @Override
			    public boolean onPreferenceClick(Preference preference) {
			      RootTools.offerSuperUser(APreferences.this);

			      return true;
			    }
	};
	
	private final Preference.OnPreferenceClickListener mPrefImportBookmarks_onPreferenceClickListener = 
			new Preference.OnPreferenceClickListener() {
			  			  
			    @Override
			    public boolean onPreferenceClick(Preference preference) {
			      // A fresh list is built on the application context for each click, and Refresh
			      // is called before every load, delete or save in the bookmark handlers.
			      CBookmarkList bookmarks = new CBookmarkList(getApplicationContext());
			      bookmarks.Refresh();
			      
			      try {
				      bookmarks.loadFromFile();
				      Toast.makeText(APreferences.this, mRes.getString(R.string.s_bookmarks_imported), Toast.LENGTH_LONG).show();
			      }
			      catch (FileNotFoundException e) {
			    	  Toast.makeText(APreferences.this, mRes.getString(R.string.s_bookmarks_importfile_not_found, CConstants.BOOKMARK_BACKUP_FILE), Toast.LENGTH_LONG).show();
			      }
			      catch (JSONException | IOException e) {  
			    	  Toast.makeText(APreferences.this, mRes.getString(R.string.s_unable_import_bookmarks), Toast.LENGTH_LONG).show();
			      }
			      
			      
			      return true;
			    }
	};

	private final Preference.OnPreferenceClickListener mPrefDeleteBookmarks_onPreferenceClickListener = 
			new Preference.OnPreferenceClickListener() {
			  			  
			    @Override
			    public boolean onPreferenceClick(Preference preference) {
			      CBookmarkList bookmarks = new CBookmarkList(getApplicationContext());
			      bookmarks.Refresh();
			      // The confirmation toast is shown unconditionally, because deleteAll throws no
			      // checked exception here.
			      bookmarks.deleteAll();
			      
			      Toast.makeText(APreferences.this, mRes.getString(R.string.s_bookmarks_deleted), Toast.LENGTH_LONG).show();
			      return true;
			    }
	};
	
	private final Preference.OnPreferenceClickListener mPrefExportBookmarks_onPreferenceClickListener = 
			new Preference.OnPreferenceClickListener() {
			  			  
			    @Override
			    public boolean onPreferenceClick(Preference preference) {
			      CBookmarkList bookmarks = new CBookmarkList(getApplicationContext());
			      bookmarks.Refresh();
			      
			      try {
				      // Only IOException is caught; on success the toast names the backup file
				      // written.
				      bookmarks.writeToFile();
				      Toast.makeText(APreferences.this, mRes.getString(R.string.s_bookmarks_exported, CConstants.BOOKMARK_BACKUP_FILE), Toast.LENGTH_LONG).show();
			      }
			      catch (IOException e) {  
			    	  Toast.makeText(APreferences.this, mRes.getString(R.string.s_unable_export_bookmarks), Toast.LENGTH_LONG).show();
			      }
			      
			      
			      return true;
			    }
	};

	private final Preference.OnPreferenceClickListener mPrefRescanSD_onPreferenceClickListener = 
			new Preference.OnPreferenceClickListener() {
			  			  
			    @Override
			    public boolean onPreferenceClick(Preference preference) {
			      // onCreate removes this entry on KitKat and later, so this handler can only be
			      // reached on older releases.
			      CUtils.rescanMediaStore(APreferences.this);
			      
			      Toast.makeText(APreferences.this, R.string.s_notifyrescansd, Toast.LENGTH_LONG).show();
			      
			      return true;
			    }
	};

	private final Preference.OnPreferenceClickListener mPrefCredits_onPreferenceClickListener = 
			new Preference.OnPreferenceClickListener() {
			  			  
			    @Override
			    public boolean onPreferenceClick(Preference preference) {
					
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.credits,
							(ViewGroup) findViewById(R.id.svCredits));
			    	
			    	// The dialog shows the inflated credits layout; its only button cancels the
			    	// dialog and nothing else happens.
			    	MaterialDialogCompat.Builder builderReleaseNotes = new MaterialDialogCompat.Builder(APreferences.this);
			    	builderReleaseNotes.setView(layout);
			    	builderReleaseNotes.setTitle(mRes.getString(R.string.p_title_aboutcredits));
			    	builderReleaseNotes.setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener() {
			    				
			    				@Override
			    				public void onClick(DialogInterface dialog, int id) {
			    					dialog.cancel();
			    				}
			    			}
			    	);
					
			    	builderReleaseNotes.create().show();
					
			      	return true;
			      
			    }
	};

	private final Preference.OnPreferenceClickListener mPrefFolderColor_onPreferenceClickListener = 
			new Preference.OnPreferenceClickListener() {
			  			  
			    @Override
			    public boolean onPreferenceClick(Preference preference) {
			      
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.colorpicker,
							(ViewGroup) findViewById(R.id.linearlayoutColorPicker));
			
					// Load current color
			    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(APreferences.this);
			    	// The color is stored as hex digits without a leading '#', so one is prepended
			    	// before parsing; the default constant is used when nothing is stored yet.
			    	String prefColor = prefs.getString(mRes.getString(R.string.p_key_foldercolor), CConstants.DEFAULT_FOLDER_COLOR);
			        // Example: a stored "ffff8000" becomes "#ffff8000", which parseColor reads as
			        // opaque with red 255, green 128 and blue 0.
			        int intColor = Color.parseColor( '#' + prefColor );
			        
			        // The three channels are split out so that each one can seed its own label and
			        // seek bar.
			        final int colorRed = Color.red(intColor);
			        final int colorGreen = Color.green(intColor);
			        final int colorBlue = Color.blue(intColor);

			        final LinearLayout llColor = (LinearLayout)layout.findViewById(R.id.linearlayoutColor);
			        llColor.setBackgroundColor(intColor);
			        
			        final TextView labelRed = (TextView)layout.findViewById(R.id.tvLabelRed);
			        final TextView labelGreen = (TextView)layout.findViewById(R.id.tvLabelGreen);
			        final TextView labelBlue = (TextView)layout.findViewById(R.id.tvLabelBlue);
			        labelRed.setText(mRes.getString(R.string.s_colorpick_red, Integer.toString(colorRed)));
			        labelGreen.setText(mRes.getString(R.string.s_colorpick_green, Integer.toString(colorGreen)));
			        labelBlue.setText(mRes.getString(R.string.s_colorpick_blue, Integer.toString(colorBlue)));
			        
			        final SeekBar seekbarRed = (SeekBar)layout.findViewById(R.id.seekbarRed);
			        final SeekBar seekbarGreen = (SeekBar)layout.findViewById(R.id.seekbarGreen);
			        final SeekBar seekbarBlue = (SeekBar)layout.findViewById(R.id.seekbarBlue);
			        // The bars start at the current channel values, so pressing OK without moving
			        // them stores the same color.
			        seekbarRed.setProgress(colorRed);
			        seekbarGreen.setProgress(colorGreen);
			        seekbarBlue.setProgress(colorBlue);

			        // One listener is shared by all three bars.
			        SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {

			            @Override
			            public void onProgressChanged (SeekBar seekBar, int progress,
			                    boolean fromUser) {
			            	
			                // Only the label of the bar that moved is updated, but the preview
			                // below is recomputed from all three bars, so it always matches what
			                // OK would save.
			                if (seekBar.equals(seekbarRed)){
				                labelRed.setText(mRes.getString(R.string.s_colorpick_red, Integer.toString(progress)));
			                }
			                if (seekBar.equals(seekbarGreen)){
				                labelGreen.setText(mRes.getString(R.string.s_colorpick_green, Integer.toString(progress)));
			                }
			                if (seekBar.equals(seekbarBlue)){
				                labelBlue.setText(mRes.getString(R.string.s_colorpick_blue, Integer.toString(progress)));
			                }
			                
			        		// Color.rgb produces a fully opaque color, so the preview never shows
			        		// transparency.
			        		int selectedColor = Color.rgb(seekbarRed.getProgress(), 
			        				seekbarGreen.getProgress(), 
			        				seekbarBlue.getProgress());				        		
			        		
			        		llColor.setBackgroundColor(selectedColor);
			            }

			            @Override
			            public void onStartTrackingTouch (SeekBar seekBar) {
			            }

			            @Override
			            public void onStopTrackingTouch (SeekBar seekBar) {
			            }
			        };
			        
			        seekbarRed.setOnSeekBarChangeListener(seekbarListener);
			        seekbarGreen.setOnSeekBarChangeListener(seekbarListener);
			        seekbarBlue.setOnSeekBarChangeListener(seekbarListener);
			        
			        MaterialDialogCompat.Builder alert = new MaterialDialogCompat.Builder(APreferences.this);
			    	alert.setTitle(mRes.getString(R.string.p_title_foldercolor));
			    	alert.setView(layout);
			    	alert.setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener() {
			    		
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
				        		// The color is read from the bars again rather than from the
				        		// preview, so OK saves exactly what the bars show.
				        		int selectedColor = Color.rgb(seekbarRed.getProgress(), 
				        				seekbarGreen.getProgress(), 
				        				seekbarBlue.getProgress());				        		

				        		SharedPreferences.Editor editor = prefs.edit();
				        		// toHexString of an opaque color yields eight digits with an "ff"
				        		// alpha prefix. Example: bars at 255, 128 and 0 give 0xFFFF8000,
				        		// which is stored as "ffff8000"; with '#' prepended it parses back
				        		// to the same color.
				        		editor.putString(mRes.getString(R.string.p_key_foldercolor), Integer.toHexString(selectedColor));
				        		// commit writes synchronously, and the change callback then runs
				        		// for this key.
				        		editor.commit();
							}
			    		});
			    	alert.setNeutralButton(R.string.s_default, new DialogInterface.OnClickListener() {
			    		
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
				        		// The default is passed through parseColor and toHexString, so it
				        		// is stored in the same eight-digit form as a color picked with
				        		// OK. A six-digit "112233" would be saved as "ff112233".
				        		int defaultColor = Color.parseColor("#" + CConstants.DEFAULT_FOLDER_COLOR);				        		
						        
				        		SharedPreferences.Editor editor = prefs.edit();
				        		editor.putString(mRes.getString(R.string.p_key_foldercolor), Integer.toHexString(defaultColor));
				        		editor.commit();
							}
			    		});
			    	// Cancel writes nothing, so the stored color stays as it was.
			    	alert.setNegativeButton(R.string.s_cancel, new DialogInterface.OnClickListener() {
			    		
						    @Override
						    public void onClick(DialogInterface dialog, int whichButton) {
							}
			    		});
			    	
					alert.show();
			    	
			      	return false;
			      
			    }
			    
	};

	private final Preference.OnPreferenceClickListener mPrefReleaseNotes_onPreferenceClickListener = 
			new Preference.OnPreferenceClickListener() {
			  			  
			    @Override
			    public boolean onPreferenceClick(Preference preference) {
			    	
					// If reading fails, this placeholder is what the dialog shows, because the
					// catch below swallows the exception.
					String strReleaseNotes = "Error";
					
					try (InputStream in_s = getResources().openRawResource(R.raw.releasenotes)) {
						// The buffer is sized by available() and filled by a single read; new
						// String decodes it with the platform default charset.
						byte[] b = new byte[in_s.available()];
						in_s.read(b);
						strReleaseNotes = new String(b);
					} 
					catch (Exception e) {
					}
					
			    	MaterialDialogCompat.Builder builderReleaseNotes = new MaterialDialogCompat.Builder(APreferences.this);
			    	builderReleaseNotes.setMessage(strReleaseNotes);
			    	builderReleaseNotes.setTitle(mRes.getString(R.string.p_title_releasenotes));
			    	builderReleaseNotes.setPositiveButton(R.string.s_ok, new DialogInterface.OnClickListener() {
			    				
			    				@Override
			    				public void onClick(DialogInterface dialog, int id) {
			    					dialog.cancel();
			    				}
			    			}
			    	);
					
			    	builderReleaseNotes.create().show();
					
			      	return true;
			      
			    }
	};


	/*********** Preference callbacks end here *************/

	
	private void initSummaries(PreferenceGroup pg) {
		// Walks the tree depth first. Nested groups (categories and sub-screens) are recursed
		// into, and leaves go to setSummary, which only changes ListPreferences. mRes is not
		// needed, so this is safe before mRes is assigned.
		for (int i=0; i < pg.getPreferenceCount(); i++) {
			Preference p = pg.getPreference(i);
			if (p instanceof PreferenceGroup)
				initSummaries((PreferenceGroup)p);
			else
				setSummary(p);
		}
	}
	/**
	 * Called when activity is first created. 
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreate(Bundle savedInstanceState) {
        // The preferences must be added from XML before any findPreference lookup below, or each
        // lookup returns null.
        super.onCreate(savedInstanceState);      
        addPreferencesFromResource(R.xml.preferences);
        // The action bar exists only from Honeycomb on, and can still be null there, so both
        // checks are needed before enabling Up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        ActionBar actionBar = getActionBar();
	        if (actionBar != null)
		        actionBar.setDisplayHomeAsUpEnabled(true);
        }
 		
        initSummaries( getPreferenceScreen() );
        
        mRes = getResources();

        // The casts assume the XML declares these keys as EditTextPreference; otherwise onCreate
        // fails with a ClassCastException.
        mEditPortrait = (EditTextPreference)getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_columnsportrait));
        mEditLandscape = (EditTextPreference)getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_columnslandscape));
        
		// Each lookup below is dereferenced immediately, so every key must exist in the XML.
		Preference prefClearCache = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_clearcache));
		prefClearCache.setOnPreferenceClickListener(mPrefClearCache_onPreferenceClickListener);
		
		Preference prefRescanSD = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_rescansd));
		prefRescanSD.setOnPreferenceClickListener(mPrefRescanSD_onPreferenceClickListener);
		
		mPrefRootAccess = (CheckBoxPreference)getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_rootaccess));
		
		Preference prefReleaseNotes = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_releasenotes));
		prefReleaseNotes.setOnPreferenceClickListener(mPrefReleaseNotes_onPreferenceClickListener);

		Preference prefCredits = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_aboutcredits));
		prefCredits.setOnPreferenceClickListener(mPrefCredits_onPreferenceClickListener);
		
		Preference prefBusyBox = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_busybox));
		prefBusyBox.setOnPreferenceClickListener(mPrefBusyBox_onPreferenceClickListener);
		
		Preference prefSuperUser = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_superuser));
		prefSuperUser.setOnPreferenceClickListener(mPrefSuperUser_onPreferenceClickListener);
		// Enables the BusyBox and SuperUser entries where those tools are found.
		new CCheckRootAccess().execute(new CCheckRootHelper(prefBusyBox, prefSuperUser));

		mPrefMountSystem = (CheckBoxPreference)getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_mount_system));
		
	    Preference prefDeleteBookmarks = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_deletebookmarks));
	    prefDeleteBookmarks.setOnPreferenceClickListener(mPrefDeleteBookmarks_onPreferenceClickListener);      
	    
	    Preference prefExportBookmarks = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_exportbookmarks));
	    prefExportBookmarks.setOnPreferenceClickListener(mPrefExportBookmarks_onPreferenceClickListener);      
	    
	    Preference prefImportBookmarks = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_importbookmarks));
	    prefImportBookmarks.setOnPreferenceClickListener(mPrefImportBookmarks_onPreferenceClickListener);      
	    
		Preference prefFolderColor = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_foldercolor));
		prefFolderColor.setOnPreferenceClickListener(mPrefFolderColor_onPreferenceClickListener);
		
        // On KitKat and later the rescan entry is removed from the "other" screen, which is
        // assumed to be its direct parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		PreferenceScreen prefScr = (PreferenceScreen)findPreference(mRes.getString(R.string.p_key_other));
    		prefScr.removePreference(prefRescanSD);
        }
		
		getListView().setVerticalFadingEdgeEnabled(false);
		
		// When the flavor excludes root, the checkbox is set false (which persists) and disabled
		// before its category is emptied and removed. onDestroy therefore sees it unchecked and
		// skips the remount.
		if (!CFlavorConstants.INCLUDEROOTACCESS) {
			mPrefRootAccess.setChecked(false);
			mPrefRootAccess.setEnabled(false);
			
    		PreferenceCategory catRoot = (PreferenceCategory) findPreference(mRes.getString(R.string.p_key_rootcategory));
    		catRoot.removeAll();
			
    		// Hide the root category when this build comes without root access
    		PreferenceScreen prefScr = (PreferenceScreen)findPreference(mRes.getString(R.string.p_key_other));
    		prefScr.removePreference(catRoot);
		}
	} //#onCreate
	
	@Override
	protected void onDestroy() {
		
		// The remount only happens with root access enabled. It passes the mount-system checkbox
		// state, so leaving the screen applies that choice.
		if (mPrefRootAccess.isChecked())
			CUtils.mountSystemWritable(mPrefMountSystem.isChecked());
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Unregister since we no longer want to be informed about the changes.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

	}	
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// The superclass handles the click first, which can open a nested screen's dialog that is
		// then restyled below; its return value is ignored.
		super.onPreferenceTreeClick(preferenceScreen, preference);
		
	    /** If the user has clicked on a preference that belongs to a 
	     * PreferenceScreen, a Dialog will appear with the PreferenceScreen
	     * inside.  First, get a reference to this Dialog. */
	    if (preference != null)
	    {
	        if (preference instanceof PreferenceScreen)
	        {
	            // A nested PreferenceScreen opens as a dialog. It gets a new drawable built from
	            // the activity background's constant state, so the two windows share state but not
	            // one drawable instance.
	            if (((PreferenceScreen)preference).getDialog() != null)
	            {
	                /** Set its background drawable to the content
	                 * background of the Preference Activity. */
	                ((PreferenceScreen)preference).getDialog().getWindow()
	                        .getDecorView().setBackgroundDrawable(this.
	                                getWindow().getDecorView()
	                                        .getBackground().getConstantState()
	                                            .newDrawable());
	            }
	        }
	    }
	    // Returning false leaves the click to other handling, such as the per-preference click
	    // listeners.
	    return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

    	// Summaries are rebuilt on every resume from the stored text. Example: a stored "3" gives
    	// "3 " followed by the portrait suffix.
    	String strSummary = mEditPortrait.getText() + " " + mRes.getString(R.string.p_sum_columnsportrait);
    	mEditPortrait.setSummary(strSummary); 
    	strSummary = mEditLandscape.getText() + " " + mRes.getString(R.string.p_sum_columnslandscape);
    	mEditLandscape.setSummary(strSummary); 

		// Set up a listener whenever a key changes
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	        
		// The version summary is refilled on every resume.
		setAbout();
	}	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// An emptied column count is replaced by the default constant and written back. That write
		// can call this method again for the same key; the second pass finds a non-empty value, so
		// it stops.
		if (key.equals(mRes.getString(R.string.p_key_columnsportrait))) {
    		String value = mEditPortrait.getText();
    		if ("".equalsIgnoreCase(value))
    			value = Integer.toString(CConstants.COLUMNS_PORTRAIT_DEFAULT);
			// If the value was empty back to default
    		mEditPortrait.setText(value);
    		// and set new summary
    		String strSummary = value + " " + mRes.getString(R.string.p_sum_columnsportrait);
    		mEditPortrait.setSummary(strSummary); 
		}
		// Same reset as for portrait, using the landscape default and suffix.
		if (key.equals(mRes.getString(R.string.p_key_columnslandscape))) {
    		String value = mEditLandscape.getText();
    		if ("".equalsIgnoreCase(value))
    			value = Integer.toString(CConstants.COLUMNS_LANDSCAPE_DEFAULT);
			// If the value was empty back to default
    		mEditLandscape.setText(value);
    		// and set new summary
    		String strSummary = value + " " + mRes.getString(R.string.p_sum_columnslandscape);
    		mEditLandscape.setSummary(strSummary);
		}
		// Change summary for ListPreferences
		Preference pref = findPreference(key);
		setSummary(pref);
	}

	/**
	 * Populates the about-infos
	 */
	private void setAbout() {
		PackageInfo packageInfo;

		try {
			// The version name is looked up by the constant package name. If the package is not
			// found, the summary is left as it was and no error is shown.
			packageInfo = getPackageManager().getPackageInfo(CConstants.PACKAGENAME, PackageManager.GET_META_DATA);
			String currentVersionName = packageInfo.versionName;
			
			Preference prefAboutVersion = getPreferenceScreen().findPreference(mRes.getString(R.string.p_key_aboutversion));
			prefAboutVersion.setSummary(currentVersionName); 

		} 
		catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	/**
	 * Set summary of list preferences according to the selected entry. 
	 */
	private void setSummary(Preference pref) {
		// The instanceof check also makes this a no-op for null. getEntry returns the label shown
		// for the current value, which becomes the summary.
		if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.setSummary(listPref.getEntry());
        }
	}
}
