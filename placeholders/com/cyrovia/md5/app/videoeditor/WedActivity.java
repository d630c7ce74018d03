// Placeholder (placeholders/, see README): the first-commit WedActivity (src/main/java, step 5 (issue 6)) is not in
// the build yet; the home screen's wedding and baby buttons open it. An empty screen. Delete this file when
// step 5 (issue 6) brings WedActivity into the build.
package com.cyrovia.md5.app.videoeditor;

import android.app.Activity;

public class WedActivity extends Activity {
}
