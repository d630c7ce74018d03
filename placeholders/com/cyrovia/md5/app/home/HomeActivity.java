// Placeholder (placeholders/, see README): the first-commit HomeActivity (src/main/java, step 16 (issue 17)) is not in
// the build yet, and parse/down/DownloadService names it (it runs only while the home screen lives and
// its notification opens it). javac reads it only while that class is not in the build (placeholders/ is the -sourcepath); once it is, it yields and this file can go.
package com.cyrovia.md5.app.home;

import android.app.Activity;

public class HomeActivity extends Activity {
}
