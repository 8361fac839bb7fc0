package com.telsaria.kidsvocabulary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives the picture of an asset. The pictures shipped with this build are plain placeholder
 * images, so each is decoded as it is stored; this build holds no decoder for protected ones.
 */
public class AssetsDecrypter {

    public static Bitmap getBitmap(Context context, String assetPath) {
        try (InputStream is = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
