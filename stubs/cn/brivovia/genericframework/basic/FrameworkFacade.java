package cn.brivovia.genericframework.basic;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the loaded SDK's message facade: it takes each message and logs it.
 */
public class FrameworkFacade {

    private static final String TAG = "FrameworkFacade";

    public static Bundle sendMessageSync(String id, Bundle data) {
        Log.i(TAG, "sendMessageSync " + id + " " + data);
        return null;
    }
}
