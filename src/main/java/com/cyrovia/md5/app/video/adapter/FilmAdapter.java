/*
 * Builds a sectioned list in which each FilmSection renders either as a header with a clickable
 * more button or as a body row whose JSON array of films is shown in a nested horizontal
 * RecyclerView, with an optional express ad. The videoModle preference is read once in the
 * constructor and combined with the row position to decide whether a section's films go through
 * ListUtils.reorder. A tap on a film passes its JSON item, title and https-normalized link to the
 * OnFilmClickListener, if one is set.
 */
package com.cyrovia.md5.app.video.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pellarex.baselib.util.SpUtil;
import com.pellarex.baselib.util.ListUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.cyrovia.md5.R;
import com.cyrovia.md5.app.video.entity.FilmSection;

import cn.net.nianxiang.adsdk.ExpressAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilmAdapter extends BaseSectionQuickAdapter {

    public OnFilmClickListener onFilmClickListener;
    /**
     * Snapshot of the videoModle setting taken in the constructor, defaulting to guoju; a later
     * change to the setting takes effect only in a new adapter.
     */
    public String videoModel;

    public FilmAdapter(List<FilmSection> data) {
        super(R.layout.item_section_unfold, R.layout.def_section_head, data);

        videoModel = (String) SpUtil.get("videoModle", "guoju");
    }

    public void convertHead(BaseViewHolder holder, FilmSection section) {
        holder.setText(R.id.header_name, section.header);
        holder.setVisible(R.id.more, true);
        // Registers the more button with the base adapter's child-click handling, so its taps
        // reach the item-child click listener rather than a handler here.
        holder.addOnClickListener(new int[]{R.id.more});
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        // The base-class hooks pass untyped items, so both casts assume every item is a
        // FilmSection.
        convertSection(holder, (FilmSection) item);
    }

    @Override
    public void convertHead(BaseViewHolder holder, SectionEntity entity) {
        convertHead(holder, (FilmSection) entity);
    }

    public void convertSection(BaseViewHolder holder, FilmSection section) {
        JSONArray jsonArray = section.t;
        List<JSONObject> jsonObjectList = new ArrayList<>();
        // optJSONObject yields null for a non-object entry, and such nulls are kept in the list.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject optJSONObject = jsonArray.optJSONObject(i);
            jsonObjectList.add(optJSONObject);
        }

        // Films keep their server order only in guoju mode at adapter positions 0 and 1; any other
        // mode, or position 2 and later, goes through ListUtils.reorder on every bind.
        if(!"guoju".equals(videoModel)
                || holder.getAdapterPosition() > 1) {
            ListUtils.reorder(jsonObjectList);
        }

        RecyclerView recyclerView = holder.getView(R.id.list);
        ViewGroup adContainer = holder.getView(R.id.ad_container);
        ExpressAd expressAd = section.expressAd;
        if (expressAd != null) {
            adContainer.setVisibility(View.VISIBLE);

            View view = expressAd.getAdView();
            if (null != view) {
                // Cleared first so a recycled row does not keep another section's ad.
                adContainer.removeAllViews();
                // If the ad view is still attached elsewhere, it is neither added nor rendered,
                // and the container stays visible but empty.
                if (null == view.getParent()) {
                    adContainer.addView(view);
                    expressAd.render();
                }
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // A new horizontal layout manager and child adapter are created on every bind.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));

        BaseQuickAdapter<JSONObject, BaseViewHolder> recyclerViewAdapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.def_video_list_item, jsonObjectList) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject item) {
                ImageView imageView = helper.getView(R.id.iv);
                String thumb = item.optString("thumb");
                String tag = item.optString("tag");
                String title = item.optString("title");
                String link = item.optString("link");
                if (null != link && link.startsWith("//")) {
                    link = "https:" + link;
                }
                if (null != thumb && thumb.startsWith("//")) {
                    thumb = "https:" + thumb;
                }

                // With no thumb, Glide is not called and the ImageView keeps whatever it last
                // showed.
                if (!TextUtils.isEmpty(thumb)) {
                    Glide.with(mContext)
                            .load(thumb)
                            .placeholder(R.drawable.default_thumb)
                            .into(imageView);
                }

                TextView tagTxt = helper.getView(R.id.tag);
                if (!TextUtils.isEmpty(tag)) {
                    tagTxt.setText(tag);
                } else {
                    tagTxt.setText("");
                }
                TextView nameTxt = helper.getView(R.id.name);
                nameTxt.setText(title);

                // Copied into a final local so the lambda captures the https-normalized link.
                final String lastLink = link;
                helper.itemView.setOnClickListener(v -> {
                    if (null != onFilmClickListener) {
                        onFilmClickListener.onFilmClick(item, title, lastLink);
                    }
                });
            }
        };

        recyclerView.setAdapter(recyclerViewAdapter);
    }

    public void setOnFilmClickListener(OnFilmClickListener onFilmClickListener) {
        this.onFilmClickListener = onFilmClickListener;
    }

    public interface OnFilmClickListener {
        void onFilmClick(JSONObject jsonObject, String title, String link);
    }

}
