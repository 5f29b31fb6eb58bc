package cn.uc.gamesdk.log;

/**
 * Log settings handed to the loaded SDK.
 */
public final class LogConfig {

    private LogConfig() {
    }

    /**
     * Whether the loaded SDK collects logs for upload. The shell keeps its logs in process, so it
     * asks for none.
     */
    public static boolean getCollectConfig() {
        return false;
    }
}
