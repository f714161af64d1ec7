package cn.jiguang.core.net;

import android.util.Log;

/**
 * Stand-in for the push SDK's sender (the SDK and its push server are not available): a request
 * is logged, not sent.
 */
public class MessageSender {
    private static final MessageSender instance = new MessageSender();

    public static MessageSender getInstance() {
        return instance;
    }

    public static void sendRequest(byte[] data, String sdkType, int timeout) {
        Log.i("MessageSender", sdkType + " request of " + data.length + " bytes not sent: no push server");
    }
}
