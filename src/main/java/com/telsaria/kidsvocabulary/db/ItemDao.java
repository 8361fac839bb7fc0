/*
 * Reads and updates the item table: the word list for a category, each word's favourite flag, and
 * each word's user-recording path. Every method opens the database through
 * DBUtil.getSQLiteDatabase, runs one query or update, and closes it before returning, so no
 * connection is kept between calls.
 */
package com.telsaria.kidsvocabulary.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ItemDao {

    //根据category获取主题下单词
    public List<Map<String, Object>> getItemsByCategory(Context context, String category) {

        SQLiteDatabase db = DBUtil.getSQLiteDatabase(context);

        List<Map<String, Object>> list = new ArrayList<>();
        String sql;
        String[] args = null;
        // "favor" is a special category that lists favourite words from every category; any other
        // value is bound as the category argument.
        if ("favor".equals(category))
            sql = "select * from item where fav=1 order by id";
        else {
            sql = "select * from item where category=? order by id";
            args = new String[]{String.valueOf(category)};
        }
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Map<String, Object> item = new HashMap<>();
            // Columns are read by position, so the table must keep its column order; index 2 is
            // never read. Appending "" turns a null text value into the string "null", while
            // recordpath keeps its null.
            item.put("id", cursor.getInt(0));
            item.put("category", cursor.getString(1) + "");
            item.put("item", cursor.getString(3) + "");
            item.put("phonetic", cursor.getString(4) + "");
            item.put("zh", cursor.getString(5) + "");
            item.put("img", cursor.getString(6) + "");
            item.put("audio", cursor.getString(7) + "");
            item.put("desc", cursor.getString(8) + "");
            item.put("fav", cursor.getInt(9));
            item.put("recordpath", cursor.getString(10));//增加的用户录音目录
            list.add(item);
        }
        cursor.close();
        db.close();
        return list;
    }

    //更新单词的录音
    public void upCurRecordPath(Context context, int id, String recordpath) {
        SQLiteDatabase db = DBUtil.getSQLiteDatabase(context);
        ContentValues values = new ContentValues();
        values.put("recordpath", recordpath);
        // No row changes when the id is not present.
        db.update("item", values, "id=?", new String[]{id + ""});
        db.close();
    }

    //清空所有单词的录音路径
    public void resetRecordPath(Context context) {
        SQLiteDatabase db = DBUtil.getSQLiteDatabase(context);
        // Clears the recording path on every row of the table.
        db.execSQL("update item set recordpath=null");
        db.close();
    }

    //获取用户录音
    public String getCurRecordPath(Context context, int itemDbId) {
        SQLiteDatabase db = DBUtil.getSQLiteDatabase(context);
        Map<String, Object> item = new HashMap<>();
        // The id is placed straight into the SQL text; if several rows match, the last row's value
        // wins. The method returns null when no row matches or the stored path is null.
        Cursor cursor = db.rawQuery("select recordpath from item where id=" + itemDbId, null);
        while (cursor.moveToNext()) {
            item.put("recordpath", cursor.getString(0));
        }
        cursor.close();
        db.close();
        return (String) item.get("recordpath");
    }

    //更新收藏
    public void updateItemFav(Context context, int itemDbId, int fav) {
        SQLiteDatabase db = DBUtil.getSQLiteDatabase(context);
        // fav is stored as given; only rows set to 1 appear in the "favor" listing.
        String sql = "update item set fav=" + fav + " where id='" + itemDbId + "'";
        db.execSQL(sql);
        db.close();
    }

}
