// Placeholder (placeholders/, see README): the first-commit FrameActivity (src/main/java, step 10 (issue 11)) is not in
// the build yet: it waits for step 11's (issue 12) RR screens. The home screen's video tab opens it.
// An empty screen. Delete this file when FrameActivity comes into the build.
package com.cyrovia.md5.app;

import android.app.Activity;

public class FrameActivity extends Activity {
}
