/*
 * Shows folder entries in a ListView and reports a tapped entry to the hosting activity as a
 * folder. onAttach binds the activity as the listener, onCreateView builds the list over one
 * shared item list, and updateNavigationTree refills that list in place. reset builds a new
 * adapter so the folder color is read again. Both updateNavigationTree and reset need onCreateView
 * to have run first, since they use the adapter and list view it creates.
 */
package com.zenvimex.filemanager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvimex.filemanager.adapters.CNavigationTreeItemAdapter;

import java.io.File;
import java.util.ArrayList;

public class FNavigationTree extends Fragment 
{
	public interface OnFolderSelectedListener 
	{
    public void onFolderSelected(File folder);
  }
	
	private CNavigationTreeItemAdapter 	mNavigationTreeAdapter;
	private ArrayList<CDrawerItem> 			mNavigationTreeItems;
	private ListView										mNavigationTreeList;
	
	private OnFolderSelectedListener 		mCallback;	
	
	private class Drawer_OnItemClickListener implements AdapterView.OnItemClickListener 
  {
  	@Override
  	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    { 
  		// The position indexes the shared item list directly, and a new CFile is built from the
  		// item's absolute path before it goes to the listener.
  		CFile file = new CFile(mNavigationTreeItems.get(position).getFile().getAbsolutePath());
    	mCallback.onFolderSelected(file);
    }
  }
	
	private int getFolderColor()
	{
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    Resources res = getActivity().getResources();
    // The preference holds hex digits without the leading '#', which is added here before parsing.
    return Color.parseColor("#" + settings.getString(res.getString(R.string.p_key_foldercolor), CConstants.DEFAULT_FOLDER_COLOR));
	}

	@Override
	public void onAttach(Activity activity) 
  {
    super.onAttach(activity);
    try 
    {
      // A host that does not implement the interface fails here at attach time rather than on the
      // first tap.
      mCallback = (OnFolderSelectedListener) activity;
    } 
    catch (ClassCastException e) 
    {
        throw new ClassCastException(activity.toString() + " must implement OnFolderSelectedListener");
    }
  }
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View vw = inflater.inflate(R.layout.navigationtree, container, false);
		
		mNavigationTreeItems = new ArrayList<CDrawerItem>();
    mNavigationTreeAdapter = new CNavigationTreeItemAdapter(getActivity(), R.layout.navigationtreeitem, mNavigationTreeItems, getFolderColor());
    mNavigationTreeList = (ListView) vw.findViewById(R.id.navigationTree);
    mNavigationTreeList.setAdapter(mNavigationTreeAdapter);
    mNavigationTreeList.setOnItemClickListener(new Drawer_OnItemClickListener());
    
    return vw;
	}
	
	public void reset()
	{
	  // Reuses the same item list, so the entries stay while the folder color is read again.
	  mNavigationTreeAdapter = new CNavigationTreeItemAdapter(getActivity(), R.layout.navigationtreeitem, mNavigationTreeItems, getFolderColor());
	  mNavigationTreeList.setAdapter(mNavigationTreeAdapter);
	}	
	
	/**
	 * Replaces the navigation tree items with the given drawer items
	 * @param di the drawer items to show
	 */	
	public void updateNavigationTree(ArrayList<CDrawerItem> di)
	{
		// Refills the existing list instead of replacing it, because the adapter holds this same
		// instance; a new list would leave the adapter showing the old items.
		mNavigationTreeItems.clear();
		mNavigationTreeItems.addAll(di);
    
		mNavigationTreeAdapter.notifyDataSetChanged();
	}
}
