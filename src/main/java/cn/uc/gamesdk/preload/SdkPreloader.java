package cn.uc.gamesdk.preload;

import android.app.Application;

import cn.gundam.sdk.shell.ISdk;
import cn.uc.gamesdk.log.SdkLogger;

/**
 * Loads the SDK's entry class through the application's class loader.
 */
public final class SdkPreloader {

    private static final String TAG = "SdkPreloader";

    private static final String ENTRY_CLASS = "cn.uc.gamesdk.loader.LoadedSdk";

    private static final SdkPreloader INSTANCE = new SdkPreloader();

    public static SdkPreloader getInstance() {
        return INSTANCE;
    }

    /**
     * @return the loaded SDK, or null when its entry class can't be loaded or created
     */
    public ISdk load(Application application) {
        try {
            Class<?> cls = application.getClassLoader().loadClass(ENTRY_CLASS);
            return (ISdk) cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            SdkLogger.info(TAG, "load", "failed: " + e);
            return null;
        }
    }
}
