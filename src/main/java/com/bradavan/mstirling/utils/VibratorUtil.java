/*
 * Triggers a single fixed-length vibration through the system vibrator service.
 */
package com.bradavan.mstirling.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    public static void vibrator(Context context) {
        //获取系统震动服务
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        //震动2000毫秒
        vib.vibrate(2000);

    }
}
