package app.scoring;

import android.content.Context;

/**
 * Second name of AppUtils.isLargeScreen, still used by a ScoreActivity piece; the caller is to be
 * pointed at AppUtils and this class dropped.
 */
public class DeviceUtil {
    public static boolean isLargeScreen(Context context) {
        return AppUtils.isLargeScreen(context);
    }
}
