package com.telsaria.kidsvocabulary.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtil {

    //获取应用的versionCode，读不到时为0
    public static int getPackageVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
