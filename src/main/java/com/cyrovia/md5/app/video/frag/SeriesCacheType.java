package com.cyrovia.md5.app.video.frag;

import com.cyrovia.video.model.entity.BajieBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The Gson type of a channel's cached list. */
public class SeriesCacheType extends TypeToken<List<BajieBean>> {
    public SeriesCacheType(QySeriesFragment fragment) {
    }
}
