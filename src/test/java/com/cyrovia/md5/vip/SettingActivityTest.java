package com.cyrovia.md5.vip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.SettingActivity;
import com.cyrovia.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Settings (mine tab): update check, donate, help and about pages, copying the log. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends VipTestSupport {

    private static File downloads(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    @Test
    public void theUpdateCheckDownloadsTheNewApkAndInstallsIt() throws Exception {
        SettingActivity screen = open(SettingActivity.class, new Intent());
        screen.findViewById(R.id.setting_update).performClick();
        await(() -> "修复已知问题\n新增批量解析".equals(dialogMessage()));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = StandInServer.text(StandInServer.data("vip").getAsJsonObject("files").get("apk/md5_2.0.apk").getAsString());
        assertArrayEquals(apk, Files.readAllBytes(downloads("md5.apk").toPath()));
    }

    @Test
    public void donatingOpensThePaymentAppWhenItIsInstalled() {
        SettingActivity screen = open(SettingActivity.class, new Intent());
        screen.findViewById(R.id.award).performClick();
        assertEquals("您还没有安装支付宝", ShadowToast.getTextOfLatestToast());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(APP.context.getPackageManager()).installPackage(alipay);
        screen.findViewById(R.id.award).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("alipayqr://platformapi/startapp"));
    }

    @Test
    public void helpAndAboutOpenTheirPagesFromAssets() throws Exception {
        SettingActivity screen = open(SettingActivity.class, new Intent());
        screen.findViewById(R.id.helpLl).performClick();
        assertEquals("file:///android_asset/problem.html", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        screen.findViewById(R.id.aboutLl).performClick();
        assertEquals("file:///android_asset/about.html", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        assertTrue(screen.getAssets().open("problem.html").read() > 0);
        assertTrue(screen.getAssets().open("about.html").read() > 0);
    }

    @Test
    public void aLongPressOnAboutCopiesTheLogToDownload() throws Exception {
        SettingActivity screen = open(SettingActivity.class, new Intent());
        screen.findViewById(R.id.aboutLl).performLongClick();
        assertEquals("日志文件不存在", ShadowToast.getTextOfLatestToast());
        File log = new File(screen.getFilesDir(), "tlog.log");
        Files.write(log.toPath(), "short".getBytes());
        screen.findViewById(R.id.aboutLl).performLongClick();
        assertEquals("日志文件太小", ShadowToast.getTextOfLatestToast());
        byte[] lines = "12:00 start\n12:01 md5 changed\n".getBytes();
        Files.write(log.toPath(), lines);
        screen.findViewById(R.id.aboutLl).performLongClick();
        await(() -> downloads("tlog.log").length() == lines.length);
        assertArrayEquals(lines, Files.readAllBytes(downloads("tlog.log").toPath()));
    }
}
