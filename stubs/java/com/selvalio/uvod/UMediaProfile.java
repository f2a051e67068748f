/*
 * Stand-in for the video engine's options (the engine is not part of this project): named
 * integer settings such as "live-streaming" or "start-on-prepared".
 */
package com.selvalio.uvod;

import java.util.HashMap;
import java.util.Map;

public class UMediaProfile {
    private final Map<String, Object> map = new HashMap<String, Object>();

    public Map<String, Object> getMap() {
        return map;
    }

    public void setInteger(String key, int value) {
        map.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
