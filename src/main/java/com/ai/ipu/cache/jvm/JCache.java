/*
 * Keeps entries in a concurrent map inside this instance, so get returns the very object that was
 * put, and entries last only as long as the instance.
 */
package com.ai.ipu.cache.jvm;

import com.ai.ipu.cache.ICache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JCache implements ICache {

    private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

    @Override
    public void put(String key, Object value) throws Exception {
        // ConcurrentHashMap rejects null keys and null values, so either one makes put throw
        // NullPointerException.
        cache.put(key, value);
    }

    @Override
    public Object get(String key) throws Exception {
        return cache.get(key);
    }

    @Override
    public void remove(String key) throws Exception {
        cache.remove(key);
    }

}
