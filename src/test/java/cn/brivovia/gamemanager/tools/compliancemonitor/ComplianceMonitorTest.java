/*
 * Robolectric test of ComplianceMonitor, which hooks methods and reports each call to a callback
 * with its class, signature, running count and stack. One test turns on debug logging, sets a
 * callback that records every report, and adds a monitor for Tracked.ping. It then drives hooked
 * calls through DexposedBridge and checks the reports, the per-signature counts and the logging.
 * It also checks that a null callback stops reports while counting goes on.
 */
package cn.brivovia.gamemanager.tools.compliancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.telephony.TelephonyManager;

import de.robv.android.xposed.DexposedBridge;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ComplianceMonitorTest {

    /**
     * A plain class monitored besides the defaults; ping's 7 shows that a hooked call still
     * returns the real result.
     */
    public static class Tracked {
        public int ping() {
            return 7;
        }
    }

    /**
     * The monitor is a singleton that hooks once: one test runs its whole course.
     */
    @Test
    public void monitoredCallsAreCountedAndReportedWithTheirCaller() throws Throwable {
        List<String> calls = new ArrayList<String>();
        MethodMonitorInfo own = new MethodMonitorInfo(Tracked.class, "ping");
        // startMonitoring throws NoSuchMethodError when a default monitor is missing at this SDK
        ComplianceMonitor.getInstance().setDebug(true)
                .setCallback((cls, sig, count, stack) -> calls.add(cls + " " + sig + " " + count + " "
                        + stack.contains(ComplianceMonitorTest.class.getName() + ".monitoredCalls")))
                .addMonitor(own)
                .startMonitoring();

        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        Method getDeviceId = TelephonyManager.class.getDeclaredMethod("getDeviceId");
        Method ping = Tracked.class.getDeclaredMethod("ping");
        DexposedBridge.callHookedMethod(getDeviceId, tm);
        DexposedBridge.callHookedMethod(getDeviceId, tm);
        // The overload is counted separately, so it reports 1, and its signature reads
        // getDeviceId(int,).
        DexposedBridge.callHookedMethod(TelephonyManager.class.getDeclaredMethod("getDeviceId", int.class), tm, 0);
        assertEquals(7, DexposedBridge.callHookedMethod(ping, new Tracked()));
        assertEquals(Arrays.asList("TelephonyManager getDeviceId() 1 true", "TelephonyManager getDeviceId() 2 true",
                "TelephonyManager getDeviceId(int,) 1 true", "Tracked ping() 1 true"), calls);
        assertFalse(ShadowLog.getLogsForTag("ComplianceMonitor").isEmpty());

        ComplianceMonitor.getInstance().setCallback(null);
        // With no callback the call still counts, bringing own to 2, while calls stays at the four
        // earlier reports.
        DexposedBridge.callHookedMethod(ping, new Tracked());
        assertEquals(2, own.getCallCount());
        assertEquals(4, calls.size());
    }
}
