/*
 * Stand-in for the YouTube Data API server (live streaming part): a small HTTP server on this
 * machine's loopback that the app's YouTube client reaches through the "YouTubeApiRootUrl"
 * setting. It keeps the broadcasts, streams and chat messages it is sent, and runs an RTMP-style
 * ingest port: a stream whose key is published there turns "active", and the broadcasts bound to
 * it that start automatically go "live" (and "complete" when the publisher leaves, if they stop
 * automatically). Requests need a bearer token; each call spends quota units; an account can be
 * set as not enabled for live streaming. Errors come in the API's JSON error form.
 */
package youtubeserver;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.ChannelSnippet;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageAuthorDetails;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamStatus;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoLiveStreamingDetails;
import com.google.api.services.youtube.model.VideoSnippet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class YouTubeServer {

    private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();

    private final HttpServer server;
    private final ServerSocket ingest;
    private final Map<String, LiveBroadcast> broadcasts = new LinkedHashMap<>();
    private final Map<String, LiveStream> streams = new LinkedHashMap<>();
    private final Map<String, List<LiveChatMessage>> chats = new HashMap<>();
    private final Map<String, Long> ingestBytes = new HashMap<>();
    private int nextId = 1;
    private int quotaLeft;
    private boolean liveStreamingEnabled = true;
    private long concurrentViewers;
    private String channelTitle = "Test Channel";

    /** dailyQuota: the units this server grants before answering quotaExceeded. */
    public YouTubeServer(int dailyQuota) throws IOException {
        quotaLeft = dailyQuota;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/youtube/v3/", this::handle);
        server.start();
        ingest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptThread = new Thread(this::acceptPublishers, "YouTubeServerIngest");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** The value for the app's "YouTubeApiRootUrl" setting. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void setLiveStreamingEnabled(boolean enabled) {
        liveStreamingEnabled = enabled;
    }

    public synchronized void setConcurrentViewers(long viewers) {
        concurrentViewers = viewers;
    }

    public synchronized List<LiveBroadcast> getBroadcasts() {
        return new ArrayList<>(broadcasts.values());
    }

    public synchronized List<LiveStream> getStreams() {
        return new ArrayList<>(streams.values());
    }

    public synchronized List<LiveChatMessage> getChatMessages(String liveChatId) {
        List<LiveChatMessage> list = chats.get(liveChatId);
        return list == null ? Collections.<LiveChatMessage>emptyList() : new ArrayList<>(list);
    }

    /** A viewer's chat message, as if typed on YouTube. */
    public synchronized void addViewerMessage(String liveChatId, String author, String text) {
        LiveChatMessage message = new LiveChatMessage();
        message.setSnippet(new com.google.api.services.youtube.model.LiveChatMessageSnippet()
                .setLiveChatId(liveChatId).setType("textMessageEvent")
                .setTextMessageDetails(new com.google.api.services.youtube.model.LiveChatTextMessageDetails().setMessageText(text)));
        storeMessage(message, author);
    }

    /** Bytes the ingest port has received for a stream key. */
    public synchronized long getIngestBytes(String streamName) {
        Long bytes = ingestBytes.get(streamName);
        return bytes == null ? 0 : bytes;
    }

    public void stop() {
        server.stop(0);
        try {
            ingest.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            synchronized (this) {
                body = dispatch(exchange);
            }
        } catch (ApiError error) {
            status = error.code;
            body = error.json();
        } catch (Exception e) {
            e.printStackTrace();
            status = 400;
            body = new ApiError(400, "badRequest", "Bad Request: " + e).json();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private String dispatch(HttpExchange exchange) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token is accepted here; the real API rejects tokens it cannot
        // verify or that lack the needed scopes.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            throw new ApiError(401, "authError", "Invalid Credentials");
        }
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
        // Only the parameters read below are used; others are ignored, including "part", which the
        // real API requires on every call.
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = readBody(exchange);
        boolean write = !"GET".equals(method);
        // Each GET costs 1 unit and every other method 50, charged before the path is matched, so
        // unknown or failing calls still cost units. The quota never refills here, unlike the real
        // API's daily quota.
        spend(write ? 50 : 1);

        switch (method + " " + path) {
            case "POST liveBroadcasts":
                return insertBroadcast(JSON.fromString(body, LiveBroadcast.class));
            case "PUT liveBroadcasts":
                return updateBroadcast(JSON.fromString(body, LiveBroadcast.class));
            case "GET liveBroadcasts": {
                LiveBroadcastListResponse response = new LiveBroadcastListResponse().setItems(pick(broadcasts, query.get("id")));
                return JSON.toString(response);
            }
            case "POST liveBroadcasts/bind": {
                LiveBroadcast broadcast = findBroadcast(query.get("id"));
                if (!streams.containsKey(query.get("streamId"))) {
                    throw new ApiError(404, "liveStreamNotFound", "Stream not found");
                }
                broadcast.getContentDetails().setBoundStreamId(query.get("streamId"));
                // bound to a stream already being published: a broadcast that starts by itself goes live
                if ("active".equals(streams.get(query.get("streamId")).getStatus().getStreamStatus())
                        && Boolean.TRUE.equals(broadcast.getContentDetails().getEnableAutoStart())) {
                    broadcast.getStatus().setLifeCycleStatus("live");
                }
                return JSON.toString(broadcast);
            }
            case "POST liveBroadcasts/transition": {
                LiveBroadcast broadcast = findBroadcast(query.get("id"));
                // Whatever broadcastStatus is asked for is stored as is, with no check of the
                // current state or the bound stream; the real API rejects transitions its
                // lifecycle does not allow.
                broadcast.getStatus().setLifeCycleStatus(query.get("broadcastStatus"));
                return JSON.toString(broadcast);
            }
            case "POST liveStreams":
                return insertStream(JSON.fromString(body, LiveStream.class));
            case "GET liveStreams":
                return JSON.toString(new LiveStreamListResponse().setItems(pick(streams, query.get("id"))));
            case "GET liveChat/messages":
                return listMessages(query);
            case "POST liveChat/messages":
                return insertMessage(JSON.fromString(body, LiveChatMessage.class));
            case "GET channels":
                // Query parameters such as "mine" or "id" are ignored; every call returns the same
                // single channel.
                return JSON.toString(new ChannelListResponse().setItems(Collections.singletonList(channel())));
            case "GET videos":
                return JSON.toString(new VideoListResponse().setItems(videos(query.get("id"))));
            default:
                throw new ApiError(404, "notFound", "Not Found: " + method + " " + path);
        }
    }

    private void spend(int units) throws ApiError {
        if (quotaLeft < units) {
            throw new ApiError(403, "quotaExceeded", "The request cannot be completed because you have exceeded your quota.");
        }
        quotaLeft -= units;
    }

    private String insertBroadcast(LiveBroadcast broadcast) throws Exception {
        if (!liveStreamingEnabled) {
            throw new ApiError(403, "liveStreamingNotEnabled", "The user is not enabled for live streaming.");
        }
        String id = "broadcast" + (nextId++);
        broadcast.setId(id);
        if (broadcast.getContentDetails() == null) {
            broadcast.setContentDetails(new LiveBroadcastContentDetails());
        }
        broadcast.getSnippet().setLiveChatId("chat-" + id);
        if (broadcast.getStatus() == null) {
            broadcast.setStatus(new LiveBroadcastStatus());
        }
        broadcast.getStatus().setLifeCycleStatus("ready");
        broadcasts.put(id, broadcast);
        chats.put("chat-" + id, new ArrayList<LiveChatMessage>());
        return JSON.toString(broadcast);
    }

    private String updateBroadcast(LiveBroadcast update) throws Exception {
        LiveBroadcast broadcast = findBroadcast(update.getId());
        String chatId = broadcast.getSnippet().getLiveChatId();
        String lifeCycle = broadcast.getStatus().getLifeCycleStatus();
        String boundStream = broadcast.getContentDetails().getBoundStreamId();
        broadcast.setSnippet(update.getSnippet().setLiveChatId(chatId));
        // Updating a completed broadcast sets it back to "ready", so it can go live again here; on
        // YouTube a completed broadcast cannot be restarted.
        broadcast.setStatus(update.getStatus().setLifeCycleStatus("complete".equals(lifeCycle) ? "ready" : lifeCycle));
        broadcast.setContentDetails(update.getContentDetails().setBoundStreamId(boundStream));
        return JSON.toString(broadcast);
    }

    private String insertStream(LiveStream stream) throws Exception {
        String id = "stream" + (nextId++);
        stream.setId(id);
        if (stream.getCdn() == null) {
            stream.setCdn(new CdnSettings());
        }
        stream.getCdn().setIngestionInfo(new IngestionInfo()
                .setIngestionAddress("rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live2")
                .setStreamName("key-" + id));
        stream.setStatus(new LiveStreamStatus().setStreamStatus("ready"));
        streams.put(id, stream);
        return JSON.toString(stream);
    }

    private String listMessages(Map<String, String> query) throws Exception {
        String chatId = query.get("liveChatId");
        List<LiveChatMessage> all = chats.get(chatId);
        if (all == null) {
            throw new ApiError(404, "liveChatNotFound", "The live chat was not found.");
        }
        if (isChatEnded(chatId)) {
            throw new ApiError(403, "liveChatEnded", "The live chat is no longer live.");
        }
        int from = 0;
        String token = query.get("pageToken");
        if (token != null && !token.isEmpty()) {
            from = Math.min(all.size(), Integer.parseInt(token));
        }
        int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 500;
        int to = Math.min(all.size(), from + max);
        LiveChatMessageListResponse response = new LiveChatMessageListResponse()
                .setItems(new ArrayList<>(all.subList(from, to)))
                .setNextPageToken(String.valueOf(to))
                .setPollingIntervalMillis(1000L);
        return JSON.toString(response);
    }

    private String insertMessage(LiveChatMessage message) throws Exception {
        String chatId = message.getSnippet() == null ? null : message.getSnippet().getLiveChatId();
        if (chatId == null || !chats.containsKey(chatId)) {
            throw new ApiError(404, "liveChatNotFound", "The live chat was not found.");
        }
        if (isChatEnded(chatId)) {
            throw new ApiError(403, "liveChatEnded", "The live chat is no longer live.");
        }
        return JSON.toString(storeMessage(message, channelTitle));
    }

    private LiveChatMessage storeMessage(LiveChatMessage message, String author) {
        message.setId("message" + (nextId++));
        message.getSnippet().setPublishedAt(new DateTime(System.currentTimeMillis()));
        message.setAuthorDetails(new LiveChatMessageAuthorDetails().setDisplayName(author));
        chats.get(message.getSnippet().getLiveChatId()).add(message);
        return message;
    }

    private boolean isChatEnded(String chatId) {
        for (LiveBroadcast broadcast : broadcasts.values()) {
            if (chatId.equals(broadcast.getSnippet().getLiveChatId())) {
                return "complete".equals(broadcast.getStatus().getLifeCycleStatus());
            }
        }
        return false;
    }

    private Channel channel() {
        Thumbnail thumbnail = new Thumbnail().setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/thumbnail.png");
        return new Channel().setId("channel1").setSnippet(new ChannelSnippet().setTitle(channelTitle)
                .setThumbnails(new ThumbnailDetails().setDefault(thumbnail)));
    }

    private List<Video> videos(String ids) {
        List<Video> items = new ArrayList<>();
        for (LiveBroadcast broadcast : pick(broadcasts, ids)) {
            VideoLiveStreamingDetails details = new VideoLiveStreamingDetails()
                    .setScheduledStartTime(broadcast.getSnippet().getScheduledStartTime());
            if ("live".equals(broadcast.getStatus().getLifeCycleStatus())) {
                details.setConcurrentViewers(BigInteger.valueOf(concurrentViewers));
            }
            items.add(new Video().setId(broadcast.getId()).setLiveStreamingDetails(details)
                    .setSnippet(new VideoSnippet().setTitle(broadcast.getSnippet().getTitle())
                            .setDescription(broadcast.getSnippet().getDescription())));
        }
        return items;
    }

    private LiveBroadcast findBroadcast(String id) throws ApiError {
        LiveBroadcast broadcast = id == null ? null : broadcasts.get(id);
        if (broadcast == null) {
            throw new ApiError(404, "liveBroadcastNotFound", "Broadcast not found");
        }
        return broadcast;
    }

    private static <T> List<T> pick(Map<String, T> items, String ids) {
        List<T> picked = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                T item = items.get(id.trim());
                if (item != null) {
                    picked.add(item);
                }
            }
        }
        return picked;
    }

    // ---- ingest ----

    private void acceptPublishers() {
        while (!ingest.isClosed()) {
            try {
                final Socket socket = ingest.accept();
                Thread reader = new Thread(() -> readPublisher(socket), "YouTubeServerPublisher");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads "publish <app> <stream>", then counts the stream's bytes until the publisher leaves. */
    private void readPublisher(Socket socket) {
        String streamName = null;
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            StringBuilder line = new StringBuilder();
            int c;
            // The publisher only sends one text line, "publish <app> <key>", instead of an RTMP
            // handshake. After that, any bytes are counted without being parsed.
            while ((c = in.read()) != -1 && c != '\n') {
                line.append((char) c);
            }
            String[] words = line.toString().trim().split(" ");
            if (words.length != 3 || !"publish".equals(words[0])) {
                return;
            }
            streamName = words[2];
            if (!setStreamActive(streamName, true)) {
                return;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                synchronized (this) {
                    ingestBytes.put(streamName, getIngestBytes(streamName) + n);
                }
            }
        } catch (IOException e) {
            // publisher gone
        } finally {
            if (streamName != null) {
                setStreamActive(streamName, false);
            }
        }
    }

    private synchronized boolean setStreamActive(String streamName, boolean active) {
        for (LiveStream stream : streams.values()) {
            if (!streamName.equals(stream.getCdn().getIngestionInfo().getStreamName())) {
                continue;
            }
            stream.getStatus().setStreamStatus(active ? "active" : "inactive");
            for (LiveBroadcast broadcast : broadcasts.values()) {
                LiveBroadcastContentDetails details = broadcast.getContentDetails();
                if (!stream.getId().equals(details.getBoundStreamId())) {
                    continue;
                }
                if (active && Boolean.TRUE.equals(details.getEnableAutoStart())) {
                    broadcast.getStatus().setLifeCycleStatus("live");
                } else if (!active && Boolean.TRUE.equals(details.get("enableAutoStop"))
                        && "live".equals(broadcast.getStatus().getLifeCycleStatus())) {
                    broadcast.getStatus().setLifeCycleStatus("complete");
                }
            }
            return true;
        }
        return false;
    }

    // ---- helpers ----

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** An error answered in the API's form: {"error": {"code", "message", "errors": [...]}}. */
    private static class ApiError extends Exception {
        final int code;
        final String reason;

        ApiError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }

        String json() {
            GenericJson detail = new GenericJson();
            detail.set("domain", code == 403 && "quotaExceeded".equals(reason) ? "youtube.quota" : "youtube.liveBroadcast");
            detail.set("reason", reason);
            detail.set("message", getMessage());
            GenericJson error = new GenericJson();
            error.set("code", code);
            error.set("message", getMessage());
            error.set("errors", Collections.singletonList(detail));
            GenericJson root = new GenericJson();
            root.set("error", error);
            try {
                return JSON.toString(root);
            } catch (IOException e) {
                return "{}";
            }
        }
    }
}
