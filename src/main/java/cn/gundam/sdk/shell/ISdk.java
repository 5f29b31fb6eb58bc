package cn.gundam.sdk.shell;

import android.app.Activity;

import cn.gundam.sdk.shell.param.SDKParams;

/**
 * The loaded SDK as the shell sees it. Results come back as events through EventPublisher.
 */
public interface ISdk {

    void init(Activity activity, SDKParams params);

    /**
     * Runs the operation named by params' function.
     */
    void execute(Activity activity, SDKParams params);
}
