package com.telsaria.kidsvocabulary;

import android.app.Application;

import com.hjq.toast.ToastUtils;
import com.telsaria.kidsvocabulary.db.DBUtil;

import net.sqlcipher.database.SQLiteDatabase;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SQLiteDatabase.loadLibs(this);
        DBUtil.init(this);
        ToastUtils.init(this);
    }
}
