/*
 * Stand-in for the permission guide's download server: a small HTTP server on this machine's
 * loopback that answers a POST with the guide zip given for the settings package it asks for
 * (the "magic" field of its data), refuses any other, and keeps the bodies it was sent.
 * GuideDownloader.downloadUrl (PermissionGuideConfig.downloadUrl) points the app at it.
 */
package guideserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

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
    private final String settingsPackage;
    private final byte[] zip;
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** Serves zip to the requests for the guide of the given settings package. */
    public GuideServer(String settingsPackage, byte[] zip) throws IOException {
        this.settingsPackage = settingsPackage;
        this.zip = zip;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String request = new String(readAll(exchange.getRequestBody()), "UTF-8");
            requests.add(request);
            if (!settingsPackage.equals(askedPackage(request)) || !"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, zip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(zip);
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

    /** The "magic" field of the form's JSON data: the package whose guide is asked for. */
    private static String askedPackage(String request) {
        int data = request.indexOf("data=");
        try {
            return data < 0 ? "" : new JSONObject(request.substring(data + 5)).optString("magic");
        } catch (Exception e) {
            return "";
        }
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
