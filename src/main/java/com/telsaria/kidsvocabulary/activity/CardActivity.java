/*
 * Shows the vocabulary cards of one category in a swipeable pager. For each card it plays the
 * bundled audio, lets the user mark it as a favourite, record their own voice and pick a play
 * mode. onCreate loads the cards as maps from ItemDao, and every handler works through the shared
 * curPosition and cardList. Swipes, the arrow buttons and list-mode completion all end in
 * viewPager.setCurrentItem, whose onPageSelected syncs the favourite toggle and the record button
 * and then starts that card's audio. Favourite and recording changes are written both to the
 * card's map and to the database. Playback lives in MediaPlayerUtil: it is stopped on pause and
 * stop and released on destroy.
 */
package com.telsaria.kidsvocabulary.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.hjq.toast.ToastUtils;
import com.telsaria.kidsvocabulary.R;
import com.telsaria.kidsvocabulary.ad.AdManager;
import com.telsaria.kidsvocabulary.db.ItemDao;
import com.telsaria.kidsvocabulary.record.MyImageView;
import com.telsaria.kidsvocabulary.util.AssetsDecrypter;
import com.telsaria.kidsvocabulary.util.LogUtils;
import com.telsaria.kidsvocabulary.util.MediaPlayerUtil;
import com.telsaria.kidsvocabulary.util.ScreenSizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Index of the card on screen, shared by the pager listener, arrow buttons, favourite toggle,
     * recorder callback and audio completion. The arrows and list mode set it before calling
     * setCurrentItem.
     */
    private int curPosition = 0;

    /**
     * One map per card as returned by ItemDao. The code reads the keys id, fav, recordpath, audio,
     * img, item and phonetic, and writes fav and recordpath back in place so revisited pages show
     * changes made in this session.
     */
    private List<Map<String, Object>> cardList;

    private ViewPager viewPager;

    private ImageView iv_play_status;
    private ImageView iv_playMode;
    private MyImageView iv_record;
    private ToggleButton tb_favorite;

    private ItemDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        // The banner container is inflated with fl_bottom as layout parent but not attached, so it
        // gets fl_bottom's layout params; it is added only after AdManager has been given it.
        FrameLayout fl_bottom = findViewById(R.id.fl_bottom);
        FrameLayout bannerContainer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.banner_container, fl_bottom, false);

        AdManager.loadBannerAd(this, bannerContainer);
        fl_bottom.addView(bannerContainer);

        ImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        String category = intent.getStringExtra("category");

        dao = new ItemDao();
        // 获取指定类型的所有CardItem
        cardList = dao.getItemsByCategory(getApplicationContext(), category);
        LogUtils.w(cardList.toString());

        tb_favorite = findViewById(R.id.togglebutton_favorite);
        TextView title = findViewById(R.id.tv_favor_title);
        LinearLayout noFavCard = findViewById(R.id.ll_no_favor_card);
        LinearLayout container = findViewById(R.id.ll_container);
        LinearLayout ll_function = findViewById(R.id.ll_function);
        // 收藏列表页
        if ("favor".equals(category)) {
            title.setText(R.string.nav_favor_str);
            // For an empty favourites list only the empty-state layout is shown, and onCreate
            // returns before the pager, buttons and audio are set up.
            if (cardList == null || cardList.size() == 0) {
                noFavCard.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
                ll_function.setVisibility(View.GONE);
                tb_favorite.setVisibility(View.GONE);
                return;
            }
        }

        // The stored value is joined to an empty string before parsing, so this works whether the
        // map holds an Integer or a String; 1 means favourite.
        if (Integer.parseInt(cardList.get(curPosition).get("fav") + "") == 1) {
            tb_favorite.setChecked(true);
        } else {
            tb_favorite.setChecked(false);
        }
        tb_favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                // isPressed filters out the setChecked calls made in onCreate and onPageSelected,
                // so only a real tap writes to the database and shows a toast.
                if (!buttonView.isPressed()) {
                    return;
                }
                int id = Integer.parseInt(cardList.get(curPosition).get("id") + "");
                dao.updateItemFav(CardActivity.this, id, checked ? 1 : 0);
                String msg;
                if (checked) {
                    msg = getString(R.string.add_to_fav_active);
                } else {
                    msg = getString(R.string.add_to_fav_cancel);
                }
                ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.show(msg);
                // Updating the map as well keeps onPageSelected from restoring the old state when
                // the user swipes away and back.
                cardList.get(curPosition).put("fav", checked ? 1 : 0);
            }
        });
        viewPager = findViewById(R.id.vp_content);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMargin(0);

        container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 让容器的左右滑动交给ViewPager处理
                return viewPager.dispatchTouchEvent(event);
            }
        });

        MyAdapter adapter = new MyAdapter(CardActivity.this, cardList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forces a redraw on each scroll step while a page is moving.
                if (viewPager != null) {
                    viewPager.invalidate();
                }
            }

            // Runs on every page change, whether from a swipe, an arrow or list-mode completion.
            // It stores the new index and shows the pause icon because playback restarts. It then
            // shows whether this card has a recording, syncs the favourite toggle and plays the
            // card's audio.
            @Override
            public void onPageSelected(int position) {
                curPosition = position;
                iv_play_status.setImageResource(R.drawable.aiword_icon_pause);
                Object object = cardList.get(position).get("recordpath");
                if (null != object) {
                    // The tag carries the recording path for MyImageView; clearing it for cards
                    // without one keeps a previous card's file from carrying over.
                    iv_record.setTag(object);
                    iv_record.setBackgroundResource(R.drawable.btn_recorded_selector);
                } else {
                    iv_record.setTag(null);
                    iv_record.setBackgroundResource(R.drawable.btn_function_selector);
                }


                if (Integer.parseInt(cardList.get(curPosition).get("fav") + "") == 1) {
                    tb_favorite.setChecked(true);
                } else {
                    tb_favorite.setChecked(false);
                }

                playCurCardAudio();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        ImageView iv_previous = findViewById(R.id.iv_previous);
        iv_previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arrows wrap around: with five cards, previous from index 0 goes to 4, and
                // next from 4 goes back to 0.
                if (curPosition > 0) {
                    curPosition--;
                } else {
                    curPosition = cardList.size() - 1;
                }

                // setCurrentItem fires onPageSelected, which plays the new card. If the index is
                // unchanged, as with a single card, no page change is dispatched.
                viewPager.setCurrentItem(curPosition);
            }
        });

        ImageView iv_next = findViewById(R.id.iv_next);
        iv_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (curPosition < cardList.size() - 1) {
                    curPosition++;
                } else {
                    curPosition = 0;
                }
                viewPager.setCurrentItem(curPosition);
            }
        });

        // 播放卡片音频
        playCurCardAudio();
        // 播放或停止按钮
        iv_play_status = findViewById(R.id.iv_play_status);
        // Audio was just started above, so the icon shows pause while it plays; otherwise the
        // layout's own icon stays.
        if (MediaPlayerUtil.isPlaying()) {
            iv_play_status.setImageResource(R.drawable.aiword_icon_pause);
        }
        iv_play_status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtils.w("iv_play_status===========" + MediaPlayerUtil.isPlaying());
                // Stopping also releases the player. The other branch starts the current card
                // again from the beginning through playCurCardAudio.
                if (MediaPlayerUtil.isPlaying()) {
                    iv_play_status.setImageResource(R.drawable.aiword_icon_play);
                    MediaPlayerUtil.stop();
                    MediaPlayerUtil.release();
                } else {
                    iv_play_status.setImageResource(R.drawable.aiword_icon_pause);
                    playCurCardAudio();
                }

            }
        });


        iv_playMode = findViewById(R.id.iv_playMode);
        iv_playMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The mode can only be changed while nothing is playing; otherwise a toast asks
                // the user to wait.
                if (MediaPlayerUtil.isPlaying()) {
                    ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                    ToastUtils.show(getString(R.string.msg_wait_to_click));
                    return;
                }
                showCustomDialog();
            }
        });


        iv_record = findViewById(R.id.iv_record);
        // onPageSelected does not run for the first page, so its recording is shown here.
        Object recordPath = cardList.get(curPosition).get("recordpath");
        if (null != recordPath) {
            iv_record.setTag(recordPath);
            iv_record.setBackgroundResource(R.drawable.btn_recorded_selector);
        }
        // Recording stays disabled on the view until a touch finds the permission granted.
        iv_record.setHasRecordPermission(false);
        iv_record.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.w("checkPermission:" + checkPermission(REQUEST_RECORD_AUDIO));
                // With permission held, returning false lets the event reach MyImageView's own
                // touch handling, and the finish listener is set again on each event. Without
                // permission the event is consumed and permission is requested instead.
                if (checkPermission(REQUEST_RECORD_AUDIO)) {
                    iv_record.setHasRecordPermission(true);

                    iv_record.setAudioFinishRecorderListener(new MyImageView.AudioFinishRecorderListener() {

                        @Override
                        public void onFinished(float seconds, String fileName) {
                            // The new file path goes to the button tag, the in-memory card and the
                            // database, so the recorded state survives page changes and later
                            // visits.
                            iv_record.setTag(fileName);
                            cardList.get(curPosition).put("recordpath", fileName);
                            iv_record.setBackgroundResource(R.drawable.btn_recorded_selector);
                            int id = Integer.parseInt(cardList.get(curPosition).get("id") + "");
                            LogUtils.w("curPosition:" + curPosition + " id:" + id + "   " + fileName);
                            LogUtils.w("filePath===" + fileName);
                            dao.upCurRecordPath(getApplicationContext(), id, fileName);
                        }
                    });
                    LogUtils.w("reqPermissions");
                    return false;
                } else {
                    reqPermissions();
                    return true;
                }
            }
        });
    }


    /**
     * Builds the play-mode picker. Each of its three buttons sets playMode, swaps the mode icon
     * and closes the dialog. The choice is used the next time playCurCardAudio runs or a clip
     * completes.
     */
    private void showCustomDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialogStyle);
        View view = View.inflate(this, R.layout.dialog_play_mode, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // 设置对话框最小高度
        view.setMinimumHeight((int) (ScreenSizeUtils.getInstance(this).getScreenHeight() * 0.23f));

        //将属性设置给窗体
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //dialog宽占据屏幕的75%
        lp.width = (int) (ScreenSizeUtils.getInstance(this).getScreenWidth() * 0.75f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        view.findViewById(R.id.btn_play_mode_single).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置单曲播放
                iv_playMode.setImageResource(R.drawable.aiword_icon_single);
                playMode = 0;
                dialog.dismiss();
                LogUtils.w("PlayMode====&&&" + playMode);
            }
        });

        view.findViewById(R.id.btn_play_mode_loop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置反复播放
                iv_playMode.setImageResource(R.drawable.aiword_icon_loop);
                playMode = 1;
                dialog.dismiss();
                LogUtils.w("PlayMode====&&&" + playMode);
            }
        });

        view.findViewById(R.id.btn_play_mode_list).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 顺序
                iv_playMode.setImageResource(R.drawable.aiword_icon_list);
                playMode = 2;
                dialog.dismiss();
                LogUtils.w("PlayMode====&&&" + playMode);
            }
        });

        dialog.show();
    }

    /**
     * 0 is single, 1 is repeat and 2 is list, as set by the dialog; each new activity starts at 0.
     */
    private int playMode = 0;

    // 播放卡片本地音频
    private void playCurCardAudio() {
        LogUtils.w("playCurCardAudio=======" + playMode);
        // Builds the asset path from the card's audio name under sounds/. The flag is true only in
        // mode 1, and the completion callback handles list mode.
        MediaPlayerUtil.playAssetSound(this, "sounds/" + cardList.get(curPosition).get("audio"), playMode == 1, new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // 设置播放状态
                iv_play_status.setImageResource(R.drawable.aiword_icon_play);
                LogUtils.w("playMode=======" + playMode);
                // In modes 0 and 1 completion leaves the card where it is. Mode 2 advances with
                // wraparound, and the onPageSelected that setCurrentItem fires plays the next
                // card, so the list keeps playing until the user stops it.
                switch (playMode) {
                    case 0:
                        // 单曲

                        break;

                    case 1:
                        // 单曲循环
                        break;
                    case 2:
                        // list循环
                        if (curPosition < cardList.size() - 1) {
                            curPosition++;
                        } else {
                            curPosition = 0;
                        }

                        viewPager.setCurrentItem(curPosition);
                        break;
                    default:
                        break;
                }

            }
        });
    }


    /**
     * Both onPause and onStop stop audio and reset the icon. The null check covers the empty
     * favourites case, where onCreate returned before iv_play_status was found.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MediaPlayerUtil.stop();
        if (null != iv_play_status) {
            iv_play_status.setImageResource(R.drawable.aiword_icon_play);
        }
    }

    /**
     * Apart from the user stopping playback, the player is released only here, when the activity
     * ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayerUtil.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaPlayerUtil.stop();
        if (null != iv_play_status) {
            iv_play_status.setImageResource(R.drawable.aiword_icon_play);
        }
    }

    /**
     * Card images get this listener in instantiateItem. It parses the touched view's parent tag as
     * the page position, logs which part was touched and then passes the event to the activity's
     * default touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int index = Integer.parseInt(((View) v.getParent()).getTag() + "");
        LogUtils.w(index + "");
        switch (v.getId()) {
            case R.id.iv_cardImg:
                LogUtils.w("======cardImg========");
                break;

            case R.id.tv_word:
                LogUtils.w("======tv_word========");
                break;

            case R.id.tv_annotation:
                LogUtils.w("======tv_annotation========");
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void permissionGranted() {

    }

    /**
     * Pager adapter that reuses a fixed pool of five inflated card_item views rather than
     * inflating one view per card.
     */
    class MyAdapter extends PagerAdapter {

        private Context ctx;
        private List<Map<String, Object>> list;
        private List<View> views;


        public MyAdapter(Context ctx, List<Map<String, Object>> list) {
            super();
            this.ctx = ctx;
            this.list = list;
            views = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                views.add(LayoutInflater.from(ctx).inflate(R.layout.card_item, viewPager, false));
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Clears the image before detaching so a pooled view waiting for reuse does not keep the
         * decrypted bitmap.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 回收资源利于GC
            if (object instanceof View) {
                View view = (View) object;
                ImageView iv_cardImg = view.findViewById(R.id.iv_cardImg);
                iv_cardImg.setImageDrawable(null);
                iv_cardImg.setImageBitmap(null);
                container.removeView(view);
            }
        }

        /**
         * Takes a free pooled view and tags it with its position for onTouch. It loads the
         * decrypted image through Glide and fills in the word and phonetic text. A view still
         * attached elsewhere is detached first so addView does not fail.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getView();
            view.setTag(position);

            ImageView iv_cardImg = view.findViewById(R.id.iv_cardImg);
            // 解密图片
            Bitmap bitmap = AssetsDecrypter.getBitmap(ctx, "images/" + list.get(position).get("img"));
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            Glide.with(ctx).load(drawable).into(iv_cardImg);
            iv_cardImg.setOnTouchListener(CardActivity.this);

            TextView tv_word = view.findViewById(R.id.tv_word);
            tv_word.setText(list.get(position).get("item") + "");

            TextView tv_annotation = view.findViewById(R.id.tv_annotation);
            tv_annotation.setText(list.get(position).get("phonetic") + "");

            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        /**
         * Returns the first pooled view with no parent. If all five are attached it falls back to
         * the last one, which instantiateItem then detaches.
         */
        private View getView() {
            View view = null;
            for (int i = 0; i < views.size(); i++) {
                view = views.get(i);
                if (view.getParent() == null) {
                    break;
                }
            }
            return view;
        }

        /**
         * Each page object is its view, so identity comparison matches them.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
