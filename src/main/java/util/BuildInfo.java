package util;

/**
 * Text put before the version name where the app shows its version, e.g. "V2.3.1".
 */
public class BuildInfo {
    public static final String VERSION_PREFIX = "V";

    public static String getPrefix() {
        return VERSION_PREFIX;
    }
}
