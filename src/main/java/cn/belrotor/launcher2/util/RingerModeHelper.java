/*
 * Reads the device ringer mode and switches it between normal and vibrate through AudioManager.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * The ringer mode (AudioManager.RINGER_MODE_*): sound on, or vibrate only.
 */
public class RingerModeHelper {
    public static int getRingerMode(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(
                enabled ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_VIBRATE);
    }
}
