/*
 * Stores and reads rows of the "list" table through the DBHelper singleton, using the application
 * context taken from APP when the DAO is built. add writes path, title, thumb and the current time
 * in milliseconds. query returns the newest rows as EncryptEntity objects, with an all-digit time
 * turned into a readable date. The delete methods remove rows by one id, by a list of ids, or all
 * at once.
 */
package com.cyrovia.md5.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cyrovia.md5.APP;
import com.cyrovia.md5.model.dao.entity.EncryptEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EncryptDao {

    private final String TABLE = "list";
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Context context;

    public EncryptDao() {
        this.context = APP.context;
    }

    public void add(EncryptEntity entity) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("path", entity.getPath());
        cv.put("title", entity.getTitle());
        cv.put("thumb", entity.getThumb());
        // Time is stored as epoch milliseconds; query formats it back into yyyy-MM-dd HH:mm:ss.
        cv.put("time", System.currentTimeMillis());
        // With CONFLICT_REPLACE, a row that breaks a unique constraint of the table is deleted and
        // this one inserted in its place, rather than the insert failing.
        db.insertWithOnConflict(TABLE, "title", cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<EncryptEntity> query(int num) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        // Highest _id comes first, so the latest inserts return first; num caps the count, e.g. 10
        // returns at most the ten newest rows.
        String sql = "select * from " + TABLE + " order by _id desc limit " + num;
        Cursor cursor = db.rawQuery(sql, new String[]{});
        List<EncryptEntity> list = new ArrayList<>();
        try {
        while (cursor.moveToNext()) {
            EncryptEntity entity = new EncryptEntity();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String path = cursor.getString(cursor.getColumnIndex("path"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
            entity.set_id(id);
            entity.setPath(path);
            entity.setTitle(title);
            if (thumb != null) {
                entity.setThumb(thumb);
            }
            // Only an all-digit value is read as milliseconds and formatted with sdf; any other
            // text is passed to setTime unchanged.
            if (!TextUtils.isEmpty(time) && time.matches("\\d+")) {
                time = sdf.format(new Date(Long.valueOf(time)));
            }
            entity.setTime(time);
            list.add(entity);
        }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 删除指定ID的条目
     */
    public void delete(List<Integer> delIds) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        // List.toString gives "[3, 7]", which becomes "(3, 7)" for the IN clause.
        String ids = delIds.toString().replace("[", "(").replace("]", ")");
        db.delete(TABLE, "_id in " + ids, null);
    }


    public void delete(int id) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        db.delete(TABLE, "_id = ?", new String[]{id + ""});
    }


    public void deleteAll() {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        // No condition is given, so every row of the table is removed.
        db.delete(TABLE, "", new String[]{});
    }
}
