package com.cyrovia.md5.share;

import android.app.Activity;

import com.cyrovia.md5.R;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.Utils;

public class ShareHelper {

    /** Shares the app's name and download address as text. */
    public void showShare(Activity activity) {
        String name = activity.getString(R.string.app_name);
        Utils.callSysShare(activity, "选择", name, "《" + name + "》,视频工具百宝箱.APP下载地址:" + AppConstants.downloadUrl, "text/plain", null);
    }
}
