package co.dorlavel.anonymous.texting.utils;

import android.os.Build;

/**
 * Checks on the Android version the app runs on.
 */
public class AndroidVersionUtils {

    public static boolean isBeforeHoneycomb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
}
