package com.cyrovia.md5.util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.videoeditor.EditorResultActivity;
import com.pellarex.baselib.util.ToastUtils;

/**
 * Shows what an editor job emits. Running a command with progress (watchProgress, execute) comes
 * with the FFmpeg runner.
 */
public class CommandExecutor {

    /**
     * One emission of an editor job. A bundle with rsVideo or rsAudio is the result: exeRs 0 opens
     * EditorResultActivity with the bundle as extras, any other code tells the user it failed. A
     * bundle without them is progress, and its percent goes into the progress dialog.
     */
    public static void handleResult(Bundle bundle) {
        if (bundle == null) {
            ToastUtils.show("处理失败,换个文件试试");
            return;
        }
        if (bundle.containsKey("rsVideo") || bundle.containsKey("rsAudio")) {
            if (bundle.getInt("exeRs", -1) == 0) {
                Intent intent = new Intent(APP.context, EditorResultActivity.class);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                APP.context.startActivity(intent);
            } else {
                ToastUtils.show("处理失败,换个文件试试");
            }
            return;
        }
        String percent = bundle.getString("percent");
        ProgressDialog dialog = ProgressDialogUtil.getDialog();
        if (dialog != null && percent != null) {
            dialog.setMessage("正在处理..." + percent + "%");
        }
    }
}
