package com.cyrovia.md5.app.parse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.R;
import com.cyrovia.md5.util.ActivityUtil;
import com.cyrovia.md5.util.DownloadPathUtils;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.player.VideoPlayer2;
import com.pellarex.baselib.util.ToastUtils;

import core.app.main.data.event.DownloadEndEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * The parse results ("list", with "title"; "isAudio" for audio): each link plays, downloads into
 * Download/md5 (then a DownloadEndEvent with the file), or is copied.
 */
public class CustomFragmentDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_parse_result, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ArrayList<String> list = args.getStringArrayList("list");
        String title = args.getString("title", "");
        boolean isAudio = args.getBoolean("isAudio");
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        RecyclerView recyclerView = view.findViewById(R.id.rv_results);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_parse_result,
                list == null ? new ArrayList<>() : list) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_url, item);
                helper.addOnClickListener(R.id.btn_play, R.id.btn_download, R.id.btn_copy);
            }
        };
        adapter.setOnItemChildClickListener((a, v, position) -> {
            String link = adapter.getItem(position);
            if (v.getId() == R.id.btn_play) {
                VideoPlayer2.play(requireActivity(), title, link);
            } else if (v.getId() == R.id.btn_download) {
                download(link, isAudio ? "mp3" : "mp4");
            } else {
                ActivityUtil.copyText(link);
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void download(String link, String ext) {
        ToastUtils.show("开始下载");
        File out = new File(DownloadPathUtils.outputPath(ext));
        Observable.fromCallable(() -> {
                    File file = HttpUtil.downFile(link, out.getParent(), out.getName());
                    return file == null ? out : file;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    if (file.length() > 0) {
                        EventBus.getDefault().post(new DownloadEndEvent(file));
                    } else {
                        file.delete();
                        ToastUtils.show(TextUtils.isEmpty(link) ? "没有链接" : "下载失败");
                    }
                }, e -> ToastUtils.show("下载失败"));
    }
}
