package com.app.core;

import android.app.Activity;
import android.content.Intent;

/**
 * Placeholder (placeholders/, see README): the sniffing browser's launcher is step 13's (issue 14);
 * the sniffing tab (XtMainFragment) of the link parse screen calls it. Opens the browser
 * (app/parse/XTActivity, named by class name as it is not in the build yet) at the address. javac
 * reads this only while no BrowserLauncher is in the build.
 */
public class BrowserLauncher {

    public static final String BROWSER = "com.cyrovia.md5.app.parse.XTActivity";

    public void open(String url, Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, BROWSER).putExtra("url", url));
    }
}
