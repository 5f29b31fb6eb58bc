/*
 * Robolectric tests of UCGameSdk as a game uses it. Before each test, the singleton is reset to
 * its first state, an Activity is built and an EventRecorder is registered. Each test then calls
 * the SDK and reads back the events it publishes or the lines the loaded SDK logs. Covered are
 * init success and failure, login, logout, exit, pay, role data and services, unregistering, the
 * refusals and the loading view.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.gundam.sdk.shell.param.SceneParam;
import cn.uc.gamesdk.view.LoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UCGameSdkTest {

    /**
     * A shared singleton, so setUp must reset it, or one test's successful init would carry into
     * the next.
     */
    private final UCGameSdk sdk = UCGameSdk.defaultSdk();
    private final EventRecorder recorder = new EventRecorder();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        EventRecorder.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.registerSDKEventReceiver(recorder);
    }

    @After
    public void tearDown() {
        // The publisher is process-wide, so without this every earlier test's recorder would keep
        // receiving events.
        sdk.unregisterSDKEventReceiver(recorder);
    }

    private void init(int gameId) throws Exception {
        ParamInfo gameParams = new ParamInfo();
        gameParams.setGameId(gameId);
        sdk.initSdk(activity, new SDKParams().put("gameParams", gameParams));
    }

    @Test
    public void initReachesRegisteredReceiverAsEventOne() throws Exception {
        // Game id 1 is accepted by the loaded SDK, while 0 in the next test makes init fail.
        init(1);
        assertEquals(1, recorder.next());
        // after success, initSdk only publishes 1 again
        init(1);
        // poll does not wait, so the repeated event 1 must already be queued when initSdk returns.
        assertEquals(1, recorder.events.poll());
    }

    @Test
    public void failedInitGivesEventTwoAndLeavesSdkUninitialised() throws Exception {
        init(0);
        assertEquals(2, recorder.next());
        assertThrows(AliNotInitException.class, () -> sdk.login(activity, null));
    }

    @Test
    public void loginLogoutAndExitPublishTheirEvents() throws Exception {
        init(1);
        recorder.next();
        sdk.login(activity, null);
        // Event 4 carries a sid string; only that it is non-empty is checked.
        assertFalse(((String) recorder.next()).isEmpty());
        sdk.logout(activity, null);
        assertEquals(13, recorder.next());
        sdk.exit(activity, null);
        assertEquals(15, recorder.next());
    }

    @Test
    public void payGivesUnpaidOrderFromItsParams() throws Exception {
        init(1);
        recorder.next();
        // Amount and pay code go in as strings and come back parsed: "6.5" as 6.5f and "12" as pay
        // way 12.
        sdk.pay(activity, new SDKParams().put("cp_order_id", "o-1").put("order_amount", "6.5").put("pay_code", "12"));
        OrderInfo order = (OrderInfo) recorder.next();
        assertEquals("o-1", order.getOrderId());
        assertEquals(6.5f, order.getOrderAmount(), 0f);
        assertEquals(12, order.getPayWay());
    }

    @Test
    public void roleDataAndServicesAreHandedToLoadedSdk() throws Exception {
        init(1);
        recorder.next();
        ShadowLog.clear();
        sdk.submitRoleData(activity, new SDKParams().put("scene", SceneParam.CREATE_ROLE));
        sdk.execute(activity, new SDKParams().put("action", "share"));
        // The loaded SDK logs each call as "execute", the function and the param map;
        // submitRoleData runs submit_extend_data and execute runs exec_native_service.
        assertEquals("execute submit_extend_data{scene=CREATE_ROLE}", ShadowLog.getLogsForTag("LoadedSdk").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("LoadedSdk").get(1).msg.startsWith("execute exec_native_service{"));
    }

    @Test
    public void unregisteredReceiverGetsNothing() throws Exception {
        init(1);
        recorder.next();
        sdk.unregisterSDKEventReceiver(recorder);
        sdk.login(activity, null);
        assertNull(recorder.events.poll());
    }

    @Test
    public void callsAreRefusedWithoutActivityInitOrParams() throws Exception {
        assertThrows(AliNotInitException.class, () -> sdk.login(activity, null));
        assertThrows(AliLackActivityException.class, () -> sdk.initSdk(null, new SDKParams()));
        init(1);
        recorder.next();
        // After init, pay with empty params and execute whose params hold only an unrelated key
        // are both refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> sdk.pay(activity, new SDKParams()));
        assertThrows(IllegalArgumentException.class, () -> sdk.execute(activity, new SDKParams().put("k", "v")));
    }

    @Test
    public void loadingViewShowsItsLayoutUntilDismissed() {
        LoadingView view = new LoadingView();
        view.show(activity);
        assertNotNull(activity.findViewById(R.id.tv_text));
        view.dismiss();
        // dismiss posts the removal to the UI thread, so the main looper must run before the view
        // is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.tv_text));
    }
}
