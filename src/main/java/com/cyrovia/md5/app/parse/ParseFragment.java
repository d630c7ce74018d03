/*
 * Takes a link typed or pasted by the user and starts a parse for the selected media type, then
 * shows parse results and finished downloads that arrive over EventBus. The radio group sets type,
 * which decides both which dialog onClick opens and how showResults presents a ParseResultEvent.
 * initListener looks up the views and initView wires them, so initListener must run first or the
 * listeners in initView meet null fields. Non-VIP use of the parse button spends a point from
 * PointsManager, and with none left a dialog offers a reward video or a VIP purchase.
 */
package com.cyrovia.md5.app.parse;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.pellarex.baselib.mvp.FragmentPresenter;
import core.app.main.data.event.DownloadEndEvent;
import core.app.main.data.event.ParseResultEvent;
import com.cyrovia.md5.util.ChannelUtil;
import com.cyrovia.md5.util.SimpleTextWatcher;
import com.pellarex.baselib.util.ToastUtils;
import core.app.main.util.UrlUtils;
import com.cyrovia.md5.util.ad.PointsManager;
import com.cyrovia.md5.app.vip.VipChecker;
import core.app.main.feature.parse.VideoParser;

import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;
import com.cyrovia.md5.fragment.ParseAudioFragment;
import com.cyrovia.md5.fragment.ParsePicFragment;
import com.cyrovia.md5.fragment.ParseVideoFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.util.UrlEncoded;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParseFragment extends BaseFragment implements View.OnClickListener {

    private EditText url;
    private RadioGroup type_group;
    /**
     * One of "video", "audio" or "pic", set only by the radio group listener; it starts as
     * "video", so until the checked radio changes both buttons act as for video.
     */
    private String type = "video";
    private Button btn_parse;
    private Context mContext;
    private ArrayList<String> results = new ArrayList<>();


    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_parse;
    }

    @Override
    public void initView() {
        // The open button runs onClick, the parse flow for every type, while bt_parse goes
        // to onParseClick, which charges points and only acts for video.
        rootView.findViewById(R.id.iv_open).setOnClickListener(this);
        rootView.findViewById(R.id.bt_parse).setOnClickListener(this::onParseClick);
        rootView.findViewById(R.id.btn_paste)
                .setOnClickListener(view -> pasteFromClipboard());

        // The parse button is enabled only while UrlUtils.isUrl accepts the current text, so an
        // empty field or a partial link leaves it disabled.
        url.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (isParseUrl(s.toString()))
                    btn_parse.setEnabled(true);
                else
                    btn_parse.setEnabled(false);
            }
        });
        // Only video keeps the parse button visible; audio and picture links go through the open
        // button alone. An id matching no case leaves type unchanged.
        type_group.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_video:
                    type = "video";
                    btn_parse.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_audio:
                    type = "audio";
                    btn_parse.setVisibility(View.GONE);
                    break;
                case R.id.rb_pic:
                    type = "pic";
                    btn_parse.setVisibility(View.GONE);
                    break;
            }
        });
    }

    @Override
    public void initListener() {
        // These assignments must happen before initView, which dereferences url, type_group and
        // btn_parse.
        mContext = getActivity();
        url = rootView.findViewById(R.id.et_url);
        type_group = rootView.findViewById(R.id.rg_type);
        btn_parse = rootView.findViewById(R.id.bt_parse);
        loadAd();
        // When the channel flag is set and ChannelUtil refuses the channel, the points-charging
        // parse button is hidden from the start.
        if (APP.isHuawei && !ChannelUtil.isChannelAllowed()) {
            btn_parse.setVisibility(View.GONE);
        }
    }


    private void loadAd() {
        // Users that VipChecker reports as ad-free get no ad; everyone else gets one placed in
        // adcontainer by PointsManager.
        if (new VipChecker().isAdFree())
            return;
        ViewGroup adcontainer = rootView.findViewById(R.id.adcontainer);
        PointsManager manager = new PointsManager();
        manager.showAd(getActivity(), adcontainer);
    }

    private void pasteFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clip, an empty clip or a non-text item throws in this chain and lands in the
        // catch, which shows the cannot-paste toast.
        try {
            String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

            // Pulls the first http or https link out of shared text; the last character class
            // omits ',', '.', ';', '!', ':' and '?', so a link that ends a sentence loses its
            // trailing punctuation. If no link is found, the whole clipboard text is used.
            Pattern urlPattern = Pattern.compile(
                    "https?://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");
            Matcher matcher = urlPattern.matcher(text);
            if (matcher.find()) {
                text = matcher.group();
            }

            url.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(getActivity(), "无法粘贴");
        }
    }

    private final void onParseClick(View view) {
        String urlStr = this.url.getText().toString().trim();
        if (TextUtils.isEmpty(urlStr)) {
            ToastUtils.show("客官，请粘贴或输入一个包含视频的网页链接");
            return;
        }
        // Only the prefix is checked, so any text starting with "http" passes this gate.
        if (!urlStr.startsWith("http")) {
            ToastUtils.show("客官，链接不合法哦");
            return;
        }

        int points = PointsManager.getPoints();
        // VIP status bypasses points entirely; a non-VIP with zero or negative points gets the
        // dialog, and nothing is parsed or charged.
        if (!new VipChecker().isVip() && points <= 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage("此功能会员或使用观看广告的积分，当前积分为0")
                    .setNeutralButton("取消", null)
                    .setNegativeButton("观看广告", (dialog, which) ->
                            this.launchActivity(RewardVideoActivity.class)
                    )
                    .setPositiveButton("购买会员", (dialog, which) ->
                            this.launchActivity(BuyVipActivity.class)
                    )
                    .show();
            return;
        }
        // One point is spent on every non-VIP click that gets past the checks above, before the
        // type is looked at.
        if (!new VipChecker().isVip()) {
            PointsManager.deductPoint();
            ToastUtils.show("消费一个积分");
        }

        this.results.clear();
        MobclickAgent.onEvent(mContext, "parse_vip_video");
        if (this.type.equals("video")) {
            VideoParser parser = new VideoParser();
            // The trimmed link goes to VideoParser unchanged, together with the child fragment
            // manager, unlike onClick, which may wrap it first.
            parser.parse(urlStr, getChildFragmentManager());
        }
    }

    @Override
    public void onClick(View v) {
        String s = this.url.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            ToastUtils.show(mContext, "客官，请粘贴或输入一个包含视频的网页链接");
            return;
        }
        if (!s.startsWith("http")) {
            ToastUtils.show("客官，链接不合法哦");
            return;
        }
        this.results.clear();
        MobclickAgent.onEvent(mContext, "parse_video");
        // Each type opens its own dialog fragment under a fixed tag in the child fragment manager;
        // the picture and audio dialogs receive the link unchanged in a "url" argument.
        if (this.type.equals("pic")) {
            ParsePicFragment fragment1 = new ParsePicFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("url", s);
            fragment1.setArguments(bundle1);
            fragment1.show(this.getChildFragmentManager(), "parse_pic");
        } else if (this.type.equals("video")) {
            // A link UrlUtils accepts is UTF-8 form-encoded and appended as the url query
            // parameter of a fixed parsing page, so the video dialog loads that page; text that
            // only starts with "http" is passed through as typed.
            if (isParseUrl(s)) {
                s = UrlEncoded.encodeString(s, "utf-8");
                s = "https://jx.618g.com/?url=" + s;
            }
            ParseVideoFragment fragment2 = ParseVideoFragment.newInstance(s, null);
            fragment2.show(this.getChildFragmentManager(), "parse_video");

        } else if (this.type.equals("audio")) {
            ParseAudioFragment fragment3 = new ParseAudioFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putString("url", s);
            fragment3.setArguments(bundle3);
            fragment3.show(this.getChildFragmentManager(), "parse_audio");
        }
    }

    @Override
    public void initData() {
    }

    /**
     * Runs on the main thread because it builds a dialog. The file is shared through FileProvider
     * with the package name plus ".fileprovider" as authority, which must match the app's declared
     * provider, and the read-grant flag lets whichever app is picked in the chooser open it.
     * show() returns the dialog, on which outside touches are then disabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void open(DownloadEndEvent event) {
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("下载完成,已下载到Download/md5目录下，，相册中查看")
                .setPositiveButton("打开", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", event.file));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "打开方式"));
                })
                .setNegativeButton("取消", null)
                .show()
                .setCanceledOnTouchOutside(false);

    }

    /**
     * Main-thread delivery lets showResults create dialogs and start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showParseRs(ParseResultEvent event) {
        showResults(event.results, event.title);
    }


    private boolean isParseUrl(String url) {
        return UrlUtils.isUrl(url);
    }

    private void showResults(ArrayList<String> results, String title) {
        // Picture results always go to PicFilterListActivity, even an empty list; the size checks
        // below apply only to video and audio.
        if (this.type.equals("pic")) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putStringArrayList("list", results);
            this.launchActivity(PicFilterListActivity.class, bundle);
        } else {
            if (results.size() == 0) {
                ToastUtils.show("获取链接失败");
                return;
            } else {
                // A lone result equal to one known link, or any result titled with one specific
                // name, counts as a failed parse and is not shown.
                if (results.size() == 1) {
                    String url = results.get(0);
                    if (url.contains("video.dious.cc/videos_90_1/v_19rr6ic0u8/index.m3u8") || "阿修罗".equals(title)) {
                        ToastUtils.show("没有解析出来，换个链接试试吧");
                        return;
                    }
                }
            }
            // Blank titles and titles containing either listed word are replaced by the default
            // title.
            if (TextUtils.isEmpty(title) || title.contains("盗取") || title.contains("解析"))
                title = "视频MD解析";
            CustomFragmentDialog ddd = new CustomFragmentDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list", results);
            bundle.putString("title", title);
            // Video and audio share this dialog, and the flag tells it which of the two the
            // results are.
            bundle.putBoolean("isAudio", this.type.equals("audio"));
            ddd.setArguments(bundle);
            ddd.show(this.getChildFragmentManager(), "rs");
        }
    }
}
