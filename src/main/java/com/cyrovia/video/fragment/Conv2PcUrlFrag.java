package com.cyrovia.video.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cyrovia.md5.R;

/**
 * Shows a page's address as the desktop site names it (the parse service knows desktop links
 * only), lets the user correct it, and hands it to the callback.
 */
public class Conv2PcUrlFrag extends DialogFragment {

    public interface Callback {
        void onUrl(String url);
    }

    private static final String[][] MOBILE_TO_PC = {
            {"//m.iqiyi.com/", "//www.iqiyi.com/"},
            {"//m.v.qq.com/", "//v.qq.com/"},
            {"//m.youku.com/alipay_video/id_", "//v.youku.com/v_show/id_"},
    };

    private Callback callback;

    public static Conv2PcUrlFrag newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        Conv2PcUrlFrag fragment = new Conv2PcUrlFrag();
        fragment.setArguments(args);
        return fragment;
    }

    public static String toPcUrl(String url) {
        for (String[] rule : MOBILE_TO_PC) {
            url = url.replace(rule[0], rule[1]);
        }
        return url;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText input = new EditText(requireContext());
        input.setText(toPcUrl(requireArguments().getString("url", "")));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.parse_pc_url)
                .setView(input)
                .setPositiveButton(R.string.parse_start, (d, w) -> {
                    if (callback != null) {
                        callback.onUrl(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
