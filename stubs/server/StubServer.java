// Stand-in for the app's two servers: its backend (yw_api/...) and the Hyphenate IM service (im/...),
// in one local process that keeps its state in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds 127.0.0.1 only. Routes are "METHOD path" keys; a prefix route also takes one more path
 * segment, which the handler reads as {@link Req#rest}. Every handler runs while holding the
 * store's lock, so handlers need no locking of their own.
 */
public final class StubServer {
    /** Answers one request. */
    interface Handler {
        void handle(Req req) throws IOException;
    }

    private static final List<StubServer> RUNNING = new CopyOnWriteArrayList<>();

    final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    private StubServer(int port) throws IOException {
        new Backend(store).register(this);
        new ImService(store).register(this);
        new Contacts(store).register(this);
        new Chat(store).register(this);
        new Help(store).register(this);
        new Money(store).register(this);
        new Wallet(store).register(this);
        new Groups(store).register(this);
        new Mall(store).register(this);
        route("GET", "test/sms", this::testSms);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        RUNNING.add(s);
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        RUNNING.remove(this);
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to the phone by any running server, or null. For in-process tests. */
    public static String lastSmsCode(String phone) {
        for (StubServer s : RUNNING) {
            synchronized (s.store) {
                Store.Sms sms = s.store.sms.get(phone);
                if (sms != null) {
                    return sms.code;
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on http://127.0.0.1:" + s.port() + "/");
    }

    /** Returns the handler that the route had before, or null. */
    Handler route(String method, String path, Handler h) {
        return routes.put(method + " " + path, h);
    }

    /** A route for path + "{segment}". */
    void prefix(String method, String path, Handler h) {
        prefixes.put(method + " " + path, h);
    }

    /** GET test/sms?phone=...: the phone's last SMS code as plain JSON, 404 if none was sent. */
    private void testSms(Req req) throws IOException {
        String phone = req.param("phone");
        Store.Sms sms = phone == null ? null : store.sms.get(phone);
        req.send(sms == null ? 404 : 200, Req.map("phone", phone, "code", sms == null ? null : sms.code));
    }

    private void dispatch(HttpExchange ex) {
        Req req = null;
        try {
            req = new Req(ex);
            Handler h = find(req);
            if (h == null) {
                req.send(404, Req.envelope(404, "接口不存在", null));
                return;
            }
            synchronized (store) {
                h.handle(req);
            }
        } catch (IllegalArgumentException e) {
            answerError(ex, req, 400, "请求格式错误");
        } catch (Exception e) {
            e.printStackTrace();
            answerError(ex, req, 500, "服务器错误");
        } finally {
            ex.close();
        }
    }

    private Handler find(Req req) {
        Handler h = routes.get(req.method + " " + req.path);
        if (h != null) {
            return h;
        }
        String key = req.method + " " + req.path;
        for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
            String rest = key.startsWith(e.getKey()) ? key.substring(e.getKey().length()) : null;
            if (rest != null && !rest.isEmpty() && !rest.contains("/")) {
                req.rest = rest;
                return e.getValue();
            }
        }
        return null;
    }

    /** Answers an error unless an answer has already gone out. */
    private static void answerError(HttpExchange ex, Req req, int code, String message) {
        if (req != null && req.sent) {
            return;
        }
        try {
            byte[] b = Req.GSON.toJson(Req.envelope(code, message, null)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
        } catch (IOException ignored) {
            // The client has gone; nothing more to do.
        }
    }
}
