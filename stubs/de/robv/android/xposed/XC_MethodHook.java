package de.robv.android.xposed;

import java.lang.reflect.Member;

/**
 * Stand-in for the method-hooking runtime's hook: code run before and after a hooked method.
 */
public abstract class XC_MethodHook {

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /**
     * One call of a hooked method.
     */
    public static class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        public Object result;
    }
}
