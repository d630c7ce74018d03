// Placeholder (placeholders/, see README): the first-commit HomeFragment (src/main/java, step 16 (issue 17)) is not
// in the build yet; the parse screens (XiguaActivity, ParseShortVideoActivity) call its static VIP
// dialog. This is that method as the first commit writes it, without the invite button (InviteActivity
// is step 15 (issue 16)'s). javac reads it only while that class is not in the build (placeholders/ is the -sourcepath); once it is, it yields and this file can go.
package com.cyrovia.md5.app.home.ui.home;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.cyrovia.md5.app.buyvip.BuyVipActivity;

public class HomeFragment {

    public static void showVipDialog(Activity context) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您还不是VIP会员，请购买会员或者邀请好友")
                .setPositiveButton("购买", (dialog, which) -> {
                    Intent intent = new Intent(context, BuyVipActivity.class);
                    intent.putExtra("title", "购买会员");
                    context.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
