/*
 * Shows a four-column grid of entries from a JSON array, each with a name, a picture URL and a
 * link; tapping an entry opens MediaWebActivity with that name and link. The array text comes from
 * the stored mainSite preference, or from the bundled film.json asset when that value is empty or
 * too short. The list view is found in initListener and filled in initData.
 */
package com.cyrovia.md5.app.parse;

import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cyrovia.md5.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseFragment;
import com.pellarex.baselib.mvp.FragmentPresenter;
import com.pellarex.baselib.util.SpUtil;
import com.cyrovia.md5.APP;
import com.pellarex.baselib.util.DensityUtil;
import com.cyrovia.md5.util.ad.PointsManager;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoJieFragment extends BaseFragment {

    public RecyclerView recyclerView;

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pojie;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
        // loadFilmList uses this field, so it must be set before initData runs.
        recyclerView = rootView.findViewById(R.id.recyclerView);

        new PointsManager().attach(getActivity(), (ViewGroup) rootView.findViewById(R.id.ll_pins_container));
    }

    @Override
    public void initData() {
        loadFilmList();
    }

    public final void loadFilmList() {

        try {
            String post_home = (String) SpUtil.get("mainSite", "");
            // A stored value of fewer than 8 characters is treated as absent; for example "[]"
            // falls back to the asset.
            if (TextUtils.isEmpty(post_home) || post_home.length() < 8) {
                InputStream inputStream = getActivity().getAssets().open("film.json");
                StringBuilder sb = new StringBuilder("");
                Scanner scanner = new Scanner(inputStream);
                while (scanner.hasNextLine()) {
                    // Line breaks are dropped as the lines are joined into one string.
                    sb.append(scanner.nextLine());
                }
                scanner.close();
                post_home = sb.toString();
            }
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(layoutManager);

            // A missing asset, a parse failure or any other exception is caught below, leaving the
            // grid with a layout manager but no adapter.
            JSONArray jsonArray = new JSONArray(post_home);
            List<JSONObject> list = new LinkedList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and that null is
                // still added to the list.
                list.add(jsonArray.optJSONObject(i));
            }
            final PojieAdapter adapter = new PojieAdapter(list);
            recyclerView.setAdapter(adapter);
            // The entry's name becomes the title and its linkurl the url; through optString, a
            // missing key becomes an empty string.
            adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
                JSONObject jo = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), MediaWebActivity.class);
                intent.putExtra("title", jo.optString("name"));
                intent.putExtra("url", jo.optString("linkurl"));
                startActivity(intent);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class PojieAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public PojieAdapter(List<JSONObject> data) {
            super(R.layout.item_parse, data);
        }

        @Override
        public void convert(BaseViewHolder helper, JSONObject item) {
            helper.setText(R.id.text, item.optString("name"));
            ImageView imageView = (ImageView) helper.getView(R.id.image);
            // Corners are rounded by 4 dp converted to pixels, and the picture comes from the
            // entry's picurl key.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dp2px(APP.context, 4.0F)));
            Glide.with(APP.context).load(item.optString("picurl")).apply(options).into(imageView);
        }
    }


}
