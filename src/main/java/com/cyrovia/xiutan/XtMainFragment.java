/*
 * Shows a five-column grid of sites read from the xt_sites.json asset, and a search box whose
 * input is opened through BrowserLauncher. initListener looks up the grid, input and engine group.
 * loadSites, run from initData, and onSearchClick both read those fields, so initListener must run
 * before them. A search opens the typed text as an address when it looks like one; otherwise it
 * wraps the text in the checked engine's search URL. Tapping a site opens its "link" field.
 */
package com.cyrovia.xiutan;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.core.BrowserLauncher;
import com.cyrovia.md5.R;
import com.pellarex.baselib.mvp.FragmentPresenter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pellarex.baselib.base.BaseFragment;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class XtMainFragment extends BaseFragment {
    public RecyclerView siteList;
    public EditText searchInput;
    public RadioGroup engineGroup;

    public final void onSearchClick(View view) {
        String content = searchInput.getText().toString();
        // When no button is checked this returns -1. buildSearchUrl matches no engine for that and
        // falls back to Baidu.
        int engine = engineGroup.getCheckedRadioButtonId();
        String url = buildSearchUrl(engine, content);
        BrowserLauncher browser = new BrowserLauncher();
        browser.open(url, getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xt_main;
    }

    @Override
    public void initData() {
        loadSites();
    }

    @Override
    public void initView() {
        rootView.findViewById(R.id.btn_search).setOnClickListener(this::onSearchClick);
    }

    @Override
    public void initListener() {
        siteList = rootView.findViewById(R.id.site_list);
        searchInput = rootView.findViewById(R.id.et_search);
        engineGroup = rootView.findViewById(R.id.rg_engine);
    }

    public final void loadSites() {
        try {
            // Lines are joined with no separator. JSON parsing accepts this because newlines
            // between tokens are only whitespace.
            InputStream in = getActivity().getAssets().open("xt_sites.json");
            StringBuilder builder = new StringBuilder();
            Scanner scanner = new Scanner(in);
            while (scanner.hasNextLine()) {
                builder.append(scanner.nextLine());
            }
            scanner.close();
            String content = builder.toString();
            // The grid layout is attached before parsing. Malformed JSON therefore leaves an empty
            // grid, with the error only printed.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
            siteList.setLayoutManager(layoutManager);

            JSONArray array = new JSONArray(content);
            List<JSONObject> list = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each element is read as an object whose "name", "thumb" and "link" fields feed
                // the grid cell and its click.
                JSONObject object = array.optJSONObject(i);
                list.add(object);
            }
            MyAdapter adapter = new MyAdapter(list);
            siteList.setAdapter(adapter);
            adapter.setOnItemClickListener((adapter1, view, i) -> {
                JSONObject site = adapter.getItem(i);
                BrowserLauncher browser = new BrowserLauncher();
                // optString returns "" for a missing "link", and that empty string is still passed
                // to the launcher.
                browser.open(site.optString("link"), getActivity());
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    public final String buildSearchUrl(int engine, String query) {
        if (isUrl(query)) {
            if (query.startsWith("www.")) {
                return "https://" + query;
            }
            return query;
        }
        // Anything that is not an address is searched with the checked engine
        String url;
        if (engine == R.id.rb_so) {
            url = "https://m.so.com/s?q=%s";
        } else if (engine == R.id.rb_sogou) {
            url = "https://m.sogou.com/web/searchList.jsp?keyword=%s";
        } else if (engine == R.id.rb_baidu_video) {
            url = "http://m.v.baidu.com/search?word=%s";
        } else {
            url = "https://m.baidu.com/s?word=%s";
        }
        return String.format(url, android.net.Uri.encode(query));
    }

    // An http(s) URL or something shaped like www.<name>.com counts as an address
    public final boolean isUrl(String query) {
        return URLUtil.isNetworkUrl(query) || query.matches("www.\\S{2,}.com\\S*");
    }

    @Override
    public FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    public class MyAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

        public MyAdapter(List<JSONObject> data) {
            super(R.layout.item_site, data);
        }

        @Override
        public void convert(BaseViewHolder helper, JSONObject item) {
            // optString gives "" for a missing field, so a cell then shows a blank name and passes
            // an empty thumb string to Glide.
            String name = item.optString("name");
            helper.setText(R.id.tv_name, name);
            ImageView iv = (ImageView) helper.getView(R.id.iv_thumb);
            String thumb = item.optString("thumb");
            // mContext is the adapter's context. The thumb string is loaded into the cell's image
            // view as it is.
            com.bumptech.glide.Glide.with(mContext)
                    .load(thumb)
                    .into(iv);
        }
    }
}
