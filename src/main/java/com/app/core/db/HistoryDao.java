package com.app.core.db;

import android.content.Context;

/** The history: pages the browser loaded, stored when their title arrives. */
public class HistoryDao extends RecordDao {
    public HistoryDao(Context context) {
        super(context, "history");
    }
}
