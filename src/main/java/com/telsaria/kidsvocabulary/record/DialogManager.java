package com.telsaria.kidsvocabulary.record;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsaria.kidsvocabulary.R;

/**
 * The dialog shown while recording: an icon, the voice level and a tips text.
 */
public class DialogManager {

    private final Context mContext;
    private Dialog mDialog;
    private ImageView mIcon;
    private ProgressBar mVoiceLevel;
    private TextView mTips;

    public DialogManager(Context context) {
        mContext = context;
    }

    public void showRecordingDialog() {
        mDialog = new Dialog(mContext, R.style.NormalDialogStyle);
        mDialog.setContentView(R.layout.dialog_recording);
        mIcon = mDialog.findViewById(R.id.iv_record_icon);
        mVoiceLevel = mDialog.findViewById(R.id.pb_voice_level);
        mTips = mDialog.findViewById(R.id.tv_record_tips);
        mDialog.show();
    }

    public void recording() {
        show(R.drawable.record_icon_recording, View.VISIBLE, R.string.record_slide_to_cancel);
    }

    public void wantToCancel() {
        show(R.drawable.record_icon_cancel, View.GONE, R.string.record_release_to_cancel);
    }

    public void tooShort() {
        show(R.drawable.record_icon_cancel, View.GONE, R.string.record_too_short);
    }

    private void show(int icon, int voiceVisibility, int tips) {
        if (isShowing()) {
            mIcon.setImageResource(icon);
            mVoiceLevel.setVisibility(voiceVisibility);
            mTips.setText(tips);
        }
    }

    public void dimissDialog() {
        if (isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    public void updateVoiceLevel(int level) {
        if (isShowing()) {
            mVoiceLevel.setProgress(level);
        }
    }

    public TextView getTipsTxt() {
        return mTips;
    }

    private boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
