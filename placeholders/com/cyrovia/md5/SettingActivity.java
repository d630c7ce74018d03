// Placeholder (placeholders/, see README): the first-commit SettingActivity (src/main/java, step 15 (issue 16)) is not in
// the build yet; the mine tab opens it. An empty screen. Delete this file when
// step 15 (issue 16) brings SettingActivity into the build.
package com.cyrovia.md5;

import android.app.Activity;

public class SettingActivity extends Activity {
}
