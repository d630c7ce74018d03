// Placeholder (placeholders/, see README): the first-commit RewardVideoActivity (src/main/java, step 15 (issue 16)) is
// not in the build yet; the link parse's points gate opens it. An empty screen. Delete this file when
// step 15 (issue 16) brings RewardVideoActivity into the build.
package com.cyrovia.md5.app.hxad;

import android.app.Activity;

public class RewardVideoActivity extends Activity {
}
