package com.app.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sniffing browser's pages (favourites and history), one table each in xiutan.db, keyed by
 * address: storing an address again renews its title and time. Newest first.
 */
public class RecordDao extends SQLiteOpenHelper {

    private final String table;

    public RecordDao(Context context, String table) {
        super(context.getApplicationContext(), "xiutan.db", null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String name : new String[]{"collect", "history"}) {
            db.execSQL("CREATE TABLE " + name + " (url TEXT PRIMARY KEY, title TEXT, time INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void save(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", TextUtils.isEmpty(title) ? url : title);
        values.put("time", System.currentTimeMillis());
        try {
            getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            close();
        }
    }

    public synchronized boolean contains(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try (Cursor c = getReadableDatabase().query(table, null, "url=?", new String[]{url}, null, null, null)) {
            return c.moveToFirst();
        } finally {
            close();
        }
    }

    public synchronized List<Record> query(int limit) {
        List<Record> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(table, new String[]{"title", "url", "time"},
                null, null, null, null, "time DESC", String.valueOf(limit))) {
            while (c.moveToNext()) {
                list.add(new Record(c.getString(0), c.getString(1), c.getLong(2)));
            }
        } finally {
            close();
        }
        return list;
    }

    public synchronized void delete(String url) {
        try {
            getWritableDatabase().delete(table, "url=?", new String[]{String.valueOf(url)});
        } finally {
            close();
        }
    }

    public synchronized void clear() {
        try {
            getWritableDatabase().delete(table, null, null);
        } finally {
            close();
        }
    }
}
