package cn.jiguang.d.a;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an obfuscated part of the push SDK (the SDK is not available): whether the SDK's
 * remote service is connected.
 */
public class d_2 {
    private static final ConcurrentHashMap<String, Boolean> connected = new ConcurrentHashMap<>();

    public static void c(String service, boolean isConnected) {
        connected.put(service, isConnected);
    }
}
