/*
 * Robolectric tests of the demo app, driven through its buttons. Before each test, start resets
 * the SDK singleton, registers an EventRecorder, launches DemoActivity and waits for init event 1.
 * click idles the main looper after each click, so that fragment transactions and posted UI work
 * finish before the assertions run. The tests cover login and exit, charge output, the need-sign
 * preference, the payment link, role data, the test module and the sign hash.
 */
package cn.uc.gamesdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.uc.gamesdk.EventRecorder;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.demo.fragment.PayFragment;
import cn.uc.gamesdk.loader.LoadedSdk;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    private final EventRecorder recorder = new EventRecorder();
    private DemoActivity activity;

    /**
     * Starts the demo app and waits until it has initialised the SDK.
     */
    @Before
    public void start() throws Exception {
        EventRecorder.resetSdk();
        UCGameSdk.defaultSdk().registerSDKEventReceiver(recorder);
        activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        assertEquals(1, recorder.next());
    }

    @After
    public void tearDown() {
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(recorder);
        // answerPaid is static, so the paid answer set by chargePrintsEachResultNewestFirst would
        // outlive that test without this reset.
        LoadedSdk.answerPaid(false);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginFillsPayAccountIdAndExitClosesApp() throws Exception {
        click(R.id.buttonPay);
        click(R.id.buttonLogin);
        // The recorded sid must equal the pay screen's account id, because DemoActivity's receiver
        // stores the sid as the account id; exit event 15 then finishes the activity.
        assertEquals(recorder.next(), text(R.id.editTextAccountId));
        click(R.id.buttonExit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chargePrintsEachResultNewestFirst() {
        click(R.id.buttonPay);
        click(R.id.buttonReset);
        // The first charge is answered as unpaid and the second, after answerPaid(true), as paid;
        // each result adds a line on top, so lines[0] is the paid one.
        click(R.id.buttonCharge);
        LoadedSdk.answerPaid(true);
        click(R.id.buttonCharge);
        String[] lines = text(R.id.textViewPayOutputs).split("\n");
        assertTrue(lines[0].startsWith(">>充值成功: 0.1,Whatever_the_order_id_is..."));
        assertTrue(lines[1].startsWith(">>退出充值: 0.1,Whatever_the_order_id_is..."));
    }

    @Test
    public void chargeBeforeInitPrintsChargeFailed() throws Exception {
        // Resets after start's successful init, so the charge is refused with AliNotInitException
        // and the screen prints that exception.
        EventRecorder.resetSdk();
        click(R.id.buttonPay);
        click(R.id.buttonCharge);
        assertTrue(text(R.id.textViewPayOutputs).startsWith(">>charge failed - Exception: cn.gundam.sdk.shell.exception.AliNotInitException"));
    }

    @Test
    public void needSignChoiceIsKept() {
        click(R.id.buttonPay);
        click(R.id.checkboxNeedSign);
        // One click must store false under the need-sign key; because the default read here is
        // true, an unwritten key fails the check.
        assertFalse(activity.getSharedPreferences("cn.uc.gamesdk.pref.demo", Context.MODE_PRIVATE)
                .getBoolean("cn.uc.gamesdk.pref.demo.need.sign", true));
    }

    @Test
    public void alipayButtonOpensPaymentLink() {
        click(R.id.buttonPay);
        click(R.id.btn_open_alipay);
        // Only the intent's action and its URI scheme are checked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("alipays", intent.getData().getScheme());
    }

    @Test
    public void roleDataSubmitSendsTheFields() {
        click(R.id.buttonSubmitExtendData);
        // Clicked first so that the form holds the role values the loop below expects in the sent
        // params.
        click(R.id.reset2);
        ShadowLog.clear();
        click(R.id.submit);
        String sent = ShadowLog.getLogsForTag("LoadedSdk").get(0).msg;
        assertTrue(sent, sent.startsWith("execute submit_extend_data{"));
        for (String field : new String[]{"zoneId=zoneId1", "zoneName=服务器1", "roleId=111", "roleName=傲红尘", "roleLevel=20", "scene=CREATE_ROLE"}) {
            assertTrue(sent, sent.contains(field));
        }
    }

    @Test
    public void testModuleButtonReachesFrameworkFacade() {
        click(R.id.buttonTestModule);
        ShadowLog.clear();
        click(R.id.button);
        // The facade is reached with id test_show_test_case and a null Bundle.
        assertEquals("sendMessageSync test_show_test_case null", ShadowLog.getLogsForTag("FrameworkFacade").get(0).msg);
    }

    @Test
    public void signHashesSortedPairsWithoutSignAndAmpersands() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("b", "2&");
        params.put("a", "1");
        params.put("sign", "x");
        params.put("signType", "MD5");
        // The value "2&" and the sign and signType entries make this fixed digest depend on how
        // sign filters, orders and joins the pairs, so a change to any of these breaks it.
        assertEquals("57a26dc481b2a4d5d884f735527a518e", PayFragment.sign(params, "K"));
    }
}
