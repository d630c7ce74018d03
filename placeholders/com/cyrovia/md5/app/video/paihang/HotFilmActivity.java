// Placeholder (placeholders/, see README): the first-commit HotFilmActivity (src/main/java, step 10 (issue 11)) is not in
// the build yet; the home screen's video tab opens it. An empty screen. Delete this file when
// step 10 (issue 11) brings HotFilmActivity into the build.
package com.cyrovia.md5.app.video.paihang;

import android.app.Activity;

public class HotFilmActivity extends Activity {
}
