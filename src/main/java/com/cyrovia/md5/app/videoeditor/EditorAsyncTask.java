/*
 * Base for background video-editing tasks. AsyncTask runs onPreExecute on the UI thread before
 * doInBackground; here it shows a progress dialog and creates a fresh VideoEditor whose progress
 * callback rewrites the dialog text with the current percentage. Subclasses must supply
 * doInBackground, and the protected mEditor and progressDialog are there for them to use.
 */
package com.cyrovia.md5.app.videoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.cyrovia.md5.util.ProgressDialogUtil;

public abstract class EditorAsyncTask extends AsyncTask<Void,Integer,Bundle> {

    Activity activity;

    protected ProgressDialog progressDialog;

    protected VideoEditor mEditor;

    public EditorAsyncTask(Activity activity) {
        super();
        this.activity = activity;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog=ProgressDialogUtil.showDialog(activity,"正在处理...");
        // A new editor and listener are made on each execution, so no two tasks share one.
        mEditor=new VideoEditor();
        mEditor.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v, int percent) {
                Log.e("abc", "onProgress: "+percent );
                progressDialog.setMessage("正在处理..."+percent+"%");
            }
        });
    }
}
