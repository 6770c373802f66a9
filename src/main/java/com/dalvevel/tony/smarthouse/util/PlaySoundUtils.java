/*
 * Plays the default ringtone held in one static slot. It stops any ringtone already playing first,
 * so only one rings at a time. stopPlay clears the slot, so calling it again is harmless.
 */
package com.dalvevel.tony.smarthouse.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

public class PlaySoundUtils {

    private static Ringtone ringtone;

    public static void playSound(Context context) {
        stopPlay();
        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public static void stopPlay() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }
}
