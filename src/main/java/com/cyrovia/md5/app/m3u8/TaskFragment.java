/*
 * Lets the user queue an m3u8 download. A URL is typed, pasted from the clipboard (keeping the
 * first http or https link found in the text) or prefilled from the host activity's intent extras
 * "title" and "link". The add button then checks it, picks a save title and hands both to
 * DownM3u8Service. initListener assigns the title and URL fields, and the paste and add handlers
 * read them. Two other buttons open the live or plain HTTP download screens and finish the host
 * activity.
 */
package com.cyrovia.md5.app.m3u8;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.cyrovia.md5.util.ActivityUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.DownloadPathUtils;

import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.m3u8.live.LiveDownActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskFragment extends BaseFragment implements View.OnClickListener {
    public EditText urlEdit;
    public EditText titleEdit;

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void initView() {
        rootView.findViewById(R.id.tv_add).setOnClickListener(this);
        rootView.findViewById(R.id.btn_paste).setOnClickListener(view -> pasteFromClipboard());
        // Both switch buttons finish the host activity after launching, so the new screen replaces
        // it rather than stacking on top of it.
        rootView.findViewById(R.id.tv_live).setOnClickListener(view -> {
            launchActivity(LiveDownActivity.class);
            getActivity().finish();
        });
        rootView.findViewById(R.id.tv_http).setOnClickListener(view -> {
            launchActivity(HttpDownActivity.class);
            getActivity().finish();
        });
    }

    @Override
    public void initListener() {
        // Prefill values come from the host activity's intent, not from fragment arguments; an
        // empty or missing value leaves its field as it is.
        urlEdit = rootView.findViewById(R.id.et_url);
        titleEdit = rootView.findViewById(R.id.title_edit);
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            String url = bundle.getString("link");
            if (!TextUtils.isEmpty(title))
                titleEdit.setText(title);
            if (!TextUtils.isEmpty(url))
                urlEdit.setText(url);
        }
    }

    @Override
    public void initData() {
    }

    public final void pasteFromClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            ClipData clipData = clipboardManager.getPrimaryClip();
            String url = clipData.getItemAt(0).getText().toString();
            Pattern p = Pattern.compile("https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
            Matcher m = p.matcher(url);
            if (m.find()) {
                urlEdit.setText(m.group());
            } else {
                urlEdit.setText(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("无法粘贴");
        }
    }

    @Override
    public void onClick(View v) {
        String url = urlEdit.getText().toString().trim();
        String title = titleEdit.getText().toString().replaceAll("\\s", "");
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show("客官，请粘贴或输入一个m3u8链接");
            return;
        }
        // Accepts anything starting with "http", or a path to an existing local file. An http URL
        // without "m3u8" in it only gets a warning toast, and the download still goes ahead.
        if ((!url.startsWith("http") && !(new File(url).exists()))) {
            ToastUtils.show("客官，链接不合法哦");
            return;
        }
        if (url.startsWith("http")) {
            if (!url.matches("(?i).+m3u8.*")) {
                ToastUtils.show("提示：请确保是m3u8链接，链接中一般包含m3u8字样");
            }
        }
        try {
            // The title is the URL's last path part; with no "/" in the URL, the whole URL.
            if (title.isEmpty()) title = url.substring(url.lastIndexOf("/") + 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // A typed title already had its whitespace stripped, so this step only changes a title
        // taken from the URL. For example, ".../my video.m3u8" becomes "my_video.m3u8" and is
        // saved as "my_video.m3u8.mp4".
        title = title.replaceAll("\\s+", "_");
        String path = DownloadPathUtils.getDownloadDir();
        File file = new File(path, title + ".mp4");
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // Only the ".mp4" name in the download directory is checked. On a clash a timestamp in
        // year-month-day_hour-minute-second form is appended, and the new name is not checked
        // again.
        if (file.exists()) {
            title += "_" + spf.format(new Date(System.currentTimeMillis()));
            ToastUtils.show("为避免覆盖，已对标题重命名");
        }
        MobclickAgent.onEvent(APP.context, "m3u8_down");
        Intent intent = new Intent(getActivity(), DownM3u8Service.class);
        intent.putExtra("m3u8Url", url);
        intent.putExtra("title", title);
        intent.putExtra("thumb", "");
        // From API 26 on, a service started from here has to go through startForegroundService.
        if (Build.VERSION.SDK_INT >= 26) {
            getActivity().startForegroundService(intent);
        } else {
            getActivity().startService(intent);
        }
        urlEdit.setText("");
        titleEdit.setText("");
        ActivityUtil.hideKeyboard(getActivity());
    }
    @Override
    public int getLayoutId() {
        return R.layout.layout_m3u8_task;
    }

}
