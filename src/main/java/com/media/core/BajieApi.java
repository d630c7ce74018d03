package com.media.core;

import com.cyrovia.md5.util.HttpUtil;
import com.cyrovia.rr.RRFilterFragment;
import com.cyrovia.video.model.entity.BajieBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/** The Bajie film library's filter, behind the RR filter grid. */
public class BajieApi {

    public static final String FILTER_URL = "https://bajie.example/api/filter?type=%s&area=%s&plot=%s&page=%d";

    private static final BajieApi INSTANCE = new BajieApi();

    public static BajieApi getInstance() {
        return INSTANCE;
    }

    /**
     * One page of films; category, region and genre are the positions chosen in the filter rows,
     * sent as the codes of RRFilterFragment.types, regions and genres. Null when the answer cannot
     * be read or reports a failure.
     */
    public List<BajieBean> filter(int category, int region, int genre, int page) {
        String url = String.format(Locale.ROOT, FILTER_URL, RRFilterFragment.types[category],
                RRFilterFragment.regions[region], RRFilterFragment.genres[genre], page);
        try {
            JSONObject answer = new JSONObject(HttpUtil.get(url, false));
            if (answer.optInt("status", -1) != 0) {
                return null;
            }
            return new Gson().fromJson(answer.getJSONObject("result").getJSONArray("list").toString(),
                    new TypeToken<List<BajieBean>>() {
                    }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
