package cn.uc.gamesdk;

import static org.junit.Assert.assertNotNull;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A game's receiver that records the SDK events a test waits for, with handlers of each
 * visibility, with and without data.
 */
public class EventRecorder extends SDKEventReceiver {

    public final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @Subscribe(event = 1)
    private void onInitSucc() {
        events.add(1);
    }

    @Subscribe(event = 2)
    void onInitFailed(String reason) {
        events.add(2);
    }

    @Subscribe(event = 4)
    public void onLoginSucc(String sid) {
        events.add(sid);
    }

    @Subscribe(event = 8)
    protected void onPayUserExit(OrderInfo order) {
        events.add(order);
    }

    @Subscribe(event = 13)
    private void onLogoutSucc() {
        events.add(13);
    }

    @Subscribe(event = 15)
    private void onExit(String desc) {
        events.add(15);
    }

    public Object next() throws InterruptedException {
        Object event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        return event;
    }

    /**
     * The SDK is a singleton that outlives a test: put it back to IDLE with no loaded SDK.
     */
    public static void resetSdk() throws Exception {
        Field state = UCGameSdk.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(UCGameSdk.defaultSdk(), state.getType().getEnumConstants()[0]);
        Field sdk = UCGameSdk.class.getDeclaredField("sdk");
        sdk.setAccessible(true);
        sdk.set(UCGameSdk.defaultSdk(), null);
    }
}
