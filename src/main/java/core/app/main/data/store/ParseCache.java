package core.app.main.data.store;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The pages the deep parse read, per source address, so a new parse of the same site reads them
 * from here; deleting a source's results deletes its pages too.
 */
public class ParseCache {

    /** The stored page, or null. */
    public String get(String src, String page) {
        try (Cursor c = ParseHistoryStore.Db.get().query("page", new String[]{"html"}, "src=? AND page=?",
                new String[]{src, page}, null, null, null)) {
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    public void put(String src, String page, String html) {
        ContentValues values = new ContentValues();
        values.put("src", src);
        values.put("page", page);
        values.put("html", html);
        ParseHistoryStore.Db.get().replace("page", null, values);
    }

    public void deleteByUrl(String src) {
        ParseHistoryStore.Db.get().delete("page", "src=?", new String[]{src});
    }

    public void clearAll() {
        ParseHistoryStore.Db.get().delete("page", null, null);
    }
}
