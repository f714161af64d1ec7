package cn.jiguang.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's share manager (the SDK is not available). Peers are the installed
 * apps that declare a push app key; their uid, idc and uuid would come from the push server, so
 * they stay unset here.
 */
public class ShareManager {
    private String uuid;
    private long[] uids;
    private boolean running;

    public static String getUuid(ShareManager manager) {
        return manager.uuid;
    }

    public static void setUuid(ShareManager manager, String uuid) {
        manager.uuid = uuid;
    }

    public static long[] getUids(ShareManager manager) {
        return manager.uids;
    }

    public static void setUids(ShareManager manager, long[] uids) {
        manager.uids = uids;
    }

    public static void setRunning(ShareManager manager, boolean running) {
        manager.running = running;
    }

    public static void finishTask(ShareManager manager, Context context) {
        manager.running = false;
    }

    public static List<ShareBean> getShareBeans(ShareManager manager, Context context) {
        List<ShareBean> beans = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (info.metaData != null && info.metaData.getString("JPUSH_APPKEY") != null) {
                ShareBean bean = new ShareBean(manager);
                ShareBean.setPkgname(bean, info.packageName);
                ShareBean.setAppkey(bean, info.metaData.getString("JPUSH_APPKEY"));
                beans.add(bean);
            }
        }
        return beans;
    }
}
