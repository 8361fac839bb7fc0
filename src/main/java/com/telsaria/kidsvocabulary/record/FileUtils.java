package com.telsaria.kidsvocabulary.record;

import android.content.Context;

import java.io.File;

public class FileUtils {

    //应用自己的录音目录，不存在时创建
    public static File getAppRecordDir(Context context) {
        File dir = new File(context.getFilesDir(), "record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
