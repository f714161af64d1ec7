package cn.jiguang.core.config;

/**
 * Stand-in for the push SDK's config helper (the SDK is not available). The idc is the data
 * centre the push connection was given; with no push server there is none, so it is -1, the
 * value a share record starts with.
 */
public class JCoreUtils {
    public static int getIdc() {
        return -1;
    }
}
