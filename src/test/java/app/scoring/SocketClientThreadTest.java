package app.scoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)

public class SocketClientThreadTest {

    private static void waitFor(List<?> list, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The judge's client reads host:port (URL-encoded, as the login gives it) from prefs
     * user_info "socketIp", writes what it is given as it is (the callers end lines with \r\n),
     * reports each send as what 1, and hands every received line, without its \r\n, to the result
     * handler.
     */
    @Test
    public void sendsLinesAndDeliversEachReceivedLine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (ServerSocket server = new ServerSocket(0)) {
            context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                    .putString("socketIp", "127.0.0.1%3A" + server.getLocalPort()).commit();
            final List<String> received = new ArrayList<>();
            final List<Message> sent = new ArrayList<>();
            Handler resultHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    received.add((String) msg.obj);
                }
            };
            Handler sendHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    sent.add(Message.obtain(msg));
                }
            };
            SocketClientThread client = new SocketClientThread(resultHandler, sendHandler, context);
            client.start();
            // Sent before the connection is open: it waits for it.
            client.send("Identity {\"ExamId\":\"e1\",\"ExamStationId\":\"s1\",\"ClientType\":\"1\"}\r\n");
            client.send("StudentBegin {\"Student_ID\":\"u1\"}\r\n");

            server.setSoTimeout(5000);
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8"));
                assertEquals("Identity {\"ExamId\":\"e1\",\"ExamStationId\":\"s1\",\"ClientType\":\"1\"}", reader.readLine());
                assertEquals("StudentBegin {\"Student_ID\":\"u1\"}", reader.readLine());

                OutputStream out = peer.getOutputStream();
                out.write(("{\"CommandType\":\"Received\",\"CommandName\":\"StudentBegin\",\"CommandBody\":\"考生\"}\r\n"
                        + "{\"CommandType\":\"Refresh\",\"CommandName\":\"StudentBegin\",\"CommandBody\":\"{}\"}\r\n").getBytes("UTF-8"));
                out.flush();
                waitFor(received, 2);
                waitFor(sent, 2);
                assertEquals(2, received.size());
                assertEquals("{\"CommandType\":\"Received\",\"CommandName\":\"StudentBegin\",\"CommandBody\":\"考生\"}", received.get(0));
                assertEquals("{\"CommandType\":\"Refresh\",\"CommandName\":\"StudentBegin\",\"CommandBody\":\"{}\"}", received.get(1));
                assertEquals(2, sent.size());
                assertEquals(1, sent.get(0).what);
                assertEquals("StudentBegin {\"Student_ID\":\"u1\"}\r\n", sent.get(1).obj);

                client.running = false;
                client.close();
                client.join(5000);
                assertTrue(!client.isAlive());
                // After close a send fails and is reported as what 0.
                client.send("StudentFinish {}\r\n");
                waitFor(sent, 3);
                assertEquals(0, sent.get(2).what);
            }
        }
    }
}
