/*
 * Looks up the key registrations made under a proxy code by scanning the record files in two
 * git-backed repositories. onQueryClick validates and formats the code, stores it in proxyCode
 * and, inside an Observable, syncs both repositories through loadRecords and collects every
 * matching line. The lines are sorted newest first by registration time and handed to showRecords,
 * which sets up a list and labels each record's membership type from the span between its start
 * and end times.
 */
package com.cyrovia.md5.app.buyvip;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import common.app.main.util.ProxyCodeFormatter;
import common.app.main.util.RepoHelper;
import com.pellarex.baselib.util.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseMvpActivity;
import com.cyrovia.md5.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

public class ProxyInfoActivity extends BaseMvpActivity {

    public EditText proxyCodeInput;
    /**
     * Holds the formatted code that loadRecords searches for; it has to be set before loadRecords
     * runs.
     */
    public String proxyCode;

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        findViewById(R.id.query_proxykey_tv).setOnClickListener(this::onQueryClick);
    }

    @Override
    public void initView() {
        proxyCodeInput = findViewById(R.id.proxyCodeInput);
    }

    public final void onQueryClick(View view) {
        proxyCode = proxyCodeInput.getText().toString().trim();
        if(TextUtils.isEmpty(proxyCode)) {
            ToastUtils.show("代号不可为空");
            return;
        }

        String formatProxyCode = new ProxyCodeFormatter().format(proxyCode);
        // A code that formatting leaves unchanged is rejected, so only input the formatter
        // actually changes is used in the query.
        if (proxyCode.equals(formatProxyCode)) {
            ToastUtils.show("代号不合法");
            return;
        }
        proxyCode = formatProxyCode;

        Observable.create((ObservableEmitter<List<String>> e) -> {
            // loadRecords always returns a list, never null, so list2 can safely take list3's
            // entries.
            List<String> list2 = loadRecords(RepoHelper.getSecondaryRepo());
            List<String> list3 = loadRecords(RepoHelper.getPrimaryRepo());
            if(list3 != null && list3.size() > 0){
                list2.addAll(list3);
            }
            // 按注册时间倒序
            Collections.sort(list2, (o1, o2) -> {
                long a = 0;
                long b = 0;
                try {
                    a = Long.valueOf(o1.split(";")[1].split("-")[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    b = Long.valueOf(o2.split(";")[1].split("-")[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if(a == b) return 0;
                // Larger timestamps come first, so the newest registration is shown at the top.
                if(a > b) return -1;
                return 1;
            });
            e.onNext(list2);
            e.onComplete();
        }).compose(LifecycleUtils.bindLifecycle(this)).subscribe(new BaseObserver<List<String>>(this) {
            @Override
            public void onSuccess(List<String> records) {
                if(records == null || records.size() == 0){
                    ToastUtils.show("暂无收益");
                } else {
                    navigateToRecords(ProxyInfoActivity.this, records);
                }
            }
        });
    }

    /**
     * Syncs the repository the same way the key verification does, then keeps any line in any file
     * under data that contains proxyCode.
     */
    public final List<String> loadRecords(RepoHelper repoHelper) {
        if (!repoHelper.isReady()) {
            repoHelper.checkRemoteClone();
        } else {
            repoHelper.pull();
            repoHelper.fetch();
            repoHelper.reset();
        }
        List<String> result = new ArrayList<>();
        File dataDir = new File(repoHelper.getDirectoryPath(), "data");
        if(dataDir.exists()){
            File[] listFiles = dataDir.listFiles();
            if(listFiles != null){
                for(File file : listFiles){
                    try {
                        Scanner scanner = new Scanner(file);
                        while (scanner.hasNextLine()) {
                            String line = scanner.nextLine();
                            // This is a substring match, so a line counts whenever the code
                            // appears anywhere in it, not just in the channel field.
                            if (line.contains(proxyCode)) {
                                result.add(line);
                            }
                        }
                        scanner.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static void navigateToRecords(ProxyInfoActivity activity, List records) {
        activity.showRecords(records);
    }

    public final void showRecords(List<String> records) {
        final RecyclerView recyclerView = findViewById(R.id.recordsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.item_divider, null));
        recyclerView.addItemDecoration(itemDecoration);
        BaseQuickAdapter<String ,BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_2, records) {
            @Override
            public void convert(BaseViewHolder helper, String node) {
                // A line without both ";" and "-" is shown raw, with an invalid registration time.
                if(node.contains(";") && node.contains("-")){
                    String timeInfo = node.split(";")[1];
                    String[] split = timeInfo.split("-");
                    long start = Long.valueOf(split[0]);
                    long end = Long.valueOf(split[1]);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                    String replyTime = format.format(new Date(start));
                    long realLength = end - start;
                    // 有效期折算成月数（每月按 31 天）
                    float f = realLength * 1.0f / (31 * 24 * 60 * 60 * 1000L);
                    String realInfo = "未知";
                    // Each band has a tolerance around 1, 3 and 12 months; anything over 240
                    // months counts as permanent, and other values stay "unknown".
                    if(f < 1.1f && f > 0.88f){
                        realInfo = "月会员";
                    } else if (f < 3.1f && f > 2.88f) {
                        realInfo = "季度会员";
                    } else if (f < 13 && f > 11.5) {
                        realInfo = "年会员";
                    } else if (f > 12 * 20) {
                        realInfo = "永久会员";
                    }
                    helper.setText(android.R.id.text1, "会员级别:"+realInfo);
                    helper.setText(android.R.id.text2, "注册时间:"+replyTime);
                } else {
                    helper.setText(android.R.id.text1, node);
                    helper.setText(android.R.id.text2, "注册时间:无效");
                }
            }

        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_proxy_info;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }
}
