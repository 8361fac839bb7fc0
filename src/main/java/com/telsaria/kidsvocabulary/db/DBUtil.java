/*
 * Prepares one SQLCipher-encrypted word database per app version code and opens it. init copies
 * the bundled asset into the app's databases directory under a name carrying the version code. If
 * another "english" file is found there, init copies its favourite flags into the new copy and
 * deletes the old file. getSQLiteDatabase rebuilds the same path from the context and opens that
 * file read-write with the fixed key, so it relies on init having copied the file first.
 */
package com.telsaria.kidsvocabulary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telsaria.kidsvocabulary.util.CommonUtil;
import com.telsaria.kidsvocabulary.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DBUtil {

    /**
     * Overwritten by init and getSQLiteDatabase with the parent of getFilesDir plus "/databases/".
     */
    private static String DATABASE_PATH = "/data/data/com.telsaria.kidsvocabulary/databases/";//默认不修改
    /**
     * Built from the version code: for version code 12 it becomes "english_12.db".
     */
    private static String CUR_DB_NAME = "";//当前最新版本的数据库名称
    /**
     * Stays empty when no older database file is found, and that empty value skips the migration.
     */
    private static String PRE_DB_NAME = "";//本地已有的数据库或者比当前版本低的数据库名称
    private static final String ASSETS_DB_NAME = "english.db";//新的APK打包数据库的名称
    private static final String PWD = "DB_PASSWORD_PLACEHOLDER";//使用的数据库密码
    private static SQLiteDatabase dbInstance;

    /**
     * Returns early when the current-version file already exists, so the copy and the favourite
     * migration run only on the first start under a new version code.
     */
    public static synchronized void init(final Context context) {//init必须调用，设置DATABASE_PATH，数据库名称等

        String mainDir = context.getFilesDir().getPath();//拿到的是:/data/data/com.telsaria.kidsvocabulary/files
        // Drops the last path segment, for example "/data/data/pkg/files" becomes
        // "/data/data/pkg".
        mainDir = mainDir.substring(0, mainDir.lastIndexOf("/"));
        DATABASE_PATH = mainDir + "/databases/";//数据库存放路径
        int packageVersionCode = CommonUtil.getPackageVersionCode(context);
        CUR_DB_NAME = "english_" + packageVersionCode + ".db";

        String targetDbPath = DATABASE_PATH + CUR_DB_NAME;
        File targetDbFile = new File(targetDbPath);
        if (targetDbFile.exists()) {//既然已经存在了就无需从assets拷贝数据库
            return;
        }

        File parentFile = new File(DATABASE_PATH);
        if (!parentFile.exists()) {
            // The directory must exist before FileOutputStream can create the target file in it.
            parentFile.mkdirs();
        }


        //从asset拷贝数据库
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(ASSETS_DB_NAME);

            fos = new FileOutputStream(targetDbPath);

            // Copies in 2048-byte chunks; read returns -1 at the end of the asset, which stops the
            // loop.
            byte[] buffer = new byte[2048];
            int count;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Nothing was copied: the older database is kept for the next start's migration.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is removed, so the next start copies again instead of skipping.
            targetDbFile.delete();
            return;
        } finally {
            try {
                // If opening the asset or creating the output file throws, fos or is is still null
                // here and is skipped.
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }

        //查询本地是否已有其他数据库，方便数据库升级从而进行迁移
        File[] files = parentFile.listFiles();//获取数据库所在文件夹的所有文件
        // Takes the first listed regular file whose name contains "english" and differs from the
        // current name, ignoring case; for example "english_11.db" when the current file is
        // "english_12.db".
        for (File file : files) {
            if (file.isFile() && !file.getName().equalsIgnoreCase(CUR_DB_NAME) && file.getName().contains("english")) {
                PRE_DB_NAME = file.getName();
                break;
            }
        }

        //有本地已有的其他数据库，需要把之前数据库里的favored数据迁移到最新的数据库
        if (!"".equals(PRE_DB_NAME)) {

            // Both files are opened with the same key; favourite ids are read from the old file
            // and written into the new one.
            SQLiteDatabase curDb = null;
            SQLiteDatabase preDb = null;
            try {
                curDb = SQLiteDatabase.openDatabase(DATABASE_PATH + CUR_DB_NAME, PWD, null, SQLiteDatabase.OPEN_READWRITE);
                preDb = SQLiteDatabase.openDatabase(DATABASE_PATH + PRE_DB_NAME, PWD, null, SQLiteDatabase.OPEN_READWRITE);
                List<Integer> favoredList = getFavoredList(preDb);
                migrateFavoredItems(favoredList, curDb);//把本地数据库的favItem数据转移到最新的数据库中
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (preDb != null) {
                    preDb.close();
                }
                if (curDb != null) {
                    curDb.close();
                }
            }


            deleteFile(DATABASE_PATH + PRE_DB_NAME);//删除掉比较旧的那个数据库
        }

    }


    //到之前的数据库里查询之前的fav记录（最喜欢记录）
    public static List<Integer> getFavoredList(SQLiteDatabase db) {
        // Returns the ids of rows with fav=1, or an empty list when there are none. It also closes
        // the database it was given, so the caller must not use that connection afterwards.
        List<Integer> itemIdList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select id from item where fav=1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (cursor.moveToNext()) {
            itemIdList.add(cursor.getInt(cursor.getColumnIndex("id")));
        }
        cursor.close();
        db.close();//查询完毕后，直接关闭数据库
        return itemIdList;
    }

    //把最喜欢的数据迁移到新的数据库
    private static void migrateFavoredItems(List<Integer> favoredList, SQLiteDatabase db) {
        // Runs one update per id, binding the id as a string. An id missing from the new table
        // updates no row, and the method closes the database when the loop ends.
        for (int i = 0; i < favoredList.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("fav", 1);
            db.update("item", cv, "id=?", new String[]{favoredList.get(i) + ""});
        }
        db.close();
    }

    //文件删除
    public static boolean deleteFile(String filePath) {
        // Returns true when the path names an existing regular file and delete was called, so true
        // does not mean the delete itself succeeded.
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }

    //获取要打开的数据库
    public static SQLiteDatabase getSQLiteDatabase(Context context) {
        if (dbInstance != null) return dbInstance;
        // Rebuilds the path and name the same way init does, so it works even when the static
        // fields hold their defaults; the callers in ItemDao close the returned database after
        // each use.
        String mainDir = context.getFilesDir().getPath();//拿到的是:/data/data/com.telsaria.kidsvocabulary/files
        mainDir = mainDir.substring(0, mainDir.lastIndexOf("/"));

        DATABASE_PATH = mainDir + "/databases/";
        CUR_DB_NAME = "english_" + CommonUtil.getPackageVersionCode(context) + ".db";

        LogUtils.w(DATABASE_PATH + CUR_DB_NAME);
        return SQLiteDatabase.openDatabase(DATABASE_PATH + CUR_DB_NAME, PWD, null, SQLiteDatabase.OPEN_READWRITE);
    }

}
