package core.app.main.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrovia.md5.APP;

import core.app.main.feature.parse.result.ResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The deep parse's results, kept per source address (the site that was crawled), newest source
 * first. One database (parse.db) holds them and the crawled pages of ParseCache.
 */
public class ParseHistoryStore {

    static class Db extends SQLiteOpenHelper {
        private static Db instance;
        private final Context context;

        Db(Context context) {
            super(context, "parse.db", null, 1);
            this.context = context;
        }

        static synchronized SQLiteDatabase get() {
            if (instance == null || instance.context != APP.context) {
                instance = new Db(APP.context);
            }
            return instance.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE result (id INTEGER PRIMARY KEY AUTOINCREMENT, src TEXT, name TEXT, url TEXT, time INTEGER)");
            db.execSQL("CREATE TABLE page (src TEXT, page TEXT, html TEXT, PRIMARY KEY (src, page))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** Replaces what was stored for the source with these results. */
    public void save(String src, List<ResultItem> items) {
        SQLiteDatabase db = Db.get();
        db.beginTransaction();
        try {
            db.delete("result", "src=?", new String[]{src});
            long time = System.currentTimeMillis();
            for (ResultItem item : items) {
                ContentValues values = new ContentValues();
                values.put("src", src);
                values.put("name", item.getName());
                values.put("url", item.getUrl());
                values.put("time", time);
                db.insert("result", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The source addresses, the latest parsed first. */
    public List<String> loadHistory() {
        List<String> urls = new ArrayList<>();
        try (Cursor c = Db.get().rawQuery("SELECT src FROM result GROUP BY src ORDER BY MAX(time) DESC, MAX(id) DESC", null)) {
            while (c.moveToNext()) {
                urls.add(c.getString(0));
            }
        }
        return urls;
    }

    /** Page 1, 2, ... of a source's results, in the order they were found. */
    public List<ResultItem> queryPage(String src, int page, int size) {
        return select("src=?", new String[]{src}, (page - 1) * size + "," + size);
    }

    /** A source's results whose name holds the words. */
    public List<ResultItem> query(String src, String words) {
        return select("src=? AND name LIKE ?", new String[]{src, "%" + words + "%"}, null);
    }

    /** Takes the text out of every stored name. */
    public void removeKeyword(String keyword) {
        Db.get().execSQL("UPDATE result SET name = REPLACE(name, ?, '') WHERE name LIKE ?", new Object[]{keyword, "%" + keyword + "%"});
    }

    public void deleteByUrl(String src) {
        Db.get().delete("result", "src=?", new String[]{src});
    }

    public void clearAll() {
        Db.get().delete("result", null, null);
    }

    private List<ResultItem> select(String where, String[] args, String limit) {
        List<ResultItem> items = new ArrayList<>();
        try (Cursor c = Db.get().query("result", new String[]{"name", "url"}, where, args, null, null, "id", limit)) {
            while (c.moveToNext()) {
                items.add(new ResultItem(c.getString(0), c.getString(1)));
            }
        }
        return items;
    }
}
