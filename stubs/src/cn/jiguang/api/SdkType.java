package cn.jiguang.api;

/** Stand-in for the push SDK's module names (the SDK is not available). */
public enum SdkType {
    JCORE
}
