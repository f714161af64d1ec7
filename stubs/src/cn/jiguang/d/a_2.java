package cn.jiguang.d;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an obfuscated part of the push SDK (the SDK is not available): whether the SDK's
 * remote service, named d, is bound.
 */
public class a_2 {
    public static String d = "cn.jiguang.core.service";
    private static final ConcurrentHashMap<String, Boolean> bound = new ConcurrentHashMap<>();

    public static void a(String service, boolean isBound) {
        bound.put(service, isBound);
    }
}
