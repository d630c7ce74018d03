package com.cyrovia.md5.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogUtilTest {

    @Test
    public void newDialogReplacesTheOldOneAndDismissClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog first = ProgressDialogUtil.showDialog(activity);
        ProgressDialog second = ProgressDialogUtil.showDialog(activity, "working");
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        ProgressDialogUtil.dismiss();
        assertFalse(second.isShowing());
    }
}
