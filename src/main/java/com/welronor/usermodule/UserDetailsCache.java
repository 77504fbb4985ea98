/*
 * Holds user details in a static string map. The map is created on the first putDetail and dropped
 * by clearDetails, so getDetails returns null before any put and after a clear.
 */
package com.welronor.usermodule;

import java.util.HashMap;

public class UserDetailsCache {

    private static HashMap<String, String> hashMap;

    public static void putDetail(String key, String data) {
        if (hashMap == null)
            hashMap = new HashMap<String, String>();

        hashMap.put(key, data);
    }

    public static HashMap<String, String> getDetails() {
        return hashMap;

    }

    public static void clearDetails() {
        if (hashMap != null)
            hashMap.clear();
        hashMap = null;
    }
}
