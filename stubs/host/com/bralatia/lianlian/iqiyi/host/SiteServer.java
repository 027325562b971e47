// Stand-in for the game's resource site and the activation server: a small HTTP server on 127.0.0.1
// that serves the folder stubs/site ("{{base}}" in a page becomes this server's android/ address),
// records what it was asked for, accepts the activation POST and answers the routes a test sets.
package com.bralatia.lianlian.iqiyi.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SiteServer {
    public final String root;
    /** The address of the site's Android build, ending in "/". */
    public final String base;
    /** "GET /path?query" or "POST /path body", in the order asked. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Answers by path, set by a test, before the site's files. */
    public final Map<String, String> routes = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final File folder = new File(System.getProperty("site.root", "stubs/site"));

    public SiteServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        base = root + "android/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
        byte[] answer = null;
        if (routes.containsKey(path)) {
            answer = routes.get(path).getBytes("UTF-8");
        } else if (path.equals("/api/v2/pass_back") && exchange.getRequestMethod().equals("POST")) {
            answer = "{\"code\":0}".getBytes("UTF-8");
        } else {
            File file = new File(folder, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                answer = Files.readAllBytes(file.toPath());
                if (path.endsWith(".html")) {
                    answer = new String(answer, "UTF-8").replace("{{base}}", base).getBytes("UTF-8");
                }
            }
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
        }
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
