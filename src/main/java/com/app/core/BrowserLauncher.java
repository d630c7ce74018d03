package com.app.core;

import android.app.Activity;
import android.content.Intent;

import com.cyrovia.md5.app.parse.XTActivity;

/** Opens the sniffing browser (XTActivity) at an address, in its "url" extra. */
public class BrowserLauncher {

    public void open(String url, Activity activity) {
        activity.startActivity(new Intent(activity, XTActivity.class).putExtra("url", url));
    }
}
