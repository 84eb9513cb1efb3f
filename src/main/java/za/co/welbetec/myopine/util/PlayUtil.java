/*
 * Plays the device's default notification sound once, through the application context, so no
 * Activity is needed.
 */
package za.co.welbetec.myopine.util;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import za.co.welbetec.myopine.ScannerApplication;

public class PlayUtil {

    public static void playScanSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(ScannerApplication.getAppContext(), notification);
            r.play();
        } catch (Exception e) {
            // Any failure while getting or playing the ringtone is logged and swallowed, so
            // callers never fail because of sound.
            e.printStackTrace();
        }
    }
}
