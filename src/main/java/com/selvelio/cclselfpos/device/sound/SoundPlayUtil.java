/*
 * Plays short voice prompts and a key click through one SoundPool held in static fields.
 * getInstance hands out a lazily created shared object, and init must run first to build the pool
 * and load the nine raw clips; release drops the pool. Before init and after release, every other
 * method finds the pool null and returns without doing anything. The int constants are sound ids
 * passed to play, while the methods taking a streamID act on one playing stream, which is a
 * different number.
 */
package com.selvelio.cclselfpos.device.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.selvelio.cclselfpos.R;

/*
 * 声音播放相关
 * */
public class SoundPlayUtil {

    /**
     * These values match the ids SoundPool gives the clips only because init loads them into a
     * fresh pool in exactly this order, starting at 1; reordering the load calls or loading
     * another clip first shifts every prompt.
     */
    public static final int NOTFOUND_ITEM = 1;
    public static final int PLEASE_SCAN_BARCODE = 2;
    public static final int PLEASE_SCAN_VIPCARD = 3;
    public static final int PLEASE_SELECT_PAYTYPE = 4;
    public static final int PLEASE_SCAN_PAYCODE = 5;
    public static final int PAY_SUCCESS = 6;
    public static final int PAY_ERROR = 7;
    public static final int CLEARING = 8;  //正在结算
    public static final int SOUND_KEYPAD = 9;  //点击声音
    public static SoundPlayUtil soundPlayUtil = null;
    private static SoundPool mSoundPlayer = null;
    private static Context mContext;

    public static SoundPlayUtil getInstance() {
        if (soundPlayUtil == null) {
            synchronized (SoundPlayUtil.class) {
                if (soundPlayUtil == null) {
                    soundPlayUtil = new SoundPlayUtil();
                }
            }
        }
        return soundPlayUtil;
    }

    public void init(Context mContext) {
        if (mSoundPlayer == null) {
            // Up to 10 streams can sound at once on the system stream; the pool is kept, not
            // rebuilt, when init runs again.
            mSoundPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        }

        // The parameter shadows the static field, so this.mContext writes the static one, and it
        // stores the application context rather than the caller's.
        this.mContext = mContext.getApplicationContext();

        // The third argument is the load priority, not the sound id; the real id is load's return
        // value, which is not kept here. Loading happens in the background, so a play right after
        // init can be silent.
        mSoundPlayer.load(mContext, R.raw.voice_notfound_item, 1);
        mSoundPlayer.load(mContext, R.raw.voice_please_scan_barcode, 2);
        mSoundPlayer.load(mContext, R.raw.voice_please_scan_vipcard, 3);
        mSoundPlayer.load(mContext, R.raw.voice_please_select_paytype, 4);
        mSoundPlayer.load(mContext, R.raw.voice_please_scan_paycode, 5);
        mSoundPlayer.load(mContext, R.raw.voice_pay_success, 6);
        mSoundPlayer.load(mContext, R.raw.voice_pay_error, 7);
        mSoundPlayer.load(mContext, R.raw.voice_clearing, 8);
        mSoundPlayer.load(mContext, R.raw.sound_keypad_valid, 9);
    }

    /**
     * After this a new init builds a fresh pool and reloads the clips, so the constants line up
     * with the new ids again.
     */
    public void release() {
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
    }

    /**
     * Pauses every active stream before starting the clip, so a new prompt cuts off the previous
     * one instead of talking over it.
     */
    public void play(int soundID) {
        if (mSoundPlayer == null)
            return;
        /* autoPause: 暂停所有正在播放的声音 */
        mSoundPlayer.autoPause();
        /*play: 播放声音*/
        mSoundPlayer.play(soundID// 声音id
                , 1 // 左声道 1.0
                , 1 // 右声道 1.0
                , 0 // 优先级
                , 0 // 0不循环,-1循环
                , 1f // 回放比率, 范围是0.5和2之间
                );
    }

    /**
     * Takes a stream id from SoundPool.play, not one of the sound constants above.
     */
    public void setLoop(int streamID, int loop) {
        if (mSoundPlayer == null)
            return;
        mSoundPlayer.setLoop(streamID, loop);
    }

    public void pause(int streamID) {
        if (mSoundPlayer == null)
            return;
        mSoundPlayer.pause(streamID);
    }


    public void resume(int streamID) {
        if (mSoundPlayer == null)
            return;
        mSoundPlayer.resume(streamID);
    }


    public void stop(int streamID) {
        if (mSoundPlayer == null)
            return;
        mSoundPlayer.stop(streamID);
    }

    /**
     * Takes a sound id such as one of the constants; once unloaded, play with that id makes no
     * sound until the clip is loaded again.
     */
    public void unload(int soundID) {
        if (mSoundPlayer == null)
            return;
        mSoundPlayer.unload(soundID);
    }

    /**
     * 暂停所有的声音
     */
    public void autoPause() {
        if (mSoundPlayer == null)
            return;
        mSoundPlayer.autoPause();
    }

    /*恢复声音播放*/
    public void autoResume() {
        if (mSoundPlayer == null)
            return;
        mSoundPlayer.autoResume();
    }

    public void setPriority(int streamID, int priority) {
        if (mSoundPlayer == null)
            return;
        mSoundPlayer.setPriority(streamID, priority);
    }

    public void setRate(int streamID, float rate) {
        if (mSoundPlayer == null)
            return;
        mSoundPlayer.setRate(streamID, rate);
    }


}
