package cn.gundam.sdk.shell.param;

import java.util.HashMap;
import java.util.Map;

/**
 * Named parameters of one SDK call, and the function of the loaded SDK that the call runs.
 */
public class SDKParams {

    private final Map<String, Object> params = new HashMap<String, Object>();

    private String function;

    public SDKParams() {
    }

    /**
     * Copies the parameters of other, which may be null.
     */
    public SDKParams(SDKParams other) {
        if (other != null) {
            params.putAll(other.params);
        }
    }

    public SDKParams put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void putAll(Map<String, Object> map) {
        params.putAll(map);
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    /**
     * The value under key, or defaultValue when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = params.get(key);
        return value == null ? defaultValue : (T) value;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    @Override
    public String toString() {
        return function + params;
    }
}
