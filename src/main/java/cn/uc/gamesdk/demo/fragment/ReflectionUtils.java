package cn.uc.gamesdk.demo.fragment;

import java.lang.reflect.InvocationTargetException;

public class ReflectionUtils {

    /**
     * Calls cls's public method name on target. Does nothing and returns null when cls has no
     * such method.
     */
    public static Object invoke(Object target, Class<?> cls, String name, Class<?>[] types, Object... args) {
        try {
            return cls.getMethod(name, types).invoke(target, args);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
