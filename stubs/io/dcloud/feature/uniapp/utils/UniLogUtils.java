// Stand-in for the host SDK that loads these plug-ins: its log.
package io.dcloud.feature.uniapp.utils;

import android.util.Log;

public class UniLogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
