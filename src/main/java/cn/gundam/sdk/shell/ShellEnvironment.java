package cn.gundam.sdk.shell;

import android.app.Activity;
import android.app.Application;

/**
 * Global environment of the shell, set up once the game hands over its first Activity.
 */
public final class ShellEnvironment {

    private static Application sApplication;

    private ShellEnvironment() {
    }

    public static void init(Activity activity) {
        sApplication = activity.getApplication();
    }
}
