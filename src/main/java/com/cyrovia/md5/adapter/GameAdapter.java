package com.cyrovia.md5.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.media.R;

import c.c.a.b_2;
import c.e.a.c.a.f.a_2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class GameAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder>{
    public GameAdapter(int layoutResId, @Nullable List<JSONObject> data) {
        super(layoutResId, data);
        // The view type depends only on whether a "size" key is present: 0 when it is, 1 when it
        // is not. Only type 0 shows the size.
        a(new a_2<JSONObject>() {
            @Override
            public int a(JSONObject object) {
                if (!object.has("size")) {
                    return 1;
                }
                return 0;
            }
        });
        // Each view type gets its own layout. The icon, title and tag ids read in both branches
        // must exist in both layouts.
        a_2<JSONObject> adapter = h();
        adapter.b(0, 2131493082);
        adapter.b(1, 2131493083);
    }

    @Override
    public void a(BaseViewHolder helper, JSONObject item) {
        // Any type other than 0 takes the second branch.
        int type = helper.getItemViewType();
        if (type == 0) {
            ImageView photoIV = helper.a(R.id.icon);
            TextView titleTV = helper.a(2131296875);
            TextView contentTV = helper.a(2131297071);
            TextView urlTV = helper.a(2131297128);

            titleTV.setText(item.optString("name"));
            helper.a(new int[]{2131296561});
            contentTV.setText(item.optString("size"));
            urlTV.setText(item.optString("tag"));

            String path = item.optString("thumb");
            // A missing "thumb" gives an empty string, which hides the image. Visibility is set in
            // both branches because a reused row would otherwise keep the state of an earlier
            // item.
            if (TextUtils.isEmpty(path)) {
                photoIV.setVisibility(View.GONE);
            } else {
                photoIV.setVisibility(View.VISIBLE);
                b_2.d(w)
                        .a(path)
                        .c()
                        .a(photoIV);
            }
        } else {
            ImageView iconIV = helper.a(R.id.icon);
            TextView titleTV = helper.a(2131296875);
            TextView urlTV = helper.a(2131297128);

            titleTV.setText(item.optString("name"));
            urlTV.setText(item.optString("tag"));

            String path = item.optString("thumb");
            if (!TextUtils.isEmpty(path)) {
                iconIV.setVisibility(View.VISIBLE);
                b_2.d(w)
                        .a(path)
                        .c()
                        .a(iconIV);
            } else {
                iconIV.setVisibility(View.GONE);
            }
        }
    }
}
