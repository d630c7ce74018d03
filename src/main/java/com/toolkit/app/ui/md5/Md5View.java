package com.toolkit.app.ui.md5;

import com.pellarex.baselib.mvp.BaseView;

import java.io.File;

/**
 * The MD5 screens (Md5Activity, Md5RsActivity) as Md5Presenter sees them.
 */
public interface Md5View extends BaseView {

    /** The file's MD5 (32 hex digits) was read. */
    void showGetMd5(String md5);

    /** The file was changed in place; md5 is its new MD5. */
    void showModifyMd5(String md5);

    /** Ask before changing every file of a batch; type is what prepareBatch was given. */
    void showBatchDg(File[] files, int type, String text);

    void showBatchRs(int sumCount, int successCount, int errorCount);

    void refreshBtnStatus();
}
