// Placeholder (placeholders/, see README): the first-commit BuyVipActivity (src/main/java, step 15 (issue 16)) is not
// in the build yet; the parse screens' VIP gates open it. An empty screen. Delete this file when
// step 15 (issue 16) brings BuyVipActivity into the build.
package com.cyrovia.md5.app.buyvip;

import android.app.Activity;

public class BuyVipActivity extends Activity {
}
