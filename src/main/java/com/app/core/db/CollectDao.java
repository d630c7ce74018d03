package com.app.core.db;

import android.content.Context;

/** The favourites: pages the browser's star stored. */
public class CollectDao extends RecordDao {
    public CollectDao(Context context) {
        super(context, "collect");
    }
}
