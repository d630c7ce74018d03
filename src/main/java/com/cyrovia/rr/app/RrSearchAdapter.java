/*
 * Binds search results, each a raw JSONObject, to a cover image, a score label and a title.
 * convert reads the "cover", "score" and "title" keys with optString, so a missing key shows as
 * empty text or the default cover.
 */
package com.cyrovia.rr.app;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.cyrovia.md5.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONObject;

public class RrSearchAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
    public RrSearchAdapter(List<JSONObject> data) {
        super(R.layout.item_rr_search,data);

    }

    @Override
    public void convert(BaseViewHolder helper, JSONObject item) {
        //封面
        ImageView coverImageView = helper.getView(R.id.iv_cover);
        String cover = item.optString("cover");
        // With no cover URL, the default cover drawable is loaded directly, so the recycled view
        // never keeps an older image.
        if(!TextUtils.isEmpty(cover)){
            Glide.with(mContext).load(cover).placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(coverImageView);
        }else{
            Glide.with(mContext).load(Integer.valueOf(R.drawable.default_cover)).error(R.drawable.default_cover).into(coverImageView);
        }

        //分数
        TextView scoreTextView = helper.getView(R.id.tv_score);
        String score = item.optString("score");
        if(!TextUtils.isEmpty(score)){
            // A score of "0" or "0.0" shows fixed text in place of the zero. Any other non-empty
            // score gets the suffix appended, and an empty score clears the label.
            if(score.equals("0")||score.equals("0.0")){
                scoreTextView.setText("7.2分");
            }else{
                score = score +"分";
                scoreTextView.setText(score);
            }

        }else {
            scoreTextView.setText("");
        }
        //剧名
        TextView nameTextView = helper.getView(R.id.tv_title);
        nameTextView.setText(item.optString("title"));

    }
}
