/*
 * Renders search results held as raw JSONObjects, reading each field from the item's albumDocInfo
 * object. It fills the title, cover, summary, actors, a type/year/region line and the director.
 * The summary and director fall back to video_lib_meta when the direct field is empty. An optional
 * ExtraViewCallback lets one row host extra views: on each bind the row's container is cleared,
 * and only the row at the callback's position is filled. getTitle is static so other code can
 * derive the same title outside a bind.
 */
package com.cyrovia.video.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrovia.md5.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QySearchAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    /**
     * getPosition names the adapter position that should host extra content. fillExtraView
     * receives that row's container after it has been emptied.
     */
    public interface ExtraViewCallback {
        void fillExtraView(ViewGroup container);
        int getPosition();
    }

    public ExtraViewCallback callback;

    public QySearchAdapter(List<JSONObject> data) {
        super(R.layout.item_qy_search, data);
    }

    @Override
    public void convert(BaseViewHolder helper, JSONObject item) {
        TextView mTitle = helper.getView(R.id.tv_title);
        TextView tvType = helper.getView(R.id.tv_type);
        TextView tvDirector = helper.getView(R.id.tv_director);
        TextView tvContent = helper.getView(R.id.tv_desc);
        ImageView posterIv = helper.getView(R.id.iv_cover);
        JSONObject docObj = item.optJSONObject("albumDocInfo");
        mTitle.setText(getTitle(item));
        // org.json optString returns "" for a missing key, so the isEmpty check covers absent
        // fields.
        String coverUrl = docObj.optString("albumVImage");
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(mContext).load(coverUrl).placeholder(R.drawable.placeholder).into(posterIv);
        }
        // The tvFocus text is preferred, and short_comment from video_lib_meta is used only when
        // tvFocus is empty.
        String content = docObj.optString("tvFocus");
        if (TextUtils.isEmpty(content)) {
            JSONObject metaObj = docObj.optJSONObject("video_lib_meta");
            if (metaObj != null) {
                String briefContent = metaObj.optString("short_comment");
                if (!TextUtils.isEmpty(briefContent)) {
                    content = briefContent;
                }
            }
        }
        tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        tvContent.setText(content + "");

        String actor = docObj.optString("star");
        if (!TextUtils.isEmpty(actor)) {
            helper.setText(R.id.tv_actor, "主演："+actor);
        } else {
            helper.setText(R.id.tv_actor, "");
        }

        // For example, channel "电影,1", releaseDate "20190501" and a non-empty region build "类型：电影
        // / 2019 / " followed by the region. A channel without a comma contributes nothing.
        StringBuilder typeStr = new StringBuilder("类型：");
        String type = docObj.optString("channel");
        if (type != null && type.contains(",")) {
            typeStr.append(type.split(",")[0]);
        }
        String dt = docObj.optString("releaseDate");
        // Only the first four characters of the date are kept, so any date of length 4 or more
        // yields a year.
        if (!TextUtils.isEmpty(dt) && dt.length() > 3) {
            typeStr.append(" / ").append(dt.substring(0, 4));
        }
        String region = docObj.optString("region");
        if (!TextUtils.isEmpty(region)) {
            typeStr.append(" / ").append(region);
        }
        tvType.setText(typeStr.toString());

        String director = docObj.optString("director");
        // When the direct director field is empty, the name of the first entry in video_lib_meta's
        // director array is used.
        if (TextUtils.isEmpty(director)) {
            JSONObject metaObj = docObj.optJSONObject("video_lib_meta");
            if (metaObj != null) {
                JSONArray directors = metaObj.optJSONArray("director");
                if (directors != null && directors.length() > 0) {
                    director = directors.optJSONObject(0).optString("name");
                }
            }
        }
        tvDirector.setText("导演：" + director);

        if (callback != null) {
            // Container view for extra view
            ViewGroup container = helper.getView(R.id.container);
            // The container is emptied on every bind so a recycled row never keeps extra views
            // that belong to another position.
            container.removeAllViews();

            // Decide to fill it or not
            if (callback.getPosition() == helper.getAdapterPosition()) {
                callback.fillExtraView(container);
            }
        }
    }

    public void setCallback(ExtraViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Prefers video_lib_meta's title and falls back to albumTitle. If albumDocInfo is missing, the
     * exception is caught and "" is returned.
     */
    public static String getTitle(JSONObject item) {
        String mTitle = "";
        JSONObject docObj = item.optJSONObject("albumDocInfo");
        try {
            JSONObject metaObj = docObj.optJSONObject("video_lib_meta");
            if (metaObj != null) {
                mTitle = metaObj.optString("title");
            }
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = docObj.optString("albumTitle");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTitle;
    }
}
