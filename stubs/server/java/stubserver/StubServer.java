/*
 * Stand-in for the app's server: a small HTTP server on the JDK's com.sun.net.httpserver that
 * answers the routes the app's client classes call (POST /<route>, a JSON body; the answer is
 * {"code": n, "msg": "...", "data": ...}). Its store lives in memory, seeded from the JSON files
 * in stubs/server/data. Tests and the start runner run it in the same JVM on a free loopback port;
 * `main` runs it alone.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** Handles one route: the request body in, the answer ({code, msg, data}) out. */
    public interface Route {
        JSONObject handle(JSONObject body);
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    /** Named collections of records, seeded from data/<name>.json. */
    private final Map<String, JSONArray> store = new HashMap<>();

    private StubServer(int port, File dataDir) throws IOException {
        loadSeed(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        Routes.registerAll(this);
    }

    /** Starts a server on the given loopback port (0 picks a free one), seeded from data/. */
    public static StubServer start(int port) throws IOException {
        File dir = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        StubServer server = new StubServer(port, dir);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The named collection, created empty when no seed file holds it. */
    public synchronized JSONArray table(String name) {
        JSONArray t = store.get(name);
        if (t == null) {
            t = new JSONArray();
            store.put(name, t);
        }
        return t;
    }

    public static JSONObject ok(Object data) {
        return answer(0, "ok", data);
    }

    public static JSONObject answer(int code, String msg, Object data) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    private void loadSeed(File dir) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().substring(0, f.getName().length() - 5);
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            store.put(name, JSON.parseArray(text));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        JSONObject reply;
        Route route = routes.get(path);
        try {
            if (route == null) {
                reply = answer(404, "no route " + path, null);
            } else {
                byte[] in = readAll(ex.getRequestBody());
                JSONObject body = in.length == 0 ? new JSONObject() : JSON.parseObject(new String(in, StandardCharsets.UTF_8));
                synchronized (this) {
                    reply = route.handle(body == null ? new JSONObject() : body);
                }
            }
        } catch (RuntimeException e) {
            reply = answer(500, String.valueOf(e), null);
        }
        byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stand-in server at " + server.url());
    }
}
