/*
 * Describes one monitored method by its declaring class, name and optional parameter types. It
 * also keeps a call counter that ComplianceMonitor increments in its before hook and reads when it
 * reports. getSignature turns the stored types into the readable label used in logs and callback
 * arguments.
 */
package cn.brivovia.gamemanager.tools.compliancemonitor;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description: 监听的方法信息
 */
public class MethodMonitorInfo {
    private final Class<?> targetClass;
    private final String methodName;
    /**
     * Stays null when the two-argument constructor is used; both getSignature and
     * ComplianceMonitor treat null the same as an empty array.
     */
    private Object[] parameterTypes;

    /**
     * AtomicInteger so that increments from hooked calls on different threads are not lost.
     */
    private final AtomicInteger callCount = new AtomicInteger();

    public MethodMonitorInfo(Class<?> clazz, String methodName) {
        this.targetClass = clazz;
        this.methodName = methodName;
    }

    public MethodMonitorInfo(Class<?> clazz, String methodName, Object[] parameterTypes) {
        this.targetClass = clazz;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public String getClassName() {
        return this.targetClass.getSimpleName();
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * Appends each simple type name followed by a comma: getDeviceId with {int.class} gives
     * getDeviceId(int,), and an entry with no types gives getImei().
     */
    public String getSignature() {
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("(");
        if (this.parameterTypes != null && this.parameterTypes.length > 0) {
            for (Object parameterType : this.parameterTypes) {
                // parameter types are usually Class objects; name the type itself, not java.lang.Class
                String typeName = parameterType instanceof Class
                        ? ((Class<?>) parameterType).getSimpleName()
                        : parameterType.getClass().getSimpleName();
                paramsBuilder.append(typeName).append(",");
            }
        }
        paramsBuilder.append(")");
        return methodName + paramsBuilder.toString();
    }

    public Object[] getParameterTypes() {
        return parameterTypes;
    }

    public int getCallCount() {
        return callCount.get();
    }

    public int incrementCallCount() {
        return callCount.incrementAndGet();
    }
}
