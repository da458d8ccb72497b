// Stand-in for the app's heartbeat socket server (see WeparkApplication.initNetty), for tests and
// the start command; not the real service. Reads newline-delimited JSON lines (UTF-8) and answers
// each PING with {"code":"200","method":"OK","msg":"SUCCESS"} and a newline.
package standin;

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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SocketServer {
    private static final byte[] PONG = "{\"code\":\"200\",\"method\":\"OK\",\"msg\":\"SUCCESS\"}\n"
            .getBytes(StandardCharsets.UTF_8);

    private final ServerSocket server;
    private final AtomicInteger pings = new AtomicInteger();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;

    private SocketServer(ServerSocket server) {
        this.server = server;
    }

    public static SocketServer start(int port) {
        ServerSocket ss;
        try {
            ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        SocketServer s = new SocketServer(ss);
        daemon(s::acceptLoop, "socket-accept").start();
        return s;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** How many PING lines were answered so far, over all clients. */
    public int pings() {
        return pings.get();
    }

    public void stop() {
        running = false;
        close(server);
        for (Socket c : clients) close(c);
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket c = server.accept();
                clients.add(c);
                daemon(() -> serve(c), "socket-client-" + c.getPort()).start();
            } catch (IOException e) {
                if (running) System.out.println("[socket] accept failed: " + e);
            }
        }
    }

    private void serve(Socket c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = c.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                String method = "";
                try {
                    JsonObject msg = JsonParser.parseString(line).getAsJsonObject();
                    method = msg.has("method") ? msg.get("method").getAsString() : "";
                } catch (RuntimeException e) {
                    System.out.println("[socket] not a JSON object: " + line);
                }
                if ("PING".equals(method)) {
                    pings.incrementAndGet();
                    out.write(PONG);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            clients.remove(c);
            close(c);
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18766;
        SocketServer s = start(port);
        System.out.println("[socket] listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
