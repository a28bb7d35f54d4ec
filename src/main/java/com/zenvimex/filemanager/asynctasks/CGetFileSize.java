/*
 * Computes a display string for a file's size off the UI thread and writes it into a TextView. All
 * inputs come from the first CGetFileSizeHelper. The TextView and Resources are kept in fields for
 * onPostExecute, which runs on the UI thread.
 */
package com.zenvimex.filemanager.asynctasks;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zenvimex.filemanager.CFileUtils;
import com.zenvimex.filemanager.R;
import com.zenvimex.filemanager.helpers.CGetFileSizeHelper;

public class CGetFileSize extends AsyncTask<CGetFileSizeHelper, Integer, Boolean>{
	private String mStrFileSize;
	private Resources mRes;
	private TextView tvFileSize;
	
	
	@Override
	protected Boolean doInBackground(CGetFileSizeHelper... params) {
		tvFileSize = params[0].getTextViewFileSize();	
		mStrFileSize = CFileUtils.getPropertiesDisplaySize(params[0].getFile());
		mRes = params[0].getResources();
		return false;
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
		// The "<files>" placeholder in the size string is replaced with the localized s_files
		// text.
		tvFileSize.setText(mStrFileSize.replace("<files>", mRes.getString(R.string.s_files)));
	}
	
}
