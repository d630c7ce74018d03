package com.cyrovia.video.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyrovia.md5.R;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.player.VideoPlayer2;
import com.cyrovia.video.api.ApiUrls;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.trello.rxlifecycle3.components.support.RxDialogFragment;

import org.json.JSONObject;

import java.net.URLEncoder;

import io.reactivex.Observable;

/**
 * The parse dialog: sends a video page's link to the parse service and plays the address it
 * gives back; when the service cannot resolve the link the dialog says so.
 */
public class MainSiteParseFrag extends RxDialogFragment {

    public static MainSiteParseFrag newInstance(String url, String parseType, String title) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("parseType", parseType);
        args.putString("title", title);
        MainSiteParseFrag fragment = new MainSiteParseFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_main_site_parse, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String title = requireArguments().getString("title");
        ((TextView) view.findViewById(R.id.parse_title)).setText(title);
        TextView status = view.findViewById(R.id.parse_status);
        Observable.fromCallable(this::resolve)
                .compose(LifecycleUtils.bindToLifecycle(this))
                .subscribe(new BaseObserver<String>(null) {
                    @Override
                    public void onSuccess(String videoUrl) {
                        if (TextUtils.isEmpty(videoUrl)) {
                            status.setText(R.string.parse_failed);
                            return;
                        }
                        VideoPlayer2.play(requireActivity(), title, videoUrl);
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onFailure(String code, String msg, boolean isNetError) {
                        status.setText(R.string.parse_failed);
                    }
                });
    }

    /** The playable address, or "" when the link is not resolved. */
    public String resolve() throws Exception {
        Bundle args = requireArguments();
        String answer = HttpUtil.get(String.format(ApiUrls.PARSE_URL, args.getString("parseType"),
                URLEncoder.encode(args.getString("url"), "utf-8")), false);
        JSONObject result = new JSONObject(TextUtils.isEmpty(answer) ? "{}" : answer);
        return result.optInt("code") == 200 ? result.optString("url") : "";
    }
}
