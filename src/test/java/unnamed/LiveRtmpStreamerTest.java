/*
 * Points a RecorderEvents streamer at a loopback ServerSocket and reads the raw bytes it sends. It
 * also checks that bad addresses end in a refusal. The listener turns each of its six callbacks
 * into a label on a blocking queue, and nextEvent drains that queue while running the main looper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LiveRtmpStreamerTest {

    /**
     * Filled by listener callbacks and drained by nextEvent; a blocking queue lets nextEvent wait
     * for an entry with a timeout.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /** The streamer tells its listener on the main thread. */
    private String nextEvent() throws InterruptedException {
        // Up to 250 rounds of a main-looper idle plus a 20 ms wait, about five seconds, and null
        // on timeout, so a missing event fails the assertEquals that follows.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        return null;
    }

    private RecorderEvents streamer(String address) {
        RecorderEvents streamer = new RecorderEvents();
        streamer.setVideoSize(1280, 720);
        streamer.setPushAddress(address);
        streamer.setListener(new RecorderEvents.RecorderEventListener() {
            public void onRecordStart() { events.add("connecting"); }
            public void onRecordStop() { events.add("connected"); }
            public void onRecordPause() { events.add("refused"); }
            public void onRecordResume() { events.add("resumed"); }
            public void onRecordFinish() { events.add("good"); }
            public void onRecordFail() { events.add("weak"); }
        });
        return streamer;
    }

    @Test
    public void framesReachTheServerUnderTheStreamKey() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 1 and the loopback address keep
        // the server to this single local connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            RecorderEvents streamer = streamer("rtmp://127.0.0.1:" + server.getLocalPort() + "/live/secret-key");
            streamer.start();
            try (Socket client = server.accept()) {
                assertEquals("connecting", nextEvent());
                assertEquals("connected", nextEvent());
                streamer.writeVideo(new byte[]{1, 2, 3, 4}, 40, true);
                InputStream in = client.getInputStream();
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                long deadline = System.currentTimeMillis() + 5000;
                // Reads until 57 bytes have arrived, the last 4 matching the four payload bytes
                // written, or until the 5 s deadline or end of stream, whichever comes first.
                while (received.size() < 20 + 13 + 11 + 9 + 4 && System.currentTimeMillis() < deadline) {
                    int n = in.read(buffer);
                    if (n < 0) {
                        break;
                    }
                    received.write(buffer, 0, n);
                }
                // ISO-8859-1 maps each byte to one character, so binary bytes after the text
                // cannot break the startsWith check.
                String text = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
                assertTrue(text, text.startsWith("publish live secret-key\nFLV"));
                // The streamer's own byte count must cover at least what the server has read so
                // far.
                assertTrue(streamer.getBytesSent() >= received.size());
            }
            streamer.stop();
        }
    }

    @Test
    public void emptyOrMalformedAddressesAreRefused() throws Exception {
        // Five inputs: empty, null, a non-rtmp scheme, an rtmp URL with no path, and one with no
        // host. Each is expected to report connecting first, then refused; String.valueOf labels
        // the null case in a failure message.
        for (String address : new String[]{"", null, "http://example.invalid/live/key", "rtmp://127.0.0.1:1/", "rtmp:///live/key"}) {
            events.clear();
            RecorderEvents streamer = streamer(address);
            streamer.start();
            assertEquals("connecting", nextEvent());
            assertEquals(String.valueOf(address), "refused", nextEvent());
            streamer.stop();
        }
    }
}
