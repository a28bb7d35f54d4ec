/*
 * Deletes a list of files in the background while a non-cancelable spinner dialog is shown, then
 * reports the outcome to a listener. The CDeleteHelper supplies the files, their count and whether
 * root is used. Each deletion gets the shared CMediaScannerHelper, which is handed to the listener
 * together with "true" or "false". setListener must be called before the task completes.
 */
package com.zenvimex.filemanager.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.zenvimex.filemanager.CFile;
import com.zenvimex.filemanager.CFileUtils;
import com.zenvimex.filemanager.COnTaskCompleted;
import com.zenvimex.filemanager.R;
import com.zenvimex.filemanager.helpers.CDeleteHelper;
import com.zenvimex.filemanager.helpers.CMediaScannerHelper;

import java.util.ArrayList;

public class CDeleteSelectedFiles extends AsyncTask<Void, Integer, Boolean>{
	private final Context mContext;		
	private final ProgressDialog pdDeleteFiles;
	private final CDeleteHelper mDh;
	private final CMediaScannerHelper mMediaScannerHelper;
	private COnTaskCompleted mListener;
	
	public CDeleteSelectedFiles(Context c, CDeleteHelper dh){
		this.mContext = c;
		Resources res = mContext.getResources();
		
		mDh = dh;				
		pdDeleteFiles = new ProgressDialog(mContext);
		
		pdDeleteFiles.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdDeleteFiles.setTitle(res.getString(R.string.s_pleasewait));
		pdDeleteFiles.setMessage(res.getString(R.string.s_deleteselectedfiles));
		pdDeleteFiles.setMax(mDh.getNbrSelected());
		pdDeleteFiles.setProgress(0);
		// Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
		pdDeleteFiles.setCancelable(false);
		
		mMediaScannerHelper = new CMediaScannerHelper();
		
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// Starts true and is cleared by any failed deletion, but the loop keeps going, so every
		// file is tried. For example, with three files where the second fails, the third is still
		// attempted and the result is false.
		boolean allFilesDeleted = true;
		ArrayList<CFile> toBeDeleted = mDh.getArrayList();		
		for(CFile aToBeDeleted : toBeDeleted)
			if(!CFileUtils.deleteFile(mContext, aToBeDeleted, mDh.getUseRoot(), mMediaScannerHelper)) allFilesDeleted = false;
		
       return allFilesDeleted;
	}		
	
	@Override
    protected void onPostExecute(Boolean result) {
		pdDeleteFiles.dismiss();	
		// mListener is dereferenced without a check.
		mListener.onTaskCompleted(result.toString(), mMediaScannerHelper);
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();		
		pdDeleteFiles.show();
	}	
	
	public void setListener(COnTaskCompleted listener){
		mListener = listener;
	}
	
}
