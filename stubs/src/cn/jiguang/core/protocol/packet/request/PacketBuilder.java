package cn.jiguang.core.protocol.packet.request;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the push SDK's packet builder (the SDK is not available): the share request's
 * fields as one text line.
 */
public class PacketBuilder {
    public static byte[] buildShareRequest(long rid, int sid, long uid, String uuid, long[] uids) {
        String line = "share rid=" + rid + " sid=" + sid + " uid=" + uid + " uuid=" + uuid + " uids=" + Arrays.toString(uids);
        return line.getBytes(StandardCharsets.UTF_8);
    }
}
