/*
 * Extracts a zip archive in the background behind a non-cancelable spinner dialog, then reports to
 * a listener. The CUnzipHelper supplies the archive, the destination and the overwrite flag. The
 * CMediaScannerHelper created here is passed to CZipUtils.unzip and then to the listener with
 * "true" or "false". setListener must be called before the task finishes.
 */
package com.zenvimex.filemanager.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.zenvimex.filemanager.COnTaskCompleted;
import com.zenvimex.filemanager.CZipUtils;
import com.zenvimex.filemanager.R;
import com.zenvimex.filemanager.helpers.CMediaScannerHelper;
import com.zenvimex.filemanager.helpers.CUnzipHelper;

public class CUnzipFiles extends AsyncTask<Void, Integer, Boolean>{
	private final ProgressDialog pdDecompress;
	private final CUnzipHelper mUzh;
	/**
	 * Created per task so the listener receives the same helper instance that unzip was given.
	 */
	private final CMediaScannerHelper mMediaScannerHelper;
	private COnTaskCompleted mListener;
	
	public CUnzipFiles(Context context, CUnzipHelper uzh){		
		Resources res = context.getResources();
		
		mUzh = uzh;
		pdDecompress = new ProgressDialog(context);
		
		pdDecompress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdDecompress.setTitle(res.getString(R.string.s_pleasewait));
		pdDecompress.setMessage(res.getString(R.string.s_decompressfiles));
		pdDecompress.setCancelable(false);
		
		mMediaScannerHelper = new CMediaScannerHelper();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// The listener receives "false" when unzip failed.
		return CZipUtils.unzip(mUzh.getFile(), mUzh.getLocation(), mUzh.getOverwrite(), mMediaScannerHelper);
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
		pdDecompress.dismiss();	
		// Dismissed before notifying, so the dialog is gone whatever the listener does next.
		mListener.onTaskCompleted(result.toString(), mMediaScannerHelper);
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		pdDecompress.show();
	}	
	
	public void setListener(COnTaskCompleted listener){
		mListener = listener;
	}
	
}
