package cn.jiguang.core.config;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the push SDK's preferences (the SDK is not available); kept for real in prefs. */
public class PrefsHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cn.jiguang.prefs", Context.MODE_PRIVATE);
    }

    public static String getShareUuid(Context context) {
        return prefs(context).getString("share_uuid", "");
    }

    public static void setShareUuid(Context context, String uuid) {
        prefs(context).edit().putString("share_uuid", uuid).apply();
    }

    public static long getShareUuidCreateTime(Context context) {
        return prefs(context).getLong("share_uuid_create_time", -1);
    }

    public static void setShareUuidCreateTime(Context context, long time) {
        prefs(context).edit().putLong("share_uuid_create_time", time).apply();
    }

    public static long getUid(Context context) {
        return prefs(context).getLong("uid", 0);
    }
}
