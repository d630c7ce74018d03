// Placeholder (placeholders/, see README): the first-commit SearchActivity (src/main/java, step 10 (issue 11)) is not in
// the build yet; the home screen's video tab and tiles open it. An empty screen. Delete this file when
// step 10 (issue 11) brings SearchActivity into the build.
package com.cyrovia.md5.app.video;

import android.app.Activity;

public class SearchActivity extends Activity {
}
