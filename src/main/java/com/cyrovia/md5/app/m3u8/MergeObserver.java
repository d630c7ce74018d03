package com.cyrovia.md5.app.m3u8;

import androidx.fragment.app.Fragment;

import com.cyrovia.md5.util.FileDownloader;
import com.pellarex.baselib.mvp.BaseView;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.util.ToastUtils;

import java.io.File;

/**
 * The local m3u8 merge's result, on the page that started it (loading shown meanwhile): the file
 * written, or a file with an empty path when the merge failed.
 */
public class MergeObserver extends BaseObserver<Object> {
    private final Fragment fragment;

    public MergeObserver(BaseView view, Fragment fragment) {
        super(view);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) {
        String path = ((File) result).getPath();
        if (path.isEmpty()) {
            ToastUtils.show(fragment.getContext(), "合并失败");
        } else {
            ToastUtils.show(fragment.getContext(), "合并完成，文件位置：" + FileDownloader.formatPath(path));
        }
    }
}
