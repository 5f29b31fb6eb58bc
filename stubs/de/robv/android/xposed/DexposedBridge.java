package de.robv.android.xposed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the method-hooking runtime, which patches the device's runtime so that every call
 * of a hooked method runs through its hooks. Here it resolves and keeps the hooks, and
 * callHookedMethod plays the runtime's part for one call.
 */
public final class DexposedBridge {

    private static final Map<Method, List<XC_MethodHook>> HOOKS = new ConcurrentHashMap<>();

    private DexposedBridge() {
    }

    /**
     * @param parameterTypesAndHook the method's parameter types, then the hook
     * @throws NoSuchMethodError when clazz declares no such method
     */
    public static void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndHook) {
        int count = parameterTypesAndHook.length - 1;
        Class<?>[] types = new Class<?>[count];
        for (int i = 0; i < count; i++) {
            types[i] = (Class<?>) parameterTypesAndHook[i];
        }
        Method method;
        try {
            method = clazz.getDeclaredMethod(methodName, types);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
        }
        HOOKS.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>())
                .add((XC_MethodHook) parameterTypesAndHook[count]);
    }

    /**
     * Runs one call of method as the runtime does: the hooks' beforeHookedMethod, the method
     * itself, then the hooks' afterHookedMethod.
     */
    public static Object callHookedMethod(Method method, Object thisObject, Object... args) throws Throwable {
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = method;
        param.thisObject = thisObject;
        param.args = args;
        List<XC_MethodHook> hooks = HOOKS.getOrDefault(method, List.of());
        for (XC_MethodHook hook : hooks) {
            hook.beforeHookedMethod(param);
        }
        try {
            method.setAccessible(true);
            param.result = method.invoke(thisObject, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        for (XC_MethodHook hook : hooks) {
            hook.afterHookedMethod(param);
        }
        return param.result;
    }
}
