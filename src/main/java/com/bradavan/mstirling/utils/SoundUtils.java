/*
 * Plays short sounds from a lazily created SoundPool that holds the app's open and close clips. It
 * can also play an entry from the system notification ringtone list. getSoundPool both creates the
 * pool and fills mSoundOpenId and mSoundCloseId, so those ids stay 0 until it has run once.
 */
package com.bradavan.mstirling.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;

import com.bradavan.smartshoe.App;
import com.bradavan.smartshoe.R;

public class SoundUtils {

    public static int mSoundOpenId;
    public static int mSoundCloseId;

    private static SoundPool mSoundPool; // 声音池

    /**
     * 获取SoundPool
     */
    public static SoundPool getSoundPool() {
        if (mSoundPool == null) {
            // Allows up to 10 simultaneous streams on the system stream. Loading is asynchronous,
            // so a play right after creation can fail until loading finishes.
            mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

            mSoundCloseId = mSoundPool.load(App.getInstance(), R.raw.close, 1);
            mSoundOpenId = mSoundPool.load(App.getInstance(), R.raw.open, 1);
        }
        return mSoundPool;
    }

    /**
     * 播放声音
     */
    public static boolean sound(int soundId) {
        getSoundPool();
        if (mSoundPool != null) {  // 第一个参数id，所播放声音的ID
            // Full volume on both channels, priority 1, no loop, normal rate; play returns 0 when
            // it fails, which becomes false.
            int streamId = mSoundPool.play(soundId, 1, 1, 1, 0, 1);
            if (streamId == 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public static void systemDefaultSound(Context context) {
        //调用系统默认通知铃声
        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        // Loads the ringtone list that getRingtone reads from; position 1 is the second entry,
        // since positions start at 0.
        ringtoneManager.getCursor();
        Ringtone ring;
        ring = ringtoneManager.getRingtone(1);
        ring.play();
    }
}
