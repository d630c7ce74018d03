package com.toolkit.app.ui.md5;

import android.text.TextUtils;

import com.cyrovia.md5.Model;
import com.cyrovia.md5.util.FileUtils;
import com.cyrovia.md5.util.FileValidator;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.SpUtil;

import core.app.main.FileTool;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Date;

/**
 * Reads and changes files' MD5 off the main thread. A change uses the plan chosen in Md5Activity
 * (SpUtil "plan": 0 rewrites the mp4 header times, falling back to 2 for other files; 1 adds one
 * to a byte; 2 appends zeros; the algorithms are Model's) and is recorded in FileValidator with
 * what FileTool.revert needs to undo it (type 1: the old times; 2: the byte's position; 3: the old
 * length).
 */
public class Md5Presenter extends FragmentPresenter<Md5View> {

    public void loadMd5(String path) {
        Md5View view = getView();
        if (view != null) {
            view.showLoading();
        }
        Observable.fromCallable(() -> FileUtils.getMD5(new File(path)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(md5 -> {
                    Md5View v = getView();
                    if (v == null) return;
                    v.hideLoading();
                    if (TextUtils.isEmpty(md5)) {
                        v.showMsg("提示", "获取MD5失败");
                    } else {
                        v.showGetMd5(md5);
                    }
                });
    }

    public void computeMd5(String path) {
        loadMd5(path);
    }

    public void modifyMd5(String path) {
        Md5View view = getView();
        if (view == null) return;
        if (!new FileValidator().canModify(path)) {
            view.showMsg("提示", "文件不合法");
            return;
        }
        view.showLoading();
        int plan = (int) SpUtil.get("plan", 0);
        Observable.fromCallable(() -> change(new File(path), plan) ? FileUtils.getMD5(new File(path)) : "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(md5 -> {
                    Md5View v = getView();
                    if (v == null) return;
                    v.hideLoading();
                    if (TextUtils.isEmpty(md5)) {
                        v.showMsg("提示", "修改失败");
                    } else {
                        v.showModifyMd5(md5);
                    }
                });
    }

    /** Type 2 takes the pictures of dir, any other type its videos. */
    public void prepareBatch(String dir, int type) {
        Md5View view = getView();
        if (view == null) return;
        File folder = new File(dir);
        File[] files = type == 2
                ? folder.listFiles(f -> f.isFile() && f.getName().matches("(?i).+\\.(" + FileUtils.IMAGE_EXT + ")"))
                : FileUtils.getVideoFiles(folder);
        String kind = type == 2 ? "图片" : "视频";
        if (files == null || files.length == 0) {
            view.showMsg("提示", "没有找到" + kind + "文件");
            return;
        }
        view.showBatchDg(files, type, "文件夹" + folder.getName() + "有" + files.length + "个" + kind + "文件，是否批量修改");
    }

    public void modifyBatch(File[] files, int type) {
        Md5View view = getView();
        if (view == null) return;
        view.showLoading();
        int plan = (int) SpUtil.get("plan", 0);
        Observable.fromCallable(() -> {
            int ok = 0;
            for (File file : files) {
                if (new FileValidator().canModify(file.getPath()) && change(file, plan)) ok++;
            }
            return ok;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    Md5View v = getView();
                    if (v == null) return;
                    v.hideLoading();
                    v.showBatchRs(files.length, ok, files.length - ok);
                });
    }

    /** Changes the file with the plan and records how to undo it; false when nothing changed. */
    static boolean change(File file, int plan) {
        String path = file.getPath();
        long length = file.length();
        FileValidator records = new FileValidator();
        if (plan == 0) {
            Date[] times = FileTool.readTimes(file);
            if (times != null && Model.modify(file)) {
                records.addRecord(path, 1, String.valueOf(times[0].getTime()), String.valueOf(times[1].getTime()));
                return true;
            }
        } else if (plan == 1) {
            long[] positions = FileTool.candidates(length);
            byte[] before = FileTool.readBytes(file, positions);
            if (before != null && Model.modify2(file)) {
                byte[] after = FileTool.readBytes(file, positions);
                for (int i = 0; after != null && i < positions.length; i++) {
                    if (after[i] != before[i]) {
                        records.addRecord(path, 2, String.valueOf(positions[i]), null);
                        break;
                    }
                }
                return true;
            }
            return false;
        }
        if (Model.modify3(file)) {
            records.addRecord(path, 3, String.valueOf(length), null);
            return true;
        }
        return false;
    }
}
