// Placeholder (placeholders/, see README): the first-commit OneKeyDoneActivity (src/main/java, step 5 (issue 6)) is not in
// the build yet; the home screen's onekey tile opens it. An empty screen. Delete this file when
// step 5 (issue 6) brings OneKeyDoneActivity into the build.
package com.cyrovia.md5.app.videoeditor;

import android.app.Activity;

public class OneKeyDoneActivity extends Activity {
}
