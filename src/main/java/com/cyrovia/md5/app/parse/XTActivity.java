package com.cyrovia.md5.app.parse;

import android.text.TextUtils;

import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.player.VideoPlayer2;
import com.cyrovia.xiutan.XiuTanActivity;
import common.video.parse.util.UrlParser;

import java.util.ArrayList;

public class XTActivity extends XiuTanActivity {
    @Override
    public void showSniffResults(ArrayList<String> list, String input) {
        super.showSniffResults(list, input);
        // The base class handles the results first, then the input and found URLs are handed to
        // VideoPlayer2.
        VideoPlayer2.play(this,input,list);
    }


    @Override
    public boolean isParseSupported(String url) {
        // The exact input "1024" only adds a toast; the check is the parse service's site list.
        if (!TextUtils.isEmpty(url) && url.equals("1024")) {
            ToastUtils.show("为什么没有想要的结果");
        }
        return UrlParser.isParseSupported(url);
    }
}
