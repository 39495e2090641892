package com.ai.ipu.cache;

import java.util.HashMap;
import java.util.Map;

public class BaseFactory {
    private static final ThreadLocal<Map<String, String>> fixedCacheNames = new ThreadLocal<Map<String, String>>() {
        @Override
        protected Map<String, String> initialValue() {
            return new HashMap<String, String>();
        }
    };

    protected static String getFixedName(String cacheName) throws Exception {
        return fixedCacheNames.get().get(cacheName);
    }

    public static void setFixedName(String cacheName, String version) throws Exception {
        fixedCacheNames.get().put(cacheName, cacheName + version);
    }

}
