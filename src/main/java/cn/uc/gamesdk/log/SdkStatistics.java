/*
 * Logs initialisation timing through SdkLogger. The start methods store a time in static fields,
 * and the success and failure methods log the milliseconds elapsed since then. If a result is
 * recorded before its start, the field is still 0, and the logged duration becomes the whole
 * current epoch time.
 */
package cn.uc.gamesdk.log;

/**
 * Records how initialisation goes and how long it takes, through the log.
 */
public final class SdkStatistics {

    private static final String TAG = "SdkStatistics";

    private static long sInitStart;

    private static long sPreloadStart;

    private SdkStatistics() {
    }

    /**
     * Unboxed on assignment, so a null startTime throws NullPointerException.
     */
    public static void recordInitStart(Long startTime) {
        sInitStart = startTime;
        SdkLogger.info(TAG, "init", "start");
    }

    public static void recordPreloadStart() {
        sPreloadStart = System.currentTimeMillis();
    }

    public static void recordPreloadSuccess() {
        SdkLogger.info(TAG, "preload", "success in " + (System.currentTimeMillis() - sPreloadStart) + " ms");
    }

    public static void recordInitSuccess() {
        SdkLogger.info(TAG, "init", "success in " + (System.currentTimeMillis() - sInitStart) + " ms");
    }

    public static void recordInitFailure() {
        SdkLogger.info(TAG, "init", "failure in " + (System.currentTimeMillis() - sInitStart) + " ms");
    }

    public static void recordInitAbort(String reason) {
        SdkLogger.info(TAG, "init", "abort: " + reason);
    }
}
