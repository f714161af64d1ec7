package app.common;

/**
 * Log tags shared by the scoring screens.
 */
public class LogTags {
    public static final String TAG = "TAG";
    public static final String tag = "tag";
}
