package com.cyrovia.md5.app.video.paihang;

import com.cyrovia.md5.app.video.ListEntity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The Gson type of the cached ranking. */
public class HotFilmTypeToken extends TypeToken<List<ListEntity>> {
    public HotFilmTypeToken(HotFilmActivity activity) {
    }
}
