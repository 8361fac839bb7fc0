package com.telsaria.kidsvocabulary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsaria.kidsvocabulary.R;
import com.telsaria.kidsvocabulary.db.ItemDao;
import com.telsaria.kidsvocabulary.myinterface.HandleBackInterface;
import com.telsaria.kidsvocabulary.record.FileUtils;
import com.telsaria.kidsvocabulary.record.MyImageView;
import com.telsaria.kidsvocabulary.record.RecordManager;
import com.telsaria.kidsvocabulary.util.MediaPlayerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    private static final int CLIP_MS = 1000;

    private ActivityController<CardActivity> controller;
    private CardActivity activity;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
    }

    private void open(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("category", category);
        controller = Robolectric.buildActivity(CardActivity.class, intent).setup();
        activity = controller.get();
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits up to 5 s for what other threads (Glide, the recording ticker) hand to the main looper. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(0);
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1);
        touch(view, MotionEvent.ACTION_UP, 1);
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.vp_content);
    }

    private View currentCard() {
        return pager().findViewWithTag(pager().getCurrentItem());
    }

    private String word() {
        return ((TextView) currentCard().findViewById(R.id.tv_word)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void cardsShowInIdOrderWrapAndPlayTheirSound() throws Exception {
        open("animal");
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals("cat", word());
        assertEquals("/kæt/", ((TextView) currentCard().findViewById(R.id.tv_annotation)).getText().toString());
        ImageView picture = currentCard().findViewById(R.id.iv_cardImg);
        waitUntil(() -> picture.getDrawable() != null);
        assertNotNull("Glide shows the picture", picture.getDrawable());
        assertTrue(MediaPlayerUtil.isPlaying());

        idle(CLIP_MS);
        assertFalse(MediaPlayerUtil.isPlaying());
        click(R.id.iv_previous);
        assertEquals("duck", word());
        assertTrue("the new card's sound plays", MediaPlayerUtil.isPlaying());
        click(R.id.iv_next);
        assertEquals("cat", word());
        pager().setCurrentItem(1);
        idle(0);
        assertEquals("dog", word());

        ShadowLog.clear();
        ImageView dogPicture = currentCard().findViewById(R.id.iv_cardImg);
        touch(dogPicture, MotionEvent.ACTION_DOWN, 1);
        assertEquals("1", ShadowLog.getLogsForTag("KidsVocabulary").get(0).msg);
    }

    @Test
    public void theStarSavesTheFavouriteAndFavorListsIt() {
        open("favor");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_favor_card).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_container).getVisibility());
        controller.pause().stop().destroy();

        open("fruit");
        ToggleButton star = activity.findViewById(R.id.togglebutton_favorite);
        click(R.id.iv_next);
        tap(star);
        assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
        click(R.id.iv_previous);
        assertFalse(star.isChecked());
        click(R.id.iv_next);
        assertTrue(star.isChecked());
        controller.pause().stop().destroy();

        open("favor");
        assertEquals("我的收藏", ((TextView) activity.findViewById(R.id.tv_favor_title)).getText().toString());
        assertEquals(1, pager().getAdapter().getCount());
        assertEquals("banana", word());
        tap(activity.findViewById(R.id.togglebutton_favorite));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new ItemDao().getItemsByCategory(activity, "favor").size());
    }

    @Test
    public void playButtonAndPlayModes() {
        open("animal");
        assertEquals(R.drawable.aiword_icon_pause, icon(R.id.iv_play_status));
        click(R.id.iv_playMode);
        assertEquals("请等待播放结束后再切换播放模式", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        click(R.id.iv_play_status);
        assertFalse(MediaPlayerUtil.isPlaying());
        assertEquals(R.drawable.aiword_icon_play, icon(R.id.iv_play_status));

        click(R.id.iv_playMode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_play_mode_loop).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.aiword_icon_loop, icon(R.id.iv_playMode));
        click(R.id.iv_play_status);
        idle(3 * CLIP_MS);
        assertTrue("loop keeps playing", MediaPlayerUtil.isPlaying());
        assertEquals("cat", word());

        click(R.id.iv_play_status);
        click(R.id.iv_playMode);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_play_mode_list).performClick();
        assertEquals(R.drawable.aiword_icon_list, icon(R.id.iv_playMode));
        click(R.id.iv_play_status);
        idle(CLIP_MS);
        assertEquals("list moves on", "dog", word());
        idle(2 * CLIP_MS);
        assertEquals("and wraps", "cat", word());

        controller.pause();
        assertFalse(MediaPlayerUtil.isPlaying());
        assertEquals(R.drawable.aiword_icon_play, icon(R.id.iv_play_status));
    }

    @Test
    public void recordingTheChildsVoice() throws Exception {
        open("animal");
        View record = activity.findViewById(R.id.iv_record);
        // Without the permission the press asks for it and records nothing.
        touch(record, MotionEvent.ACTION_DOWN, 1);
        idle(ViewConfiguration.getLongPressTimeout());
        touch(record, MotionEvent.ACTION_UP, 1);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(record);
        assertEquals("长按录音，跟读单词", ShadowToast.getTextOfLatestToast());
        // Released at once: too short, nothing kept.
        touch(record, MotionEvent.ACTION_DOWN, 1);
        idle(ViewConfiguration.getLongPressTimeout());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        touch(record, MotionEvent.ACTION_UP, 1);
        assertEquals("录音时间太短", ((TextView) dialog.findViewById(R.id.tv_record_tips)).getText().toString());
        // Slid off the button: cancelled, nothing kept.
        longPressFor(record, 400, 1000);
        assertEquals(0, FileUtils.getAppRecordDir(activity).list().length);
        assertNull(new ItemDao().getCurRecordPath(activity, 1));

        longPressFor(record, 400, 1);
        String path = new ItemDao().getCurRecordPath(activity, 1);
        assertTrue(new File(path).exists());
        assertEquals(path, record.getTag());
        assertEquals(R.drawable.btn_recorded_selector, shadowOf(record.getBackground()).getCreatedFromResId());
        tap(record);
        assertTrue("a tap plays the recording", MediaPlayerUtil.isPlaying());

        click(R.id.iv_next);
        assertNull(record.getTag());
        click(R.id.iv_previous);
        assertEquals(path, record.getTag());
        controller.pause().stop().destroy();
        open("animal");
        assertEquals("the first card shows its recording on opening", path, activity.findViewById(R.id.iv_record).getTag());
    }

    @Test
    public void recordingEndsAtTheTimeLimitWithACountdownAndOneVibration() throws Exception {
        open("fruit");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MyImageView record = activity.findViewById(R.id.iv_record);
        record.setMaxRecordTime(1);
        touch(record, MotionEvent.ACTION_DOWN, 1);
        idle(ViewConfiguration.getLongPressTimeout());
        Thread.sleep(300);
        idle(0);
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_record_tips);
        assertEquals("还可以说0秒  ", tips.getText().toString());
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(new ItemDao().getCurRecordPath(activity, 4));
        idle(CLIP_MS);
        touch(record, MotionEvent.ACTION_UP, 1);
        assertEquals(record.getTag(), new ItemDao().getCurRecordPath(activity, 4));
        assertFalse("the later release is no tap", MediaPlayerUtil.isPlaying());
    }

    /** Holds the record button for ms of real time (the ticker runs on its own thread), moved to y before release. */
    private void longPressFor(View record, long ms, float y) throws Exception {
        touch(record, MotionEvent.ACTION_DOWN, 1);
        idle(ViewConfiguration.getLongPressTimeout());
        // The phone's recorder writes the file; Robolectric's writes none.
        String dir = FileUtils.getAppRecordDir(activity).toString();
        assertTrue(new File(RecordManager.getInstance(dir).getCurrentFilePath()).createNewFile());
        Thread.sleep(ms);
        touch(record, MotionEvent.ACTION_MOVE, y);
        touch(record, MotionEvent.ACTION_UP, y);
    }

    @Test
    public void backArrowAndKeyLeaveUnlessAFragmentTakesTheKey() {
        open("animal");
        Fragment keeping = new KeepingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(keeping, "keep").commitNow();
        pressBackKey();
        assertFalse(activity.isFinishing());
        activity.getSupportFragmentManager().beginTransaction().remove(keeping).commitNow();
        pressBackKey();
        assertTrue(activity.isFinishing());

        open("animal");
        click(R.id.iv_back);
        assertTrue(activity.isFinishing());
    }

    private void pressBackKey() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public static class KeepingFragment extends Fragment implements HandleBackInterface {
        @Override
        public boolean onBackPressed() {
            return true;
        }
    }
}
