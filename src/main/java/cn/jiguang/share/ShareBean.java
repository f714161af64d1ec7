/*
 * Holds one app's sharing record: data center id, uuid with its creation time, uid, package name,
 * appkey and SDK version. Its fields are reached through static accessors that take the bean.
 * ShareTask reads the id, uid, package name, uuid and creation time to choose which peers to
 * report and which uuid to adopt.
 */
package cn.jiguang.share;

final class ShareBean {
    /**
     * Set to -1 by the constructor until setIdc is called. ShareTask keeps a bean only when this
     * value equals JCoreUtils.getIdc().
     */
    private int idc;
    private String uuid;
    private long uid;
    private String pkgname;
    private String appkey;
    private int sdkVersion;
    private long uuidCreateTime;

    public final ShareManager manager;

    public ShareBean(ShareManager shareManager) {
        this.manager = shareManager;
        this.idc = -1;
    }

    @Override
    public final String toString() {
        return "SharePrcocessBean{idc=" + this.idc + ", uuid='" + this.uuid + '\'' + ", uid=" + this.uid + ", pkgname='" + this.pkgname + '\'' + ", appkey='" + this.appkey + '\'' + ", sdkVersion=" + this.sdkVersion + ", uuidCreateTime=" + this.uuidCreateTime + '}';
    }

    public static int getIdc(ShareBean bean) {
        return bean.idc;
    }

    /**
     * Each setter returns the value it stored, so a caller can assign the field and use the value
     * in one expression.
     */
    public static String setUuid(ShareBean bean, String value) {
        bean.uuid = value;
        return value;
    }

    public static int setIdc(ShareBean bean, int value) {
        bean.idc = value;
        return value;
    }

    public static long setUid(ShareBean bean, long value) {
        bean.uid = value;
        return value;
    }

    public static int setSdkVersion(ShareBean bean, int value) {
        bean.sdkVersion = value;
        return value;
    }

    public static long getUid(ShareBean bean) {
        return bean.uid;
    }

    public static long setUuidCreateTime(ShareBean bean, long value) {
        bean.uuidCreateTime = value;
        return value;
    }

    public static String setAppkey(ShareBean bean, String value) {
        bean.appkey = value;
        return value;
    }

    public static String getPkgname(ShareBean bean) {
        return bean.pkgname;
    }

    public static String setPkgname(ShareBean bean, String value) {
        bean.pkgname = value;
        return value;
    }

    public static String getUuid(ShareBean bean) {
        return bean.uuid;
    }

    public static long getUuidCreateTime(ShareBean bean) {
        return bean.uuidCreateTime;
    }
}
