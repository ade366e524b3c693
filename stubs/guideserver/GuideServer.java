/*
 * Stand-in for the permission guide's download server: a small HTTP server on this machine's
 * loopback that answers every POST with the guide zip it was given, and keeps the bodies it was
 * sent. GuideDownloader.downloadUrl (PermissionGuideConfig.downloadUrl) points the app at it.
 */
package guideserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GuideServer {
    private final HttpServer server;
    private volatile byte[] zip;
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public GuideServer(byte[] zip) throws IOException {
        this.zip = zip;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            byte[] body = this.zip;
            if (body == null || !"POST".equals(exchange.getRequestMethod())) {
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

    /** The address to put in the download URL setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/guidedata";
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
