package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in for the exam server (see ExamServer): its socket, text lines ending in
 * "\r\n". A client names itself with
 * "Identity {ExamId, ExamStationId, ClientType}"; every line is acknowledged with a "Received"
 * SocketResult, and each command line ("StudentBegin {...}", "Examination", ...) goes as a
 * "Refresh" SocketResult to the other clients of the same exam and station.
 */
final class Relay {
    static final List<String> COMMANDS = List.of("StudentBegin", "StudentBeginReplace", "StudentFinish",
            "StudentMiss", "StudentJump", "Examination");

    final ServerSocket server;
    final List<Client> clients = new CopyOnWriteArrayList<>();

    Relay(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "relay-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void accept() {
        while (!server.isClosed()) {
            try {
                Client c = new Client(server.accept());
                clients.add(c);
                Thread t = new Thread(c::read, "relay-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) c.close();
    }

    static String result(String type, String name, String body) {
        JsonObject o = new JsonObject();
        o.addProperty("CommandType", type);
        o.addProperty("CommandName", name);
        o.addProperty("CommandBody", body);
        return o.toString();
    }

    final class Client {
        final Socket socket;
        volatile String station = "";

        Client(Socket socket) {
            this.socket = socket;
        }

        void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) handle(line.trim());
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        void handle(String line) {
            int space = line.indexOf(' ');
            String command = space < 0 ? line : line.substring(0, space);
            String body = space < 0 ? "" : line.substring(space + 1).trim();
            if (command.equals("Identity")) {
                try {
                    JsonObject id = JsonParser.parseString(body).getAsJsonObject();
                    station = Store.s(id, "ExamId") + "|" + Store.s(id, "ExamStationId");
                } catch (RuntimeException e) {
                    station = "";
                }
            }
            send(result("Received", command, body));
            if (COMMANDS.contains(command) && !station.isEmpty()) {
                for (Client peer : clients) {
                    if (peer != this && peer.station.equals(station)) peer.send(result("Refresh", command, body));
                }
            }
        }

        synchronized void send(String line) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
