/*
 * Drives the account tab: initView binds the version label, a round default avatar and the VIP
 * labels, while initListener wires each row to an activity, a web page, the share sheet or a
 * presenter call. onResume rewrites the VIP labels from VipChecker each time the tab returns.
 * initData checks the device clock against a remote timestamp and can close the host activity.
 * Version notices arrive as a sticky bus event and go once to the presenter, which calls back
 * showUpdateDialog to compare version codes and show the update dialog.
 */
package com.cyrovia.md5.app.home.ui.notifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.pellarex.baselib.net.BaseObserver;
import com.pellarex.baselib.rx.LifecycleUtils;
import com.app.core.bus.event.VersionEvent;
import com.cyrovia.md5.util.Utils;
import com.cyrovia.md5.util.AppConstants;
import com.cyrovia.md5.util.ChannelUtil;
import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.md5.util.LinkOpener;
import com.cyrovia.md5.util.LogUtil;
import com.pellarex.baselib.util.ToastUtils;
import com.cyrovia.md5.app.vip.VipChecker;
import com.app.core.ui.home.mine.mvp.NotificationsPresenter;
import com.app.core.ui.home.mine.mvp.NotificationsView;
import com.update.core.dialog.UpdateDialogBuilder;

import com.pellarex.baselib.base.BaseFragment;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.R;
import com.cyrovia.md5.SettingActivity;
import com.cyrovia.md5.WebviewActivity;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.buyvip.InviteActivity;
import com.cyrovia.md5.app.buyvip.ProxyInfoActivity;
import com.cyrovia.md5.app.hxad.RewardVideoActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NotificationsFragment extends BaseFragment<NotificationsPresenter> implements NotificationsView {

    public TextView vipStatusView;
    public TextView actionButton;
    public TextView vipDescView;

    @Override
    public void initListener() {
        // Without a network the tap only shows a toast; otherwise the presenter decides what the
        // VIP row does.
        rootView.findViewById(R.id.vipLayout).setOnClickListener(v -> {
            if (!Utils.isNetworkAvailable(APP.context)) {
                ToastUtils.show("请检查您的网络");
            } else
                presenter.onVipClick();
        });
        rootView.findViewById(R.id.settings_layout).setOnClickListener(view ->
                ToastUtils.startActivityWithTransition(getActivity(), view, SettingActivity.class));
        rootView.findViewById(R.id.watchVideo).setOnClickListener(view ->
                launchActivity(RewardVideoActivity.class));
        rootView.findViewById(R.id.layout_invite).setOnClickListener(view ->
                ToastUtils.startActivityWithTransition(getActivity(), view, InviteActivity.class));
        //buy vip
        rootView.findViewById(R.id.vipActionBtn).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), BuyVipActivity.class);
            intent.putExtra("title", "购买会员");
            ToastUtils.startActivityWithTransition(getActivity(), v, intent);
        });
        rootView.findViewById(R.id.vipActionBtn1).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), BuyVipActivity.class);
            intent.putExtra("title", "购买会员");
            ToastUtils.startActivityWithTransition(getActivity(), v, intent);
        });
        rootView.findViewById(R.id.layout_help).setOnClickListener(v -> {//常见问题
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra("title", "常见问题");
            intent.putExtra("url", "https://docs.example/2020/12/14/use-help/");
            startActivity(intent);
        });
        rootView.findViewById(R.id.layout_group).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra("title", "用户交流群");
            intent.putExtra("url", AppConstants.GROUP_URL);
            startActivity(intent);
        });
        rootView.findViewById(R.id.layout_agent).setOnClickListener(v -> {//代理收益
            Intent intent = new Intent(getActivity(), ProxyInfoActivity.class);
            intent.putExtra("title", "代理收益");
            ToastUtils.startActivityWithTransition(getActivity(), v, intent);
        });

        // Sends the app name and a text built from AppConstants.VIDEO_MD_URL as text/plain through
        // Utils.callSysShare.
        rootView.findViewById(R.id.layout_share).setOnClickListener(view -> {
            String name = getResources().getString(R.string.app_name);
            String subject = "选择";
            String text = "视频MD地址:" + AppConstants.VIDEO_MD_URL;
            Utils.callSysShare(getActivity(), subject, name + "", text, "text/plain", null);
        });

    }


    @Override
    public void initView() {
        TextView vt = rootView.findViewById(R.id.versionText);
        String version = Utils.getVersion(APP.context);
        vt.setText(version);
        vipStatusView = rootView.findViewById(R.id.vipStatus);
        ImageView headIcon = (ImageView) rootView.findViewById(R.id.headIcon);

        com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.bitmapTransform(new CircleCrop());
        Glide.with(this).load(Integer.valueOf(R.mipmap.head_default)).apply(options).into(headIcon);

        vipDescView = rootView.findViewById(R.id.vip_desc);
        // actionButton is vipActionBtn1, so onResume relabels the second purchase button, not
        // vipActionBtn.
        actionButton = rootView.findViewById(R.id.vipActionBtn1);

        // When APP.isHuawei is set and the channel is not allowed, the share and reward-video rows
        // are hidden, so their listeners can never be tapped.
        if (APP.isHuawei && !ChannelUtil.isChannelAllowed()) {
            rootView.findViewById(R.id.layout_share).setVisibility(View.GONE);
            rootView.findViewById(R.id.watchVideo).setVisibility(View.GONE);
        }

    }

    /**
     * Runs on every resume so the labels catch up after a purchase made on another screen; it uses
     * the three views initView assigned.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (new VipChecker().isVip()) {
            vipStatusView.setText("VIP会员");
            actionButton.setText("立即查看");
            vipDescView.setText("VIP会员" + new VipChecker().getExpireDate());
        } else {
            vipStatusView.setText("非会员");
            actionButton.setText("立即开通");
            vipDescView.setText("开通VIP");
        }
    }

    /** The notice is taken once: the home tab loads the config again each time the pager remakes its view. */
    private boolean versionTaken;

    /**
     * Sticky delivery hands over a VersionEvent even if it was posted before this fragment
     * registered, and versionTaken then keeps later deliveries away from the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void showNewVersion(VersionEvent msg) {
        LogUtil.d("NotificationsFragment", "showNewVersion() called with: msg = [" + msg + "]");
        if (!versionTaken) {
            versionTaken = true;
            presenter.checkVersion(msg.info);
        }
    }

    @Override
    public NotificationsPresenter createPresenter() {
        return new NotificationsPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notifications;
    }

    @Override
    public void initData() {

        // Emits false only when a VIP user's clock lags the server by more than two days: a device
        // set back three days gives t minus now of about 259,200,000 ms, over the 172,800,000 ms
        // limit. A clock running ahead gives a negative difference and emits nothing.
        io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                String url = "http://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp";
                String result = HttpUtil.get(url, true);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jo = new JSONObject(result);
                    JSONObject data = jo.optJSONObject("data");
                    // optLong yields 0 when the key is missing, which the t > 1000000 test
                    // rejects; a missing data object throws and lands in the catch.
                    long t = data.optLong("t");
                    if (t > 1000000) {
                        if (t - System.currentTimeMillis() > 1000 * 60 * 60 * 24 * 2)//时间差两天
                            if (new VipChecker().isVip()) {
                                emitter.onNext(false);
                            }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Completes even after an exception, so the stream then ends without a value and no
            // dialog appears.
            emitter.onComplete();
        }).compose(LifecycleUtils.bind(this)).subscribe(new BaseObserver<Boolean>(null) {

            @Override
            public void onSuccess(Boolean aBoolean) {
                // true is never emitted, so only the false from the clock check reaches the
                // dialog.
                if (aBoolean != null && !aBoolean) {
                    // The dialog cannot be cancelled, so its one button, which closes the host
                    // activity, is the only way out.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("系统日期不合法，请设置正确的系统日期")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }).setCancelable(false)
                            .show();
                }
            }
        });
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void showUpdateDialog(JSONObject jo) {
        Log.d("NotificationsFragment", "showUpdateDialog() called with: jo = [" + jo + "]");
        // The update row becomes visible on every call, even when the version check below shows no
        // dialog.
        View updateLayout = rootView.findViewById(R.id.updateLayout);
        updateLayout.setVisibility(View.VISIBLE);
        JSONObject data = jo;
        int maxV = data.optInt("maxV");
        int versionCode = Utils.getVersionCode(APP.context);
        // Missing keys read as 0, so an absent maxV never shows a dialog. With installed code 10,
        // maxV 12 and forceV 11 the dialog is forced; with forceV 10 it is optional.
        if (maxV > versionCode) {
            try {
                boolean b = data.optInt("forceV") > versionCode;
                String apkUrl = data.optString("downUrl");
                // setHints receives one string per line of the hint field.
                String[] hints = data.optString("hint").split("\n");
                if (hints == null) {
                    hints = new String[]{"修复已知问题"};
                }
                UpdateDialogBuilder m = new UpdateDialogBuilder(getActivity());
                m.setDownloadUrl(apkUrl);
                m.setForceUpdate(b);
                m.setHints(hints);
                m.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
