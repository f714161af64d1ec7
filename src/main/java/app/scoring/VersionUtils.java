/*
 * Reads the app's own version code from the package manager and returns 0 if the package lookup
 * fails.
 */
package app.scoring;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class VersionUtils {
    public static final String TAG = "b";

    public static long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // On Android P and later, getLongVersionCode also carries the major version in its
            // upper 32 bits; older releases have only the int versionCode.
            appVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"[getAppVersionCode]-error："+e.getMessage());
        }
        return appVersionCode;
    }
}
