/*
 * An image view that plays the sound named by its tag on a tap and records the user's voice on a
 * long press. A long press asks RecordManager to prepare; its wellPrepared callback posts to the
 * main-thread handler, which shows the dialog, sets isRecording and starts a thread that adds 0.1
 * to mTime every 100 ms. On finger release the view rejects a recording that is too short,
 * finishes a normal one and reports the file to the listener, or cancels when the finger slid
 * away. If mTime passes mMaxRecordTime first, the handler stops and reports on its own. The touch
 * handler, the handler and the timing thread share mReady, isRecording, mTime and isOverTime, and
 * reset() clears them after each gesture.
 */
package com.telsaria.kidsvocabulary.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.hjq.toast.ToastUtils;
import com.telsaria.kidsvocabulary.R;
import com.telsaria.kidsvocabulary.util.LogUtils;
import com.telsaria.kidsvocabulary.util.MediaPlayerUtil;

public class MyImageView extends AppCompatImageView implements RecordManager.AudioStateListener {


    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    private int mCurrentState = STATE_NORMAL;
    private boolean isRecording = false;
    /**
     * Elapsed recording time in seconds, raised in 0.1 steps by the timing thread; it runs
     * slightly behind real time because each step also costs the send.
     */
    private float mTime = 0.0f;
    private DialogManager mDialogManager;
    private AudioFinishRecorderListener mListener;
    private RecordManager mRecordManager;
    /**
     * True once a long press has started, which tells the release handler this gesture is not a
     * tap.
     */
    private boolean mReady;//是否触发longCLick
    private boolean isOverTime = false;//是否录音时间过长
    private int mMaxRecordTime = 20;//单位：秒
    private int mRemainedTime = 5;//剩余时间5s的时候震动了提示

    /**
     * Vertical slack in pixels beyond the view's top and bottom before a move counts as cancel;
     * horizontally there is none.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_STOP = 0x004;
    private static final int MSG_VOICE_CHANGE = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;


    /**
     * When false, the long press is consumed and nothing is recorded.
     */
    private boolean mHasRecordPermission = true;//是否有录音的权限

    public boolean isHasRecordPermission() {
        return this.mHasRecordPermission;
    }

    public void setHasRecordPermission(boolean mHasRecordPermission) {
        this.mHasRecordPermission = mHasRecordPermission;
    }

    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends when reset clears isRecording. With the default limit of 20, the check
            // passes once mTime exceeds 20 after about 201 steps, and the thread then sends
            // MSG_VOICE_STOP and exits.
            while (isRecording) {
                try {
                    if (mTime > mMaxRecordTime) {//超过最大录音时间mMaxRecordTime就停止录音
                        mStateHandler.sendEmptyMessage(MSG_VOICE_STOP);
                        return;
                    }
                    Thread.sleep(100);
                    mTime += 0.1f;
                    mStateHandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public MyImageView(Context context) {
        this(context, null);
    }

    Context mContext;//为了震动需要的
    boolean isShock;

    /**
     * Creates the dialog, gets the RecordManager for the app's recording directory and registers
     * this view for its prepared callback.
     */
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDialogManager = new DialogManager(getContext());
        String dir = FileUtils.getAppRecordDir(context).toString();
        LogUtils.w("录音文件保存位置：" + dir);
        mRecordManager = RecordManager.getInstance(dir);
        mRecordManager.setOnAudioStateListener(this);
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                LogUtils.w("" + isHasRecordPermission());
                if (isHasRecordPermission()) {
                    // Setting mReady before prepareAudio marks the gesture as a long press. The
                    // state becomes RECORDING now, but the dialog's recording look waits until
                    // isRecording is true.
                    mReady = true;
                    mRecordManager.prepareAudio();
                    changeState(STATE_RECORDING);
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    private void showRemainedTime() {
        // Example with limits 20 and 5: at mTime 15.1, (int)(20 - 15.1) is 4, so the tip first
        // shows 4 and then counts down to 0.
        int remainedTime = (int) (mMaxRecordTime - mTime);
        if (remainedTime < mRemainedTime) {
            // Vibrates only once per recording; reset clears isShock.
            if (!isShock) {//震动一次就行了
                isShock = true;
                doShock();
            }
            mDialogManager.getTipsTxt().setText("还可以说" + remainedTime + "秒  ");
        }
    }

    Vibrator vibrator;

    private void doShock() {
        long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);           //按上面的ms震动一遍，不重复
    }

    /**
     * Created without a looper, so it runs on the thread that builds the view; the timing thread's
     * messages are handled there, so all dialog changes happen on that thread.
     */
    private final Handler mStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    mDialogManager.showRecordingDialog();
                    isRecording = true;
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGE:
                    showRemainedTime();
                    mDialogManager.updateVoiceLevel(mRecordManager.getVoiceLevel(7));
                    break;
                case MSG_VOICE_STOP:
                    mDialogManager.dimissDialog();
                    mRecordManager.release();
                    mListener.onFinished(mTime, mRecordManager.getCurrentFilePath());
                    reset();
                    // Marks the time-out and keeps the long press after reset, so the later finger
                    // release neither finishes the recording a second time nor counts as a tap.
                    mReady = true;
                    isOverTime = true;
                    break;
                case MSG_DIALOG_DIMISS:
                    mDialogManager.dimissDialog();
                    break;
            }
        }
    };

    @Override
    public void wellPrepared() {
        // Only posts a message, so recording starts inside handleMessage rather than on the
        // calling thread.
        mStateHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves matter only while recording; after a time-out, isOverTime keeps the state
                // from returning to RECORDING.
                if (isRecording) {
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        if (!isOverTime) {
                            changeState(STATE_RECORDING);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // No long press happened, so the release is a tap: it plays the tag's sound, or
                // shows a hint when the tag is null.
                if (!mReady) {
                    LogUtils.w("" + getTag());
                    //播放tag对应的声音（不影响onCLick）
                    if (getTag() != null) {
                        MediaPlayerUtil.playSound("" + getTag(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                            }
                        });
                    } else {
                        LogUtils.w("ToastUtil===============");
                        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.show(getResources().getString(R.string.press_to_read));
                    }
                    reset();
                    return super.onTouchEvent(event);
                }
                // Too short unless timed out: for example a release at mTime 0.1, or before
                // recording began, cancels the recorder and shows a tip that is dismissed 1300 ms
                // later.
                if (!isOverTime && (!isRecording || mTime < 0.2f)) {
                    mDialogManager.tooShort();
                    mRecordManager.cancel();
                    mStateHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);
                    reset();
                    return super.onTouchEvent(event);
                } else if (mCurrentState == STATE_RECORDING) {
                    if (isOverTime) {
                        return super.onTouchEvent(event);
                    }
                    mDialogManager.dimissDialog();
                    mRecordManager.release();
                    LogUtils.w("正常录制结束：" + mListener);
                    if (mListener != null) {
                        LogUtils.w("正常录制结束：" + mRecordManager.getCurrentFilePath());
                        mListener.onFinished(mTime, mRecordManager.getCurrentFilePath());
                    }
                } else if (mCurrentState == STATE_WANT_TO_CANCEL) {
                    // The finger ended outside the area, so the recording is discarded instead of
                    // reported.
                    mRecordManager.cancel();
                    mDialogManager.dimissDialog();
                }
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: a recording under way is dropped, as when sliding off.
                if (mReady && !isOverTime) {
                    mRecordManager.cancel();
                    mDialogManager.dimissDialog();
                }
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    private void reset() {
        // Clearing isRecording also ends the timing thread's loop.
        isRecording = false;
        changeState(STATE_NORMAL);
        mReady = false;
        mTime = 0.0f;
        isOverTime = false;
        isShock = false;
    }

    private boolean wantToCancel(int x, int y) {
        // Any x outside the view's width counts as cancel; for a view 100 px tall, y counts only
        // below -50 or above 150.
        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    private void changeState(int state) {
        // Acts only on a real change; NORMAL changes no dialog, and RECORDING updates the dialog
        // only once isRecording is true.
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (state) {
                case STATE_RECORDING:
                    if (isRecording) {
                        mDialogManager.recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    mDialogManager.wantToCancel();
                    break;
            }

        }
    }

    /**
     * In seconds; both the timing thread's stop check and the remaining-time warning read this
     * value.
     */
    public int getMaxRecordTime() {
        return mMaxRecordTime;
    }

    public void setMaxRecordTime(int mMaxRecordTime) {
        this.mMaxRecordTime = mMaxRecordTime;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }
}
