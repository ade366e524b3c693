/*
 * Stand-in for an RTMP publishing library (no served package publishes RTMP from plain Java).
 * It takes the encoded stream of a live session and sends it to the host and port of an
 * rtmp:// or rtmps:// address: one line "publish <app> <stream>" names the stream, then an FLV
 * stream follows (header, then one tag for each encoded frame). It counts the bytes sent.
 */
package rtmp;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class RtmpPublisher {

    private final String host;
    private final int port;
    private final String app;
    private final String streamName;

    private Socket socket;
    private OutputStream out;
    private long bytesSent;

    /**
     * Reads an address such as rtmp://host[:port]/app/stream; the stream name is the last path
     * segment. An empty or malformed address throws IllegalArgumentException.
     */
    public RtmpPublisher(String url) {
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalArgumentException("empty RTMP address");
        }
        URI uri;
        try {
            uri = new URI(url.trim());
        } catch (Exception e) {
            throw new IllegalArgumentException("malformed RTMP address: " + url);
        }
        String scheme = uri.getScheme();
        if (!"rtmp".equalsIgnoreCase(scheme) && !"rtmps".equalsIgnoreCase(scheme)) {
            throw new IllegalArgumentException("not an RTMP address: " + url);
        }
        if (uri.getHost() == null || uri.getPath() == null) {
            throw new IllegalArgumentException("no host in RTMP address: " + url);
        }
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut <= 0 || cut == path.length() - 1) {
            throw new IllegalArgumentException("no app or stream name in RTMP address: " + url);
        }
        host = uri.getHost();
        port = uri.getPort() > 0 ? uri.getPort() : 1935;
        app = path.substring(1, cut);
        streamName = path.substring(cut + 1);
    }

    public String getStreamName() {
        return streamName;
    }

    public synchronized void connect(int timeoutMillis) throws IOException {
        // A plain socket even for rtmps, which in RTMP means TLS.
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeoutMillis);
        out = new BufferedOutputStream(socket.getOutputStream());
        // No RTMP handshake, chunking or AMF commands, which a real RTMP client sends; only the
        // YouTubeServer ingest reads this form.
        write(("publish " + app + " " + streamName + "\n").getBytes(StandardCharsets.UTF_8));
        // FLV header: signature, version 1, audio and video present, header size 9, then the
        // size of the (absent) previous tag.
        write(new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
        out.flush();
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /** One H.264 frame as an FLV video tag (AVC, NALU packet). */
    public synchronized void sendVideo(byte[] data, int length, long timeMillis, boolean keyFrame) throws IOException {
        byte[] body = new byte[length + 5];
        body[0] = (byte) ((keyFrame ? 0x10 : 0x20) | 7);
        body[1] = 1;
        System.arraycopy(data, 0, body, 5, length);
        writeTag(9, body, timeMillis);
    }

    /** One AAC frame as an FLV audio tag (AAC, 44 kHz flag, 16 bit, stereo flag, raw packet). */
    public synchronized void sendAudio(byte[] data, int length, long timeMillis) throws IOException {
        byte[] body = new byte[length + 2];
        body[0] = (byte) 0xAF;
        body[1] = 1;
        System.arraycopy(data, 0, body, 2, length);
        writeTag(8, body, timeMillis);
    }

    public synchronized long getBytesSent() {
        return bytesSent;
    }

    public synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        out = null;
    }

    private void writeTag(int type, byte[] body, long timeMillis) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        int size = body.length;
        int time = (int) timeMillis;
        byte[] header = {(byte) type, (byte) (size >> 16), (byte) (size >> 8), (byte) size,
                (byte) (time >> 16), (byte) (time >> 8), (byte) time, (byte) (time >> 24), 0, 0, 0};
        write(header);
        write(body);
        int tagSize = size + 11;
        write(new byte[]{(byte) (tagSize >> 24), (byte) (tagSize >> 16), (byte) (tagSize >> 8), (byte) tagSize});
        out.flush();
    }

    private void write(byte[] bytes) throws IOException {
        out.write(bytes);
        bytesSent += bytes.length;
    }
}
