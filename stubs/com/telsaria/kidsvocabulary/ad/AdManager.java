/*
 * Stand-in for the ad service, which is not rebuilt here: the banner container is left empty.
 */
package com.telsaria.kidsvocabulary.ad;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdManager {

    public static void loadBannerAd(Activity activity, FrameLayout container) {
    }
}
