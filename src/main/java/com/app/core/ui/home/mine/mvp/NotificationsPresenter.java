package com.app.core.ui.home.mine.mvp;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.app.core.bus.event.VersionEvent;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.buyvip.BuyVipActivity;
import com.cyrovia.md5.app.vip.VipChecker;
import com.cyrovia.md5.util.Utils;
import com.pellarex.baselib.mvp.FragmentPresenter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/** The mine tab's VIP card and update check. */
public class NotificationsPresenter extends FragmentPresenter<NotificationsView> {

    /** A member sees the membership's end date; anyone else is taken to the purchase page. */
    public void onVipClick() {
        NotificationsView view = getView();
        if (view == null) {
            return;
        }
        VipChecker checker = new VipChecker();
        if (checker.isVip()) {
            view.showMsg("提示", "VIP会员，到期时间：" + checker.getExpireDate());
        } else {
            Fragment fragment = (Fragment) view;
            Intent intent = new Intent(fragment.getActivity(), BuyVipActivity.class);
            intent.putExtra("title", "购买会员");
            fragment.startActivity(intent);
        }
    }

    /**
     * The announced version info is handled once: the view is asked to show the update only when
     * its maxV is above this build's version code.
     */
    public void checkVersion(JSONObject info) {
        EventBus.getDefault().removeStickyEvent(VersionEvent.class);
        NotificationsView view = getView();
        if (view != null && info != null && info.optInt("maxV") > Utils.getVersionCode(APP.context)) {
            view.showUpdateDialog(info);
        }
    }
}
