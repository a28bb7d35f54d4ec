/*
 * Compresses files into a zip archive in the background behind a non-cancelable spinner dialog,
 * then reports "true" or "false" to a listener. The CZipHelper supplies the files, the current
 * directory, the target zip file and the compression level, all passed to CZipUtils.zip. No media
 * scanner helper is used here, so the listener gets null.
 */
package com.zenvimex.filemanager.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.zenvimex.filemanager.COnTaskCompleted;
import com.zenvimex.filemanager.CZipUtils;
import com.zenvimex.filemanager.R;
import com.zenvimex.filemanager.helpers.CZipHelper;

public class CZipFiles extends AsyncTask<Void, Integer, Boolean>{
	private final ProgressDialog pdCompress;
	private final CZipHelper mZh;
	private COnTaskCompleted mListener;
	
	public CZipFiles(Context context, CZipHelper zh){		
		Resources res = context.getResources();
		
		mZh = zh;
		pdCompress = new ProgressDialog(context);
		
		pdCompress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdCompress.setTitle(res.getString(R.string.s_pleasewait));
		pdCompress.setMessage(res.getString(R.string.s_compressfiles));
		pdCompress.setCancelable(false);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
        // The listener receives "false" when zip failed.
		return CZipUtils.zip(mZh.getFiles(), mZh.getCurrentDir(), mZh.getZipFile(), mZh.getCompressionLevel());
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
		pdCompress.dismiss();	
		// mListener has no null check, so setListener must be called before execute.
		mListener.onTaskCompleted(result.toString(), null);
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		pdCompress.show();
	}	
	
	public void setListener(COnTaskCompleted listener){
		mListener = listener;
	}
	
}
