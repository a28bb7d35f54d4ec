/*
 * Generates missing small thumbnails for the image list of a CThumbnailGenerator in the
 * background. After each generated thumbnail it publishes progress. onProgressUpdate then calls
 * the listener on the UI thread with "true" and no media scanner helper, so the listener runs once
 * per new thumbnail rather than once at the end.
 */
package com.zenvimex.filemanager.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvimex.filemanager.CFile;
import com.zenvimex.filemanager.CFileUtils;
import com.zenvimex.filemanager.COnTaskCompleted;
import com.zenvimex.filemanager.CThumbnail;
import com.zenvimex.filemanager.CThumbnailGenerator;

import java.util.ArrayList;

public class CGenerateThumbnails extends AsyncTask<Void, Integer, Boolean>{
	private final Context mContext;
	private final CThumbnailGenerator mTng;
	private COnTaskCompleted mListener;
	
	public CGenerateThumbnails(Context c, CThumbnailGenerator tng){
		mContext = c;
		mTng = tng;
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		ArrayList<CFile> imageList = mTng.getImageList();
		for(CFile anImageList : imageList){
			CThumbnail tn = new CThumbnail(anImageList, mContext, CFileUtils.eIconSize.SMALL);
			// Images that already have a small thumbnail are skipped and cause no listener call;
			// with ten images of which four lack thumbnails, the listener runs four times.
			if(!tn.fileHasThumbnail()){				
				mTng.generateThumbnail(anImageList);
				publishProgress();
			}
		}
		return true;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress){
		// The progress values are ignored, and the call only signals that another thumbnail is
		// ready.
		mListener.onTaskCompleted("true", null);
	}
	
	public void setListener(COnTaskCompleted listener){
		mListener = listener;
	}

}
