/*
 * Stand-in for the store's content server (store config JSON, sticker packs, fonts, emoji zips): a
 * small HTTP server on this machine's loopback that answers GET with the bytes it was given for
 * that path, 404 otherwise, and keeps the paths it was asked for. The app's cloud base url setting
 * points the app at it.
 */
package storeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreContentServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public StoreContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = files.get(path);
            if (body == null || !"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Serves these bytes at this path (starting with "/"). */
    public StoreContentServer put(String path, byte[] body) {
        files.put(path, body);
        return this;
    }

    public StoreContentServer put(String path, String text) {
        return put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The base address to put in the cloud url setting, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
