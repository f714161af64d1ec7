package app.scoring;

import android.app.Activity;
import android.content.Context;

/**
 * Second name of AppUtils, still used by the split activity pieces. Each method is AppUtils'
 * method of the same job; the callers are to be pointed at AppUtils and this class dropped.
 */
public class PathUtils {
    public static String getStorageDirectory(Context context, String path) {
        return AppUtils.getStorageDirectory(context, path);
    }

    public static String getStorageDir(Context context, String path) {
        return AppUtils.getStorageDirectory(context, path);
    }

    public static String getDirPath(Context context, String path) {
        return AppUtils.getStorageDirectory(context, path);
    }

    public static String getTimestamp() {
        return AppUtils.getTimestamp();
    }

    public static String getTimeStamp() {
        return AppUtils.getTimestamp();
    }

    public static String generateUuid() {
        return AppUtils.generateUuid();
    }

    public static String getUuid() {
        return AppUtils.generateUuid();
    }

    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        return AppUtils.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean canUseCamera() {
        return AppUtils.canUseCamera();
    }

    public static boolean isLargeScreen(Context context) {
        return AppUtils.isLargeScreen(context);
    }

    public static byte[] loadBitmapAsPng(String bitmapUrl) {
        return AppUtils.loadBitmapAsPng(bitmapUrl);
    }
}
