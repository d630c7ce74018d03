// Placeholder (placeholders/, see README): the first-commit EnterRecordActivity (src/main/java, step 14 (issue 15)) is not in
// the build yet; the home screen's record tile opens it. An empty screen. Delete this file when
// step 14 (issue 15) brings EnterRecordActivity into the build.
package com.cyrovia.md5.record;

import android.app.Activity;

public class EnterRecordActivity extends Activity {
}
