/*
 * Dispatches numbered events to registered receivers by reflection. register and unregister edit
 * one process-wide list, and BaseReceiver.detach reaches that same list. publish walks each
 * receiver's class chain up to BaseReceiver and calls every declared method whose @Subscribe event
 * matches.
 */
package cn.gundam.sdk.shell.even;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls the @Subscribe(event = N) methods of each registered receiver, on the publishing thread.
 */
public final class EventPublisher {

    private static final String TAG = "EventPublisher";

    private static final EventPublisher INSTANCE = new EventPublisher();

    /**
     * Copy-on-write, so a handler may register or unregister during publish while the loop keeps
     * iterating the list as it stood when publishing began.
     */
    private final List<BaseReceiver> receivers = new CopyOnWriteArrayList<BaseReceiver>();

    public static EventPublisher instance() {
        return INSTANCE;
    }

    public void register(BaseReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregister(BaseReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * A method with a parameter gets data, one without gets nothing. A failing method is logged
     * and the others are still called.
     */
    public void publish(int event, Object data) {
        for (BaseReceiver receiver : receivers) {
            // Stops before BaseReceiver, so handlers declared in any subclass level, private ones
            // included, are found; a receiver added twice is called twice.
            for (Class<?> cls = receiver.getClass(); cls != BaseReceiver.class; cls = cls.getSuperclass()) {
                for (Method method : cls.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    try {
                        // Required because handlers such as DemoActivity's are private.
                        method.setAccessible(true);
                        if (method.getParameterTypes().length == 0) {
                            method.invoke(receiver);
                        } else {
                            method.invoke(receiver, data);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "event " + event + " failed in " + method, e);
                    }
                }
            }
        }
    }
}
