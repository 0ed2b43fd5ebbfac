/*
 * Stand-in for Tencent's MMKV (outside code whose native part runs only on Android, not on this JVM).
 * Only the members the app calls: a key-value store per ID, kept for the life of the process.
 */
package com.tencent.mmkv;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MMKV {

    private static final Map<String, MMKV> STORES = new ConcurrentHashMap<>();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    private MMKV() {
    }

    /** The store of the ID, made on first use (the mode, single or multi process, makes no difference here). */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        return STORES.computeIfAbsent(mmapID, id -> new MMKV());
    }

    /** The text kept under the key, or null. */
    public String decodeString(String key) {
        return values.get(key);
    }
}
