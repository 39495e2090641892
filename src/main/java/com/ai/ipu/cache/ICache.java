/*
 * Key-value contract that the cache classes implement; each operation may throw checked
 * exceptions.
 */
package com.ai.ipu.cache;

public interface ICache {

    void put(String key, Object value) throws Exception;

    Object get(String key) throws Exception;

    void remove(String key) throws Exception;

}
