package com.telsaria.kidsvocabulary.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "KidsVocabulary";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
