package com.telsaria.kidsvocabulary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telsaria.kidsvocabulary.activity.CardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric plays the phone. It builds the app from the manifest, opens CardActivity
 * for the category given with -Dcategory=..., and prints what the screen shows. Kept out of the
 * plain test run; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        // The phone's media part knows each clip's length; the host gives every clip one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class)
                .putExtra("category", System.getProperty("category", "animal"));
        CardActivity activity = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.vp_content);
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.tv_favor_title)).getText());
        if (activity.findViewById(R.id.ll_no_favor_card).getVisibility() == View.VISIBLE) {
            System.out.println("no favourites yet");
            return;
        }
        View card = pager.findViewWithTag(pager.getCurrentItem());
        System.out.println("cards: " + pager.getAdapter().getCount());
        System.out.println("word: " + ((TextView) card.findViewById(R.id.tv_word)).getText());
        System.out.println("phonetic: " + ((TextView) card.findViewById(R.id.tv_annotation)).getText());
    }
}
