package com.cyrovia.md5.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.ParseWebUrlHelper;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.cyrovia.md5.util.UiUtil;
import com.cyrovia.md5.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.codecraft.xsoup.Xsoup;

public class ParserVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText linkEt;

    private static final String TAG = "ParserVideoActivity";
    private ParseWebUrlHelper parseWebUrlHelper;
    /**
     * Links found in the current parse, shared by the listener callbacks and showResult; each new
     * parse clears it.
     */
    private ArrayList<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parser_video);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("解析视频");
        findViewById(R.id.parseBtn).setOnClickListener(this);
        findViewById(R.id.pasteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paste();
            }
        });
        linkEt = (EditText) findViewById(R.id.linkEt);
    }

    private void paste() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
            String text = item.getText().toString();
            Pattern pattern = Pattern.compile("https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                text = matcher.group();
            }
            linkEt.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.toast(getApplicationContext(), "无法粘贴");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        String url = linkEt.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            UiUtil.toast(getApplicationContext(), "客官，请粘贴或输入一个包含视频的网页链接");
        } else if (!url.startsWith("http")) {
            UiUtil.toast(getApplicationContext(), "客官，链接不合法哦");
        } else {
            list.clear();
            MobclickAgent.onEvent(getApplicationContext(), "parse_video");
            ProgressDialogUtil.showDialog(this, "正在解析...");

            // The helper is a shared instance, re-initialised with this activity and URL for each
            // parse.
            parseWebUrlHelper = ParseWebUrlHelper.getInstance().init(this, url);
            parseWebUrlHelper.setOnParseListener(new ParseWebUrlHelper.OnParseWebUrlListener() {

                @Override
                public void onFindUrl(String url) {
                    if (Utils.isVideoUrl(url)) {
                        if (url.indexOf("?") > 0) {
                            String substring = url.substring(url.indexOf("?"));
                            Pattern pattern = Pattern.compile("https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
                            Matcher matcher = pattern.matcher(substring);
                            if (matcher.find()) {
                                url = matcher.group();
                            }
                        }
                        Log.e(TAG, "onFindUrl() called with: url = [" + url + "]");
                        // Only a URL not yet listed triggers the UI step, which releases the
                        // helper and shows the result.
                        if (!list.contains(url)) {
                            list.add(url);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    parseWebUrlHelper.release();
                                    ProgressDialogUtil.dismiss();
                                    showResult(list);
                                }
                            });
                        }
                    }
                }

                @Override
                public void showSource(final String html) {
                    // XPath takes the src attribute of a video element from the HTML.
                    final String rs = Xsoup.select(html, "//video/@src").get();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtil.dismiss();
                            if (!TextUtils.isEmpty(rs)) {
                                Log.e(TAG, "showSource: list:" + rs);
                                list.add(rs);//add src
                            } else {
                                Pattern pattern = Pattern.compile("\"(https?:.+?\\.(mp4|m3u8))\"", Pattern.CASE_INSENSITIVE);
                                Matcher matcher = pattern.matcher(html);
                                while (matcher.find()) {
                                    String group = matcher.group(1);
                                    if (!list.contains(group)) {
                                        list.add(group);
                                        Log.e(TAG, "regex: " + group);
                                    }
                                }
                            }
                            // Runs even with an empty list, which leads to the failure toast.
                            showResult(list);

                        }
                    });
                }

                @Override
                public void onPageFinished(final WebView view, final String url) {
                    Log.d(TAG, "onPageFinished() called with:url = [" + url + "]");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Asks for the page source only when no URL was found while loading.
                            // The script wraps the html element's inner HTML and passes it to
                            // window.local_obj.showSource.
                            if (list.size() == 0) {
                                view.loadUrl("javascript:window.local_obj.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                            }
                        }
                    });
                }
            });
            parseWebUrlHelper.startParse();
        }
    }

    private void showResult(final ArrayList<String> list) {
        // Handles none, one or many links. With many, picking an item both opens and copies it.
        Log.e(TAG, "showResult: title::" + parseWebUrlHelper.getTitle());
        ProgressDialogUtil.dismiss();
        if (list.size() == 0) {
            UiUtil.toast(getApplicationContext(), "获取链接失败");
        } else if (list.size() == 1) {
            showResult(list.get(0));
        } else {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("解析结果")
                    .setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openUrl(list.get(which));
                            copyToClipboard(list.get(which));
                        }
                    })
                    .show();
        }
    }

    /**
     * Dialog for a single link, offering open, copy or cancel.
     */
    private void showResult(final String result) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("解析结果")
                .setMessage("解析出的视频链接为\n" + result)
                .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openUrl(result);
                    }
                })
                .setNeutralButton("取消", null)
                .setNegativeButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        copyToClipboard(result);
                    }
                })
                .show();
    }

    private void openUrl(String result) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(result), "video/*");
        startActivity(Intent.createChooser(intent, "打开方式"));
    }

    private void copyToClipboard(String copyString) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("video_url", copyString));
        Toast.makeText(APP.context, "链接已复制", Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
