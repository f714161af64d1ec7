package app.scoring;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.velmelix.ExamStation.NewMainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Socket连接: a TCP client of the exam server's socket. The lines are UTF-8 text ending in
 * "\r\n"; the callers add the "\r\n" to what they send.
 * <ul>
 * <li>Each line received goes to resultHandler as msg.obj (String).</li>
 * <li>Each send is reported to sendHandler: what 1 when it was written, 0 when it failed; obj is
 * the content.</li>
 * </ul>
 * The server is "host:port" (may be URL-encoded): the room display (NewMainActivity) gives it in
 * socketHost / socketPort, the judge app has the login's SocketIP in prefs user_info "socketIp".
 * The connection is made when the thread starts; sends made before it is open wait for it.
 */
public class SocketClientThread extends Thread {
    public static final int CONNECT_TIMEOUT = 5000;

    public boolean running = true;
    public Handler resultHandler;
    public Handler sendHandler;
    public String address;
    public Socket socket;
    public volatile OutputStream writer;
    public CountDownLatch connected = new CountDownLatch(1);
    /** One sender at a time, in the order of the send calls; its thread ends when idle. */
    public ThreadPoolExecutor sender = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public SocketClientThread(Handler resultHandler, Handler sendHandler, Context context) {
        this.resultHandler = resultHandler;
        this.sendHandler = sendHandler;
        if (context instanceof NewMainActivity) {
            address = NewMainActivity.socketHost + ":" + NewMainActivity.socketPort;
        } else {
            address = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("socketIp", "");
        }
    }

    @Override
    public void run() {
        try {
            String[] hostPort = URLDecoder.decode(address, "UTF-8").split(":");
            Socket client = new Socket();
            socket = client;
            client.connect(new InetSocketAddress(hostPort[0].trim(), Integer.parseInt(hostPort[1].trim())), CONNECT_TIMEOUT);
            writer = client.getOutputStream();
            connected.countDown();
            Log.i("SocketClientThread", "连接成功 " + address);
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            String line;
            while (running && (line = reader.readLine()) != null) {
                resultHandler.obtainMessage(1, line).sendToTarget();
            }
        } catch (Exception e) {
            if (running) {
                Log.i("SocketClientThread", "连接失败或断开 " + address + ": " + e);
            }
        } finally {
            connected.countDown();
            close();
        }
    }

    public void send(final String content) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    connected.await();
                    OutputStream out = writer;
                    if (out != null && running) {
                        out.write(content.getBytes("UTF-8"));
                        out.flush();
                        sent = true;
                    }
                } catch (Exception e) {
                    Log.i("SocketClientThread", "发送失败: " + e);
                }
                sendHandler.obtainMessage(sent ? 1 : 0, content).sendToTarget();
            }
        });
    }

    public void close() {
        running = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
