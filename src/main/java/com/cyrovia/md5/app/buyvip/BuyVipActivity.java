/*
 * Lets a user enter a purchased key and activate VIP by recording it in a git-backed repository.
 * initView binds the views before initData and initListener use them. submitKey checks the key's
 * shape and picks one of three repositories by how many parts KeyParser.split returns. verifyKey
 * or verifyLegacyKey then syncs that repository and asks VipChecker for the key's status. A new
 * key goes through saveKeyAndVerify, which writes, commits and pushes a record, and the emitted
 * integer code is turned into a toast or a VIP flag. onResume checks the device clock against a
 * remote timestamp.
 */
package com.cyrovia.md5.app.buyvip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import common.lib.base.util.DeviceUtils;
import com.cyrovia.md5.util.Utils;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.ChannelUtil;
import common.app.main.util.ConfigReader;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.md5.util.LinkOpener;
import common.app.main.util.RepoHelper;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.util.ad.PointsManager;
import common.app.main.module.vip.KeyParser;
import com.cyrovia.md5.app.vip.VipChecker;

import com.pellarex.baselib.base.BaseActivity;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.WebviewActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.json.JSONObject;

public class  BuyVipActivity extends BaseMvpActivity{

    public EditText inputKey;
    public TextView inviteHintText;
    public TextView buyHintText;
    /**
     * Used both to build the hint text in initData and to strip it off again in the copy handler,
     * so the two must stay identical.
     */
    public String wechatPrefix = "购买密钥加微信 ";
    /**
     * Replaced in initData by the resolved channel name; saveKeyAndVerify reads the raw channel
     * config itself rather than this field.
     */
    public String channel = "wx_sample";

    @Override
    public void initData() {
        // Only informs the user; an existing VIP can still submit another key.
        if(new VipChecker().isVip()) ToastUtils.show("您已经是VIP会员了");

        channel = ChannelUtil.getChannelName(ConfigReader.get("UMENG_CHANNEL"));
        // The hint ends up as prefix + channel + trailing space; the click handler below relies on
        // trim() to drop that space.
        inviteHintText.setText(wechatPrefix + channel + " " );
        buyHintText.setText(ChannelUtil.getValue("buy1"));
    }

    @Override
    public void initListener() {
        findViewById(R.id.submitButton).setOnClickListener(this::submitKey);

        inviteHintText.setOnClickListener(v -> {
            ClipboardManager clip = (ClipboardManager) APP.context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Removing the prefix and trimming leaves only the channel name, so only that part
            // reaches the clipboard.
            String wechatHint = inviteHintText.getText().toString().replace(wechatPrefix, "").trim();
            // The clip label is just the text's hash code as a string; only the text itself
            // matters to the paste target.
            ClipData mClipData = ClipData.newPlainText(wechatHint.hashCode() + "", wechatHint);
            clip.setPrimaryClip(mClipData);
            ToastUtils.show("微信号已复制");
        });

        findViewById(R.id.tv_paste).setOnClickListener(v->pasteFromClipboard());

        // 这些渠道不显示联系客服入口
        String needHideServiceChannelNames = "ak004|ak026|ak028|ak029|ak031|ak033|ak034|ak036|ak038|ak050|ak055";
        // String.matches must match the whole config value, so "ak004" hides the contact entry but
        // "ak0040" does not.
        if (ConfigReader.get("UMENG_CHANNEL").matches(needHideServiceChannelNames)) findViewById(R.id.contact_service_view).setVisibility(View.GONE);
        // The listener is attached even when the view is hidden; a GONE view receives no clicks.
        findViewById(R.id.contact_service_view).setOnClickListener(v -> LinkOpener.open(AppConstants.SERVICE_URL, this));

        findViewById(R.id.query_proxykey_tv).setOnClickListener(v -> LinkOpener.open("https://new.autofaka.com/orderquery", this));
    }

    @Override
    public void initView() {
        setTitle("购买VIP");
        inputKey = findViewById(R.id.keyEditText);
        inviteHintText = findViewById(R.id.proxyHintText);
        buyHintText = findViewById(R.id.buyHintText);
        ViewGroup viewGroup = findViewById(R.id.layout_container);
        new PointsManager().attach(this,viewGroup);
    }

    /**
     * A null clip, an empty clip or a non-text item throws inside the try, and the catch turns
     * that into a "cannot paste" toast.
     */
    public final void pasteFromClipboard(){
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            ClipData data = clip.getPrimaryClip();
            ClipData.Item item = data.getItemAt(0);
            // Strips every "number, dot, whitespace" run, so a pasted "1. ABCDEFGHIJK" becomes
            // "ABCDEFGHIJK"; the cursor is then put at the end of the text.
            String content = item.getText().toString().replaceAll("\\d+\\.\\s+", "").trim();
            inputKey.setText(content);
            inputKey.setSelection(content.length());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(getApplicationContext(), "无法粘贴");
        }
    }

    public final void submitKey(View v){
        if(!Utils.isNetworkAvailable(APP.context)) {
            ToastUtils.show("网络不可用");
            return;
        }
        // All whitespace is removed, not just the ends, so "AB CD EF" is checked as "ABCDEF".
        String key  = inputKey.getText().toString().trim().replaceAll("\\s+", "");

        // 判断密钥格式
        if(key.startsWith("T") || key.matches("FK\\d+")) {
            ToastUtils.show("请勿输入订单号，要输入卡密，可以查询卡密");
            return;
        }
        // The order-number check runs first, so a short "T1" gets the order-number message and not
        // this one.
        if(TextUtils.isEmpty(key) || key.length() <= 10) {
            ToastUtils.show("密钥不合法");
            return;
        }

        // The number of parts chooses the repository and where the expiry value comes from.
        String[] keyTransfers = KeyParser.split(key);

        try {
            if (keyTransfers.length == 4) {

                // Four parts: the third part is passed through unchanged as the expiry time that
                // gets written into the record.
                verifyKey(key, keyTransfers[2], RepoHelper.getPrimaryRepo());

            } else if (keyTransfers.length == 3 && keyTransfers[0].matches("[1-9]000") && (Integer.valueOf(keyTransfers[1]) >= 100 && Integer.valueOf(keyTransfers[1]) < 200)) {

                // Three parts qualify only if the first is one digit 1–9 followed by "000" (e.g.
                // "3000") and the second is 100–199; a non-numeric second part throws
                // NumberFormatException and lands in the catch below.
                verifyKey(key, keyTransfers[2], RepoHelper.getSecondaryRepo());

            }  else if (keyTransfers.length == 2) {

                // Two parts: the first part is handed over as a month count, which verifyLegacyKey
                // turns into an expiry time.
                verifyLegacyKey(key, keyTransfers[0], RepoHelper.getTertiaryRepo());

            } else {
                // 提示用户升级到最新版
                ToastUtils.show("请升级到最新版本");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("出错了");
        }

    }

    /**
     * Same flow as verifyKey, except that the expiry is computed from a month count instead of
     * read from the key.
     */
    public final void verifyLegacyKey(String key, String channelName, RepoHelper repoHelper) {
        String encodeKey = DeviceUtils.encodeKey(key);
        VipChecker vipChecker = new VipChecker();
        Observable
                .create((ObservableEmitter<Integer> e) -> {
                    // The repository is synced before anything is read: it is cloned if not ready,
                    // otherwise pulled, fetched and reset, so checkStatus sees remote state.
                    if(!repoHelper.isReady()){
                        boolean cloneRs = repoHelper.checkRemoteClone();
                        Log.i(BaseActivity.TAG, "check: cloneRs:"+cloneRs);
                    } else {
                        repoHelper.pull();
                        repoHelper.fetch();
                        repoHelper.reset();
                    }
                    // 到期时间 = 当前时间 + 月数 * 31 天
                    String endTime = String.valueOf(System.currentTimeMillis() + Integer.valueOf(channelName) * 31 * 24 * 60 * 60 * 1000L);
                    List<RevCommit> commitList = repoHelper.getCommits();
                    // An empty history means no key can be recorded yet, so the key goes straight
                    // to being saved.
                    if(commitList == null || commitList.size() == 0){
                        saveKeyAndVerify(e, encodeKey, endTime, repoHelper);
                    } else {
                        // checkStatus codes are mapped to emitted codes: 0→0 (accepted), 1→100
                        // (expired), 2→1 (invalid), 3→new record; any other value emits nothing
                        // and just completes.
                        int verifyRs = vipChecker.checkStatus(repoHelper, encodeKey);
                        if(verifyRs == 0){
                            e.onNext(0);
                            e.onComplete();
                        } else if(verifyRs == 1){
                            e.onNext(100);
                            e.onComplete();
                        } else if(verifyRs == 2){
                            e.onNext(1);
                            e.onComplete();
                        } else if(verifyRs == 3){
                            saveKeyAndVerify(e, encodeKey, endTime, repoHelper);
                        }
                    }
                    // Completes the stream on the paths that only called saveKeyAndVerify; after
                    // an earlier onComplete or onError, RxJava's create emitter ignores this call.
                    e.onComplete();
                })
                .compose(LifecycleUtils.bindLifecycle(this))
                .subscribe(new BaseObserver<Integer>(this) {
                    @Override
                    public void onSuccess(Integer integer) {
                        // Only code 0 marks the user VIP and stores the original, unencoded key.
                        if(integer == 0){
                            vipChecker.setVip(true ,key);
                            ToastUtils.show("验证通过");
                        } else if(integer == 1){
                            ToastUtils.show("无效的密钥");
                        } else if(integer == 2){
                            ToastUtils.show("未知错误");
                        } else if(integer == 100){
                            ToastUtils.show("VIP已到期，请续费");
                        }
                    }
                });
    }

    /**
     * endTime is the key's own third segment, already in the form saveKeyAndVerify writes after
     * the "-" separator.
     */
    public final void verifyKey(String key, String endTime, RepoHelper repoHelper) {
        String encodeKey = DeviceUtils.encodeKey(key);
        VipChecker vipChecker = new VipChecker();
        Observable
                .create((ObservableEmitter<Integer> e) -> {
                    if(!repoHelper.isReady()){
                        boolean cloneRs = repoHelper.checkRemoteClone();
                        Log.i(BaseActivity.TAG, "check: cloneRs:"+cloneRs);
                    } else {
                        repoHelper.pull();
                        repoHelper.fetch();
                        repoHelper.reset();
                    }
                    List<RevCommit> commitList = repoHelper.getCommits();
                    if(commitList ==null || commitList.size()==0){
                        saveKeyAndVerify(e, encodeKey, endTime, repoHelper);
                    } else {
                        // Same status mapping as in verifyLegacyKey: 0 accept, 1 expired (100), 2
                        // invalid (1), 3 register.
                        int verifyRs = vipChecker.checkStatus(repoHelper, encodeKey);
                        if(verifyRs == 0){
                            e.onNext(0);
                            e.onComplete();
                        } else if(verifyRs == 1){
                            e.onNext(100);
                            e.onComplete();
                        } else if(verifyRs == 2){
                            e.onNext(1);
                            e.onComplete();
                        } else if(verifyRs == 3){
                            saveKeyAndVerify(e, encodeKey, endTime, repoHelper);
                        }
                    }
                    e.onComplete();
                })
                .compose(LifecycleUtils.bindLifecycle(this))
                .subscribe(new BaseObserver<Integer>(this) {
                    @Override
                    public void onSuccess(Integer integer) {
                        if(integer == 0){
                            vipChecker.setVip(true ,key);
                            ToastUtils.show("验证通过");
                        } else if(integer == 1){
                            ToastUtils.show("无效的密钥");
                        } else if(integer == 2){
                            ToastUtils.show("未知错误");
                        } else if(integer == 100){
                            ToastUtils.show("VIP已到期，请续费");
                        }
                    }
                });
    }

    /**
     * The record file is named after the encoded key, so each distinct key gets its own file under
     * the repository's data directory.
     */
    public final void saveKeyAndVerify(ObservableEmitter<Integer> e, String fileName, String endTime, RepoHelper repoHelper) {
        boolean pushRs;
        try {
            String localDirPath = repoHelper.getDirectoryPath();
            File localDir = new File(localDirPath, "data");
            if(!localDir.exists())
                localDir.mkdirs();
            File file = new File(localDir, fileName);
            String deviceId = DeviceUtils.getDeviceId(APP.context);
            String channel = ConfigReader.get("UMENG_CHANNEL");
            // 写入设备号与渠道、注册时间、到期时间，然后提交并推送
            PrintStream ps = new PrintStream(file);
            ps.println(deviceId);
            ps.println("proxy_channel:" + channel + ";" + (System.currentTimeMillis()) + "-" + endTime);

            ps.close();

            // The commit adds the relative path "data/<name>" and uses the file name as message;
            // both commit and push must succeed to emit 0.
            boolean commitRs = repoHelper.addAndCommit("data/" + fileName, fileName);

            pushRs = repoHelper.push();

            if(commitRs && pushRs){
                e.onNext(0);
            } else {
                // A failed commit or push emits 2, which the observers show as an unknown error.
                e.onNext(2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any I/O or git exception ends the stream with an error instead of a result code, so
            // onSuccess is not called.
            e.onError(ex);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_vip;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.buy_vip_tips, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_vip_hint){
            new AlertDialog.Builder(this)
                    .setTitle("会员特权")
                    .setMessage("--月会员\n1.批量修改md5不限次数\n2.无水印工厂之视频下载不限次数\n3.短视频解析之超强解析\n4.自动刷抖音工具包\n5.一键处理\n6.扫光特效\n7.破解应用下载\n8.高清无水印影视解析\n9.播放器界面下载功能\n10.抖音快手批量无水印解析\n--年会员\n1.去除所有广告\n--永久会员\n1.所有特权")
                    .setPositiveButton("知道了", null)
                    .show();
        } else if(item.getItemId() == R.id.action_help){
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", "代理说明");
            intent.putExtra("url", "https://docs.example/html/vip_proxy.html");
            startActivity(intent);
        } else if(item.getItemId() == R.id.action_faq){
            new AlertDialog.Builder(this)
                    .setTitle("常见问题")
                    .setMessage("1.购买密钥流程：\na.点击 在线买密钥\nb.根据提示付款后切回到浏览器复制卡密\nc.在输入框粘贴 验证通过即可\n\n2.付款后没有拿到密钥\n答：办法一，付款后切回到浏览器，刷新；\n办法二，在购买会员页面点击 查询密钥 ，根据联系方式或者订单号可以查询密钥\n办法三，联系作者")
                    .setPositiveButton("知道了", null)
                    .show();
        }
        // Handled items still fall through to the superclass, which returns its own result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 用网络时间校验系统日期
        Observable.create((ObservableEmitter<Boolean> e) -> {
            try {
                String dateJson = HttpUtil.get("http://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp",true);
                if (!TextUtils.isEmpty(dateJson)) {
                    long serverTime = new JSONObject(dateJson).optJSONObject("data").optLong("t");
                    // Values at or below 1,000,000 are treated as no usable timestamp and skipped.
                    if (serverTime > 1000000) {
                        serverTime = serverTime - System.currentTimeMillis();
                        // 系统时间比服务器时间慢两天以上
                        if (serverTime > 1000 * 60 * 60 * 24 * 2) {
                            e.onNext(false);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.onComplete();
        }).compose(LifecycleUtils.bindLifecycle(this)).subscribe(new BaseObserver<Boolean>(null) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean != null && !aBoolean) {
                    // The dialog cannot be dismissed by tapping outside it; its only button closes
                    // the screen.
                    new AlertDialog.Builder(BuyVipActivity.this).setTitle("提示").setMessage("系统日期不合法，请设置正确的系统日期").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).show();
                }
            }
        });
    }
}
