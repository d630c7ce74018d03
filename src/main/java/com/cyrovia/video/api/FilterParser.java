package com.cyrovia.video.api;

import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.video.model.entity.BajieBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of iQiyi's channel list for the chosen filter: the positions picked in the channel,
 * area and type rows are looked up in the filter JSON for their ids ("" is "all").
 */
public class FilterParser {

    public List<BajieBean> parse(int channel, int area, int type, int page, String filterJson) throws JSONException {
        JSONObject filter = new JSONArray(filterJson).getJSONObject(channel);
        String channelId = filter.optString("id");
        StringBuilder categories = new StringBuilder();
        for (String id : new String[]{filter.getJSONArray("area").getJSONObject(area).optString("id"),
                filter.getJSONArray("type").getJSONObject(type).optString("id")}) {
            if (!id.isEmpty()) {
                categories.append(categories.length() > 0 ? "," : "").append(id).append(";must");
            }
        }
        String url = "https://pcw-api.iqiyi.com/search/recommend/list?channel_id=" + channelId
                + "&data_type=1&mode=24&page_id=" + page + "&ret_num=48";
        if (categories.length() > 0) {
            url += "&three_category_id=" + categories;
        }
        JSONArray list = new JSONObject(HttpUtil.get(url, true)).getJSONObject("data").getJSONArray("list");
        List<BajieBean> beans = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject info = list.getJSONObject(i);
            BajieBean bean = new BajieBean();
            bean.setVod_cid(channelId);
            // Variety shows are listed by their source, whose issues the detail page reads.
            bean.setVod_id(info.optString("6".equals(channelId) ? "sourceId" : "albumId"));
            bean.setVod_name(info.optString("title"));
            bean.setVod_pic(info.optString("imageUrl"));
            bean.setVod_url(info.optString("playUrl"));
            bean.setVod_content(info.optString("description"));
            bean.setScore(info.optString("score"));
            bean.setVod_continu(info.optString("focus"));
            String period = info.optString("period");
            if (period.length() >= 4) {
                bean.setVod_year(period.substring(0, 4));
            }
            beans.add(bean);
        }
        return beans;
    }
}
