// Placeholder (placeholders/, see README): the first-commit FrameActivity (src/main/java, step 10 (issue 11)) is not in
// the build yet; the home screen's video tab opens it. An empty screen. Delete this file when
// step 10 (issue 11) brings FrameActivity into the build.
package com.cyrovia.md5.app;

import android.app.Activity;

public class FrameActivity extends Activity {
}
