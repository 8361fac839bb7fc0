package com.telsaria.kidsvocabulary.record;

import android.media.MediaRecorder;

import com.telsaria.kidsvocabulary.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Records the microphone into a new file of its folder; one instance per folder.
 */
public class RecordManager {

    private static final Map<String, RecordManager> instances = new HashMap<>();

    private final String mDir;
    private MediaRecorder mMediaRecorder;
    private String mCurrentFilePath;
    private AudioStateListener mListener;

    public interface AudioStateListener {
        void wellPrepared();
    }

    private RecordManager(String dir) {
        mDir = dir;
    }

    public static synchronized RecordManager getInstance(String dir) {
        RecordManager manager = instances.get(dir);
        if (manager == null) {
            manager = new RecordManager(dir);
            instances.put(dir, manager);
        }
        return manager;
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    //开始录音，准备好后通知wellPrepared
    public void prepareAudio() {
        mCurrentFilePath = new File(mDir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOutputFile(mCurrentFilePath);
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //音量等级，1到maxLevel
    public int getVoiceLevel(int maxLevel) {
        if (mMediaRecorder != null) {
            // getMaxAmplitude is at most 32767
            return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
        }
        return 1;
    }

    //结束录音，保留文件
    public void release() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet
            LogUtils.w("stop: " + e);
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
    }

    //取消录音，删除文件
    public void cancel() {
        release();
        if (mCurrentFilePath != null) {
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}
