// Placeholder (placeholders/, see README): the first-commit M3U8Activity (src/main/java, step 8 (issue 9)) is not in
// the build yet; the home screen's m3u8 tile opens it. An empty screen. Delete this file when
// step 8 (issue 9) brings M3U8Activity into the build.
package com.cyrovia.md5.app.m3u8;

import android.app.Activity;

public class M3U8Activity extends Activity {
}
