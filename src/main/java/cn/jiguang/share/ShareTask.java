/*
 * Settles the uuid this app shares with other apps and reports it. It loads or creates the stored
 * uuid, keeps peer records on the same data center that have a positive uid and a different
 * package, and adopts the earliest-created peer uuid. It then sends a share request with that uuid
 * and the peer uids. Every exit clears the running flag and calls finishTask, including an empty
 * list or a thrown error.
 */
package cn.jiguang.share;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.SdkType;
import cn.jiguang.core.config.JCoreUtils;
import cn.jiguang.core.config.PrefsHelper;
import cn.jiguang.core.net.MessageSender;
import cn.jiguang.core.protocol.packet.request.PacketBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class ShareTask implements Runnable {
    public final ShareManager manager;

    public ShareTask(ShareManager shareManager, Context context) {       
        this.manager = shareManager;       
        this.context = context;
    }

    private Context context;
    @Override
    public final void run() {
        try {
            List<ShareBean> prcocessList = new ArrayList<ShareBean>();
            ShareManager.setUuid(this.manager, PrefsHelper.getShareUuid(this.context));

            boolean shouldChange = false;
            long createTime = PrefsHelper.getShareUuidCreateTime(this.context);
            // A missing uuid or a negative creation time means nothing usable is stored. A random
            // uuid is then saved with the current time, and shouldChange lets a peer's uuid
            // replace it outright below.
            if (TextUtils.isEmpty(ShareManager.getUuid(this.manager)) || (createTime < 0)) {
                ShareManager.setUuid(this.manager, UUID.randomUUID().toString());
                PrefsHelper.setShareUuidCreateTime(this.context, createTime = System.currentTimeMillis());
                PrefsHelper.setShareUuid(this.context, ShareManager.getUuid(this.manager));
                shouldChange = true;
            }

            prcocessList = ShareManager.getShareBeans(this.manager, this.context);
            if (prcocessList.isEmpty()) {
                ShareManager.setRunning(this.manager, false);
                ShareManager.finishTask(this.manager, this.context);
                return;
            }

            // Keeps peers on the current data center with uid above 0 and another package; with
            // ids 2, 2 and 3 against current 2, only the first two can pass.
            int currentIdc = JCoreUtils.getIdc();
            List<ShareBean> tempList = new ArrayList<ShareBean>();
            for (int i = 0; i < prcocessList.size(); i++) {
                ShareBean bean = prcocessList.get(i);
                if (currentIdc == ShareBean.getIdc(bean) && ShareBean.getUid(bean) > 0) {
                    if (!this.context.getPackageName().equals(ShareBean.getPkgname(bean))) {
                         tempList.add(bean);
                    }
                }
            }

            if (tempList.size() == 0) {
                ShareManager.setRunning(this.manager, false);
                ShareManager.finishTask(this.manager, this.context);
                return;
            }

            ShareManager.setUids(this.manager, new long[tempList.size()]);
            // -1 marks that no candidate has been seen yet, and beans with an empty uuid or a
            // creation time of 0 or less are skipped. For times 500 then 300, 500 is taken first
            // and 300 then replaces it.
            long earliestTime = -1;
            String earliestUUID = "";
            String uids = "";
            // pick the uuid with the earliest creation time among the other apps
            for(int i = 0; i < tempList.size(); i++) {
                ShareManager.getUids(this.manager)[i] = ShareBean.getUid(tempList.get(i));
                uids = uids + ShareBean.getUid(tempList.get(i)) + ",";

                if (!TextUtils.isEmpty(ShareBean.getUuid(tempList.get(i)))
                        && ShareBean.getUuidCreateTime(tempList.get(i)) > 0) {
                    if ((ShareBean.getUuidCreateTime(tempList.get(i)) < earliestTime)
                            || (earliestTime == -1)) {
                        earliestUUID = ShareBean.getUuid(tempList.get(i));
                        earliestTime = ShareBean.getUuidCreateTime(tempList.get(i));
                    }
                }
            }

            // If no peer has a usable uuid, the local uuid is kept unchanged.
            if (!TextUtils.isEmpty(earliestUUID)) {
                // A uuid generated in this run is replaced, both in memory and in prefs, by the
                // peer's uuid and time.
                if (shouldChange) {
                    ShareManager.setUuid(this.manager, earliestUUID);
                    PrefsHelper.setShareUuid(this.context, ShareManager.getUuid(this.manager));
                    PrefsHelper.setShareUuidCreateTime(this.context, earliestTime);
                } else {
                    // The peer's uuid and time are saved whenever its time differs from the stored
                    // one, even when the stored time is the earlier of the two.
                    if (createTime != earliestTime) {
                        PrefsHelper.setShareUuid(this.context, earliestUUID);
                        PrefsHelper.setShareUuidCreateTime(this.context, earliestTime);
                    } else if (!ShareManager.getUuid(this.manager).equals(earliestUUID)) {
                        PrefsHelper.setShareUuidCreateTime(this.context, createTime = System.currentTimeMillis());
                    }
                    ShareManager.setUuid(this.manager, earliestUUID);
                }
            }

            // The request carries the next request id, the session id, this app's uid from prefs,
            // the chosen uuid and the peer uids.
            byte shareEncrData[] = PacketBuilder.buildShareRequest(JCoreInterface.getNextRid(), JCoreInterface.getSid(), PrefsHelper.getUid(this.context), ShareManager.getUuid(this.manager), ShareManager.getUids(this.manager));

            MessageSender.getInstance();
            MessageSender.sendRequest(shareEncrData, SdkType.JCORE.name(), 0);
        } catch (Throwable thr) {
            ShareManager.setRunning(this.manager, false);
            ShareManager.finishTask(this.manager, this.context);
            return;
        }
        ShareManager.setRunning(this.manager, false);
        ShareManager.finishTask(this.manager, this.context);
    }
}
