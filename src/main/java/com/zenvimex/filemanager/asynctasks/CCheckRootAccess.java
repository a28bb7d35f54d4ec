/*
 * Checks off the UI thread whether root access and busybox are available, then enables or disables
 * two preferences to match. The preferences come from the first CCheckRootHelper passed to
 * execute, so at least one must be passed. The two flags are kept in fields so onPostExecute can
 * use each one separately.
 */
package com.zenvimex.filemanager.asynctasks;

import android.os.AsyncTask;
import android.preference.Preference;

import com.zenvimex.filemanager.helpers.CCheckRootHelper;
import com.stericson.RootTools.RootTools;

public class CCheckRootAccess extends AsyncTask<CCheckRootHelper, Integer, Boolean>{
	private Preference prefSU;
	private Preference prefBB;
	private boolean mRootAvailable = false;
	private boolean mBusyboxAvailable = false;
	
	@Override
	protected Boolean doInBackground(CCheckRootHelper... params) {			
		prefBB = params[0].getPrefBB();
		prefSU = params[0].getPrefSU();
		
		mRootAvailable = RootTools.isRootAvailable();
		mBusyboxAvailable = RootTools.isBusyboxAvailable();
		
        // The combined value is not read by onPostExecute, which uses each flag on its own.
        return mRootAvailable & mBusyboxAvailable;
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
		prefBB.setEnabled(mBusyboxAvailable);
		prefSU.setEnabled(mRootAvailable);
	}
	
}
