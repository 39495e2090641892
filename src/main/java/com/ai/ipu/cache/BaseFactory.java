/*
 * Keeps one shared, synchronized map from each cache name to its versioned key, which is the name
 * with its version text appended; subclasses read it to key their connection registries.
 */
package com.ai.ipu.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BaseFactory {
    private static final Map<String, String> fixedCacheNames = Collections
            .synchronizedMap(new HashMap<String, String>());

    /**
     * Returns null for a name that setFixedName never registered.
     */
    protected static String getFixedName(String cacheName) throws Exception {
        return fixedCacheNames.get(cacheName);
    }

    public static void setFixedName(String cacheName, String version) throws Exception {
        fixedCacheNames.put(cacheName, cacheName + version);
    }

}
