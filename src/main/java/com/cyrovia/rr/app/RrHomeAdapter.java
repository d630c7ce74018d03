/*
 * Binds the home screen's sectioned list. Header rows show the section title and register a
 * clickable "more" view. Each content row turns the section's JSON array into a horizontal
 * RecyclerView through a nested adapter. That adapter keeps only the object entries and reorders
 * them with ListUtils.reorder, then binds each entry's cover, score and title. Taps on a film pass
 * the entry, its title and its dramaId to the one ItemClickListener stored here.
 */
package com.cyrovia.rr.app;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pellarex.baselib.util.ListUtils;
import com.cyrovia.md5.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrovia.md5.app.video.entity.FilmSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RrHomeAdapter extends BaseSectionQuickAdapter<FilmSection, BaseViewHolder> {


    /**
     * Read at click time, so a listener set after binding still receives taps. When it is null,
     * taps do nothing.
     */
    public ItemClickListener itemClickListener;

    public RrHomeAdapter(List<FilmSection> data) {
        super(R.layout.item_film_section, R.layout.section_header, data);
    }


    @Override
    public void convertHead(BaseViewHolder helper, FilmSection item) {
        helper.setText(R.id.header_title, item.header);
        helper.setVisible(R.id.header_more, true);
        // Registers header_more with the base adapter's child-click mechanism, so that click goes
        // to the adapter's child-click listener.
        helper.addOnClickListener(new int[]{R.id.header_more});
    }


    @Override
    public void convert(BaseViewHolder helper, FilmSection item) {
        JSONArray topArray = item.t;
        List<JSONObject> resources = new ArrayList<>();
        // optJSONObject yields null for entries that are not objects, and those entries are
        // skipped.
        for (int j = 0; j < topArray.length(); j++) {
            JSONObject subject = topArray.optJSONObject(j);
            if (subject != null) {
                resources.add(subject);
            }
        }
        ListUtils.reorder(resources);
        RecyclerView recycler = helper.getView(R.id.film_recycler);
        // A new layout manager and nested adapter are created on every bind, so a recycled row
        // rebuilds its list from scratch.
        recycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        recycler.setAdapter(new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_film, resources) {
            @Override
            public void convert(BaseViewHolder helper, JSONObject subject) {
                ImageView thumbView = helper.getView(R.id.cover_image);
                String cover = subject.optString("coverUrl");
                // The score falls back to "7" only when the key is missing; a present but empty
                // score shows blank text.
                String score = subject.optString("score", "7");
                String title = subject.optString("title");
                String id = subject.optString("dramaId");

                if (!TextUtils.isEmpty(cover)) {
                    ((RequestBuilder) Glide.with(mContext)
                            .load(cover)
                            .placeholder(R.drawable.default_cover))
                            .into(thumbView);
                } else {
                    // Clearing first cancels any load still pending for a recycled view, so an old
                    // cover cannot replace the placeholder.
                    Glide.with(mContext).clear(thumbView);
                    thumbView.setImageResource(R.drawable.default_cover);
                }
                TextView scoreTextview = helper.getView(R.id.score_text);
                if (!TextUtils.isEmpty(score)) {
                    scoreTextview.setText(score);
                } else {
                    scoreTextview.setText("");
                }

                TextView titleTextView = helper.getView(R.id.title);
                titleTextView.setText(title);


                helper.itemView.setOnClickListener(view -> {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(subject, title, id);
                    }
                });
            }
        });
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(JSONObject data, String title, String id);
    }
}
