package com.cyrovia.md5.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyrovia.md5.APP;
import com.pellarex.baselib.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityUtil {

    private static final Pattern URL_PATTERN = Pattern.compile("https?://[^\\s\"'<>，。]+");

    /**
     * Puts the text on the clipboard and tells the user.
     */
    public static void copyText(String text) {
        ClipboardManager clip = (ClipboardManager) APP.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clip == null) {
            return;
        }
        clip.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.show("已复制到剪贴板");
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The link a pasted text stands for: the first http(s) address in it (share texts wrap the
     * link in words), without its #fragment. Text without an address comes back trimmed; null
     * gives "".
     */
    public static String normalizeUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String url = text.trim();
        Matcher matcher = URL_PATTERN.matcher(url);
        if (matcher.find()) {
            url = matcher.group();
        }
        int hash = url.indexOf('#');
        if (hash > 0) {
            url = url.substring(0, hash);
        }
        return url;
    }

    /**
     * True when the link names an m3u8 playlist, e.g. "https://a.b/x/index.m3u8?t=1".
     */
    public static boolean isM3u8(String link) {
        return link != null && link.toLowerCase().contains(".m3u8");
    }

    /**
     * Full screen without the navigation bar (it comes back on a swipe from the edge), for the
     * recording screens.
     */
    public static void hideBottomUIMenu(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
