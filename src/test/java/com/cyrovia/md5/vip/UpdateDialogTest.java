package com.cyrovia.md5.vip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.util.Utils;
import com.cyrovia.standin.StandInServer;
import com.ellero.appupdate.widget.UpdateDialog;
import com.update.core.dialog.UpdateDialogBuilder;

import lib.update.core.util.AppUpdateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The update dialog as the mine tab opens it: change list, a failed download and its retry, progress, install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest extends VipTestSupport {

    @Test
    public void theUpdateIsDownloadedAgainAfterAFailureAndInstalled() throws Exception {
        JSONObject info = new JSONObject(configPage());
        byte[] apk = StandInServer.text(StandInServer.data("vip").getAsJsonObject("files").get("apk/md5_2.0.apk").getAsString());
        AtomicInteger tries = new AtomicInteger();
        server.route("download.example/apk/md5_2.0.apk", r -> tries.incrementAndGet() == 1 ? null : apk);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // As NotificationsFragment.showUpdateDialog opens it.
        new UpdateDialogBuilder(home).setDownloadUrl(info.optString("downUrl"))
                .setForceUpdate(info.optInt("forceV") > Utils.getVersionCode(APP.context))
                .setHints(info.optString("hint").split("\n")).show();
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialog dialog = UpdateDialog.instance;
        assertEquals(2, dialog.listView.getAdapter().getItemCount());

        dialog.confirmButton.performClick();
        await(() -> dialog.retryView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.confirmButton.getVisibility());
        assertEquals(View.GONE, dialog.contentGroup.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.confirmButton.performClick();
        assertEquals(View.GONE, dialog.retryView.getVisibility());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 500 && shadowOf(home).peekNextStartedActivity() == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (dialog.contentGroup.getVisibility() == View.VISIBLE) {
                    shown.add(dialog.percentText.getText().toString());
                }
            }
        }
        assertTrue(shown.toString(), shown.contains("100%"));
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cyrovia.md5.fileprovider", install.getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(new File(AppUpdateUtils.getDownloadPath(home), "md5_2.0.apk").toPath()));
    }
}
