/*
 * Counts and reports calls to device-identifier, Wi-Fi, network hardware address, location and
 * sensor APIs by hooking them through DexposedBridge. A lazily created singleton registers the
 * default targets when it is built; callers may add targets and set the debug flag and callback,
 * then call startMonitoring. Each hook increments its target's count before the original method
 * runs and logs it when debug is on. After the method returns, the hook passes the class,
 * signature, count and current stack to the callback.
 */
package cn.brivovia.gamemanager.tools.compliancemonitor;

import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.robv.android.xposed.DexposedBridge;
import de.robv.android.xposed.XC_MethodHook;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

public class ComplianceMonitor {
    private final static String TAG = "ComplianceMonitor";

    /**
     * The JVM runs this holder's initialization once, on the first getInstance call, so exactly
     * one instance is built, even across threads.
     */
    private static class Loader {
        private final static ComplianceMonitor INSTANCE = new ComplianceMonitor();
    }

    /**
     * Order matters: the first hookedCount entries are already hooked and startMonitoring hooks
     * only the rest.
     */
    private final List<MethodMonitorInfo> monitors = new ArrayList<>();

    private boolean debug = false;

    private MethodMonitorCallback callback;

    private int hookedCount = 0;

    private ComplianceMonitor() {
        init();
    }

    public static ComplianceMonitor getInstance() {
        return Loader.INSTANCE;
    }

    private void init() {
        registerDefaultMonitors();
    }

    /**
     * @param debug enable debug log
     * @return Returns the singleton
     */
    public ComplianceMonitor setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Entries added after startMonitoring stay unhooked until it is called again; there is no
     * duplicate check, so adding a target twice hooks it twice.
     */
    public ComplianceMonitor addMonitor(MethodMonitorInfo monitorInfo) {
        this.monitors.add(monitorInfo);
        return this;
    }

    public ComplianceMonitor setCallback(MethodMonitorCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Hooks the entries not hooked yet, so a second call hooks only the monitors added since the
     * first.
     */
    public void startMonitoring() {
        // The subList covers only the unhooked tail; for example, the first call hooks the 11
        // defaults (indexes 0 to 10), and after two more adds the next call hooks indexes 11 and
        // 12.
        for (MethodMonitorInfo methodInfo : this.monitors.subList(this.hookedCount, this.monitors.size())) {
            Object[] parameterTypes = methodInfo.getParameterTypes();
            if (parameterTypes != null && parameterTypes.length > 0) {
                // findAndHookMethod takes the parameter types followed by the callback as the last
                // vararg, so {int.class} becomes {int.class, hook}.
                Object[] params = new Object[parameterTypes.length + 1];
                for (int i = 0; i < parameterTypes.length; i++) {
                    params[i] = parameterTypes[i];
                }
                params[parameterTypes.length] = new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                        super.beforeHookedMethod(param);
                        int callCount = methodInfo.incrementCallCount();
                        logDebug("class: " + methodInfo.getClassName() + " method: " + methodInfo.getSignature() + " call [" + callCount + "] times!");
                    }

                    @Override
                    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                        super.afterHookedMethod(param);
                        // The stack is taken on the calling thread, so it shows the frames that
                        // led to the API call, below the hook and getStackTrace frames.
                        notifyCallback(methodInfo, getStackTraceString());
                    }
                };
                DexposedBridge.findAndHookMethod(methodInfo.getTargetClass(), methodInfo.getMethodName(), params);
            } else {
                // With no parameter types this matches the zero-argument overload only, which is
                // why getDeviceId and getDeviceId(int) are separate entries.
                DexposedBridge.findAndHookMethod(methodInfo.getTargetClass(), methodInfo.getMethodName(), new XC_MethodHook() {
                    @Override
                    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                        super.beforeHookedMethod(param);
                        int callCount = methodInfo.incrementCallCount();
                        logDebug("class: " + methodInfo.getClassName() + " method: " + methodInfo.getSignature() + " call [" + callCount + "] times!");
                    }

                    @Override
                    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                        super.afterHookedMethod(param);
                        notifyCallback(methodInfo, getStackTraceString());
                    }
                });
            }
        }
        // Set only after the loop; if a hook call throws, hookedCount keeps its old value and the
        // next call starts again from the same index.
        this.hookedCount = this.monitors.size();
    }

    private void registerDefaultMonitors() {
        this.monitors.add(new MethodMonitorInfo(TelephonyManager.class, "getImei"));
        this.monitors.add(new MethodMonitorInfo(TelephonyManager.class, "getDeviceId"));
        this.monitors.add(new MethodMonitorInfo(TelephonyManager.class, "getDeviceId", new Object[]{int.class}));

        this.monitors.add(new MethodMonitorInfo(TelephonyManager.class, "getSubscriberId"));
        this.monitors.add(new MethodMonitorInfo(TelephonyManager.class, "getSubscriberId", new Object[]{int.class}));

        this.monitors.add(new MethodMonitorInfo(WifiInfo.class, "getMacAddress"));
        this.monitors.add(new MethodMonitorInfo(WifiInfo.class, "getSSID"));
        this.monitors.add(new MethodMonitorInfo(WifiInfo.class, "getIpAddress"));

        this.monitors.add(new MethodMonitorInfo(NetworkInterface.class, "getHardwareAddress"));

        this.monitors.add(new MethodMonitorInfo(LocationManager.class, "getLastKnownLocation", new Object[]{String.class}));

        this.monitors.add(new MethodMonitorInfo(SensorManager.class, "getDefaultSensor", new Object[]{int.class}));
    }

    /**
     * With no callback set, events are dropped but counts still grow; the count is read again here
     * rather than taken from the before hook.
     */
    private void notifyCallback(MethodMonitorInfo methodInfo, String methodStack) {
        if (this.callback != null) {
            this.callback.onMethodCalled(methodInfo.getClassName(), methodInfo.getSignature(), methodInfo.getCallCount(), methodStack);
        }
    }

    private void logDebug(String msg) {
        if (this.debug) {
            Log.d(TAG, msg);
        }
    }

    private void logError(String msg) {
        if (this.debug) {
            Log.e(TAG, msg);
        }
    }

    /**
     * One frame per line, starting with the frames of getStackTrace and this method.
     */
    private String getStackTraceString() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement element : stackTraceElements) {
            stringBuilder.append(element.toString()).append("\n");
        }
        return stringBuilder.toString();
    }
}
