package com.cyrovia.md5.app.m3u8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovia.md5.app.m3u8.M3u8Parser;
import com.cyrovia.md5.app.m3u8.MergeObserver;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.FilterCommands;
import com.cyrovia.md5.util.FileDownloader;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.pellarex.baselib.util.DirUtils;
import com.arthenica.mobileffmpeg.FFmpeg;

import com.android.approval.file_choose.FileChooserActivity;
import com.android.approval.file_choose.FileChooserConfig;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择本地m3u8并合并ts
 */
public class LocalM3u8Fragment extends BaseFragment {
    /**
     * onActivityResult compares against the literal 321, so the two must stay equal.
     */
    public int requestCode = 321;
    public TextView pathText;
    public RecyclerView recyclerView;
    public BaseQuickAdapter<JSONObject, BaseViewHolder> adapter;
    private List<JSONObject> locals = new ArrayList<>();

    public LocalM3u8Fragment() {
    }

    public static LocalM3u8Fragment newInstance() {
        LocalM3u8Fragment fragment = new LocalM3u8Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_local_m3u8;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void initData() {
        loadData();
    }

    public final void loadData() {

    }

    @Override
    public void initView() {
        rootView.findViewById(R.id.btn_open_choose).setOnClickListener(view -> {
            openFileChooser("/sdcard/");
        });

        rootView.findViewById(R.id.btn_mergerTs).setOnClickListener(view -> {
            // The path is read from pathText, which onActivityResult fills with the chosen m3u8
            // file.
            String dir = pathText.getText().toString();
            Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                List<String> tss = new LinkedList<>();
                File dirFile = new File(dir);
                // parse fills tss with segment paths and returns the key file path, which is empty
                // when there is no key.
                String key = M3u8Parser.parse(tss, dirFile);
                // Intermediate files go into a temp directory named after the m3u8 file. The
                // merged output gets a timestamp name so repeated runs do not overwrite each
                // other.
                File tmpDir = FileDownloader.createDir(DirUtils.getTempDirPath(dirFile.getName()));
                String output = FileDownloader.createFile(tmpDir, System.currentTimeMillis() + ".ts").getAbsolutePath();
                File[] files;
                if (!TextUtils.isEmpty(key)) {
                    List<File> decryptFiles = new ArrayList<>();
                    String decodeKey = FileDownloader.readFile(new File(key));
                    for (String ts : tss) {
                        // Each decrypted segment keeps its original file name inside the temp
                        // directory.
                        File target = new File(tmpDir, new File(ts).getName());
                        boolean rs = FileDownloader.decryptFile(decodeKey, ts, target.getAbsolutePath());
                        if (rs) {
                            decryptFiles.add(target);
                        } else {
                            // A segment that fails to decrypt is dropped, and the merge goes on
                            // with the rest.
                            Log.e("LocalM3u8Fragment", "initListener: decryptFile fail");
                        }
                    }
                    files = decryptFiles.toArray(new File[decryptFiles.size()]);
                } else {
                    files = new File[tss.size()];
                    for (int i = 0; i < tss.size(); i++) {
                        files[i] = new File(tss.get(i));
                    }
                }


                // The last flag is true exactly when the inputs are decrypted copies.
                boolean mergeRs = FileDownloader.mergeFiles(files, output, !TextUtils.isEmpty(key));
                Log.i("LocalM3u8Fragment", "mergeRs: " + mergeRs);
                if (mergeRs) {
                    //转码
                    String outPath = DownloadPathUtils.outputPath();
                    int exeRs = FFmpeg.execute(FilterCommands.buildConvertCommand(
                            new String[]{output}, outPath));
                    Log.i("LocalM3u8Fragment", "exeRs: " + exeRs);
                    // Only exit code 0 counts as success. The merged .ts is then deleted and the
                    // converted file is emitted; otherwise the merged .ts itself is emitted.
                    if (exeRs == 0) {
                        new File(output).delete();
                        emitter.onNext(new File(outPath));
                    } else {
                        emitter.onNext(new File(output));
                    }
                } else {
                    // An empty path tells the observer the merge failed.
                    emitter.onNext(new File(""));
                }
                // Each branch above emits exactly one file before completing.
                emitter.onComplete();
            })
                    .compose(LifecycleUtils.bindLifecycle(this))
                    .subscribe(new MergeObserver(this, this));

        });
        // Tapping a preset opens the chooser in that entry's directory. adapter is created in
        // initListener, so that must run before initView.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            openFileChooser(this.adapter.getItem(position).optString("dir"));
        });
    }

    public final void openFileChooser(String path) {
        FileChooserConfig config = new FileChooserConfig();
        config.mode = FileChooserConfig.Mode.Open;
        config.initialPath = path;
        config.title = "选择m3u8";
        config.defaultFileName = "";
        // Matches names ending in .m3u8 in any letter case, e.g. "index.M3U8".
        config.fileFilter = ".*\\.(?i:m3u8)";
        Intent intent = FileChooserActivity.createIntent(getActivity(), config);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void initListener() {
        pathText = rootView.findViewById(R.id.text_path);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_divider, null));
        recyclerView.addItemDecoration(itemDecoration);

        // Two preset directories. Only the title is shown; dir is used when the row is tapped.
        List<JSONObject> locals = new ArrayList<>();
        try {
            JSONObject item = new JSONObject();
            item.put("title", "优酷");
            item.put("dir", "/sdcard/Android/data/com.youku.phone/files/youku/offlinedata/");
            locals.add(item);
            JSONObject item2 = new JSONObject();
            item2.put("title", "夸克");
            item2.put("dir", "/sdcard/Quark/Download/");
            locals.add(item2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(android.R.layout.simple_list_item_1, locals) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {
                helper.setText(android.R.id.text1, item.optString("title"));
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, or choices the user cancelled, are ignored.
        if (requestCode != 321 || resultCode != Activity.RESULT_OK) {
            return;
        }
        String dir = FileChooserActivity.obtainResult(data).path;
        pathText.setText(dir);
        pathText.setVisibility(View.VISIBLE);

        // After a choice, the chooser button is replaced by the merge button. The preset list can
        // still open the chooser.
        rootView.findViewById(R.id.btn_open_choose).setVisibility(View.GONE);
        rootView.findViewById(R.id.btn_mergerTs).setVisibility(View.VISIBLE);
    }
}
