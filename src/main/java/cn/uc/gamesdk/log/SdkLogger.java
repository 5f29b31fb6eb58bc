package cn.uc.gamesdk.log;

import android.app.Activity;
import android.util.Log;

/**
 * The shell's log. Each line names the method it comes from and the shell's version.
 */
public final class SdkLogger {

    private static String sVersion = "";

    private SdkLogger() {
    }

    public static void init(Activity activity, String version) {
        sVersion = version;
    }

    public static void debug(String tag, String method, String msg) {
        Log.d(tag, format(method, msg));
    }

    public static void info(String tag, String method, String msg) {
        Log.i(tag, format(method, msg));
    }

    private static String format(String method, String msg) {
        return "[" + sVersion + "] " + method + ": " + msg;
    }
}
