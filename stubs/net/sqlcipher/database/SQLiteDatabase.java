/*
 * Stand-in for SQLCipher's SQLiteDatabase (net.sqlcipher.database), whose served aar runs only on
 * Android's own native code. Every call is handed on to android.database.sqlite. The password is
 * accepted and NOT applied: the files are plain SQLite, as nothing served here encrypts them.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The real library loads its native code here; android.database.sqlite needs nothing. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new RowCursor(db.rawQuery(sql, selectionArgs));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void close() {
        db.close();
    }

    private static class RowCursor extends CursorWrapper implements Cursor {

        RowCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
