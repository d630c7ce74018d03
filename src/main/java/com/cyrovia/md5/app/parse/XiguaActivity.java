/*
 * Takes a video page link that is typed, pasted or passed in the intent, checks that the user is
 * VIP, and hands the link to ParseXiguaFragment to find download URLs. The first URL found is then
 * fetched over HttpURLConnection into the public Movies folder. Meanwhile a non-cancelable
 * progress dialog shows messages from a timer task that runs once a second. The url field feeds
 * both the parse request and the referer header, and a text watcher keeps it in step with the
 * input box.
 */
package com.cyrovia.md5.app.parse;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyrovia.md5.R;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.FileNameUtils;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.home.ui.home.HomeFragment;
import com.cyrovia.md5.app.vip.VipChecker;
import com.cyrovia.md5.fragment.ParseXiguaFragment;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.ProgressDialogUtil;
import com.cyrovia.md5.util.FileDownloader;
import com.cyrovia.md5.util.RetrofitSingleton;
import com.pellarex.baselib.util.ToastUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public class XiguaActivity extends BaseMvpActivity  {

    /**
     * Reset to 0 at the start of each download; the progress task receives this activity along
     * with the target file and the content length.
     */
    public long downloadProgress = 0L;

    // UI references.
    public EditText urlInput;
    /**
     * Set from the intent extra, then overwritten on every edit of urlInput once the watcher is
     * attached.
     */
    public String url;
    public Button parseButton;

    @Override
    public void handleIntent(Intent intent) {
        url = intent.getStringExtra("url");
    }

    @Override
    public void initData() {
        // If the watcher is already attached, this also updates url and the button state.
        if (!TextUtils.isEmpty(url)) urlInput.setText(url);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_xigua;
    }

    @Override
    public void initListener() {
        parseButton.setOnClickListener(this::onParseClick);
        findViewById(R.id.tv_copy).setOnClickListener(this::paste);
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only for six or more characters; onParseClick still checks
                // the value itself.
                if (s.length()>5){
                    parseButton.setEnabled(true);
                }else {
                    parseButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                url = s.toString();
            }
        });
    }

    @Override
    public void initView() {
        setTitle("西瓜视频下载");
        urlInput = (EditText) findViewById(R.id.input);
        parseButton = (Button) findViewById(R.id.btn_parse);
        // Only a warning; the VIP check that actually blocks parsing is in onParseClick.
        if (!new VipChecker().isVip()) ToastUtils.showLong("此功能需要VIP会员");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.menu_helpCenter){
            Intent intent = new Intent(this,WebviewActivity.class);
            intent.putExtra("title", "下载说明");
            intent.putExtra("url", AppConstants.DOWNLOAD_HELP_URL);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void paste(View v) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            // A clipboard with no clip or no text throws here and ends in the cannot-paste toast.
            String pasteData = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            Pattern urlPattern=Pattern.compile("https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
            Matcher matcher = urlPattern.matcher(pasteData);
            if (matcher.find()) {
                pasteData=matcher.group();
            }
            urlInput.setText(pasteData);
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.show(getApplicationContext(),"无法粘贴");
        }

    }

    public final void onParseClick(View view) {
        VipChecker vipChecker = new VipChecker();
        // Checks run in order: VIP, then a non-empty link, then an http prefix; each failure stops
        // with a dialog or toast.
        if (!vipChecker.isVip()){
            HomeFragment.showVipDialog(this);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(getApplicationContext(), "客官，请粘贴或输入链接");
            return;
        }
        if (!url.startsWith("http")) {
            ToastUtils.show(getApplicationContext(), "链接不合法");
            return;
        }
        ParseXiguaFragment fragment = new ParseXiguaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        // The listener closes the parse dialog itself, then downloads only when at least one URL
        // came back.
        fragment.setOnParseDownloadListener(new ParseXiguaFragment.OnParseDownloadListener() {
            @Override
            public void onResult(ArrayList<String> urlArray, String input) {
                fragment.dismiss();
                if (urlArray.size()>0){
                    startDownload(urlArray,input);
                }else {
                    ToastUtils.show("解析失败");
                }
            }
        });
        fragment.show(getSupportFragmentManager(),"parse_xigua");

    }

    public final void startDownload(final ArrayList<String> urlArray, String group) {
        // Closes any earlier progress dialog before the download opens a new one.
        ProgressDialogUtil.dismiss();
        if (urlArray.size()==0){
            ToastUtils.show(getApplicationContext(),"获取链接失败");
            return;
        }
        // Only the first URL is downloaded.
        final String downloadUrl0 = urlArray.get(0);
        String videoUrl = downloadUrl0;
        if(!TextUtils.isEmpty(videoUrl)&&(videoUrl.startsWith("//")||!videoUrl.startsWith("http"))){
            videoUrl = "https:" + videoUrl;
        }
        // The name comes from FileNameUtils for the URL, always with .mp4 appended.
        final File toFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), FileNameUtils.getFileName(videoUrl)+".mp4");
        final String finalVideoUrl = videoUrl;
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // Connects to the URL that RetrofitSingleton.redirect returns for the
                    // normalized address.
                    URL url = RetrofitSingleton.redirect(HttpUrl.get(finalVideoUrl)).url();
                    HttpURLConnection connect = (HttpURLConnection) url.openConnection();

                    connect.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.25 Safari/537.36 Core/1.70.3776.400 QQBrowser/10.6.4212.400");
                    // The page link entered by the user is sent as the referer.
                    connect.setRequestProperty("referer", XiguaActivity.this.url);
                    connect.setRequestProperty("range", "bytes=0-");
                    connect.setRequestProperty("pragma", "no-cache");
                    connect.setRequestProperty("origin", "https://www.ixigua.com");

                    connect.setRequestMethod("GET");
                    connect.setConnectTimeout(15000);
                    connect.setReadTimeout(15000);
                    int code = connect.getResponseCode();
                    // getContentLength returns -1 when the server sends no length, and that value
                    // is passed to the progress task unchanged.
                    int contentLength = connect.getContentLength();
                    String message = connect.getResponseMessage();
                    InputStream inputStream = connect.getInputStream();
                    Log.e("XiguaActivity", "showResult: responseCode:" + code + ",message:" + message + ",length:" + inputStream.available() + ",contentLength:" + contentLength);

                    Timer timer = new Timer();
                    downloadProgress = 0L;
                    DownloadProgressTask progressTask = new DownloadProgressTask(XiguaActivity.this, toFile, contentLength, emitter);
                    // Starts after 1 s and repeats every second. Its messages reach the dialog
                    // through the emitter while copy blocks this stream.
                    timer.schedule(progressTask,1000,1000);
                    FileDownloader.copy(inputStream, toFile.getParent(), toFile.getName());
                    inputStream.close();
                    emitter.onComplete();
                }catch (Exception e){
                    e.printStackTrace();
                    // Every failure, from connecting to writing, reaches the subscriber as one
                    // generic message; the stack trace is only printed.
                    emitter.onError(new Exception("下载失败"));
                }
            }
        }).compose(LifecycleUtils.bind(this, ActivityEvent.DESTROY)).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // Not cancelable, so the user waits until the download ends or fails.
                ProgressDialogUtil.showDialog(XiguaActivity.this,"正在下载...").setCancelable(false);
            }
        }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                // Runs after completion, error or disposal, so the dialog is closed however the
                // stream ends.
                ProgressDialogUtil.dismiss();
            }
        }).doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                // Only a disposal before the stream ends, for instance through the lifecycle
                // binding, deletes the target; completion and errors keep whatever was written.
                toFile.delete();
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String str) throws Exception {
                // Each progress string replaces the dialog message.
                ProgressDialogUtil.getDialog().setMessage(str);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtils.showLong(throwable.getMessage());
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                // The media scan lists the video in gallery apps before the screen closes.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{toFile.getAbsolutePath()}, null, null);
                ToastUtils.showLong("下载完成，图库里查看");
                finish();
            }
        });
        ToastUtils.showLong("开始下载");
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

}
