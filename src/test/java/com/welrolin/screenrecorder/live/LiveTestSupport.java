package com.welrolin.screenrecorder.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

/**
 * What the live tests share: the microphone, waiting on worker threads, the device's screen capture
 * grant, and the device's Google Play services (present, and handing out a token for a signed-in account).
 */
public final class LiveTestSupport {

    private LiveTestSupport() {
    }

    /**
     * The device's microphone gives silence at the rate it is recorded (44.1 kHz, 16 bit): a read,
     * into an array or a direct buffer, waits as long as its samples take, as on a phone
     * (Robolectric's own answers at once).
     */
    public static void realTimeMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // Bytes × 1000 / (44100 × 2 bytes per sample), one channel: 8820 bytes wait
                    // 100 ms. At least 1 ms, so a tiny read still yields.
                    Thread.sleep(Math.max(1, sizeInBytes * 1000L / (44100 * 2)));
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the recording thread can see it and stop.
                    Thread.currentThread().interrupt();
                }
                // Every read reports the full size asked for.
                return sizeInBytes;
            }

            @Override
            public int readInDirectBuffer(java.nio.ByteBuffer audioBuffer, int sizeInBytes, boolean isBlocking) {
                // A null array is passed because readInByteArray never touches it.
                return readInByteArray(null, 0, sizeInBytes, isBlocking);
            }
        });
    }

    /** The remote config turns live on (README): set before each test's application starts. */
    public static org.junit.rules.TestRule liveOn() {
        return new org.junit.rules.ExternalResource() {
            @Override
            protected void before() {
                // As a class rule, this covers every test of the class. after() clears it, so
                // later classes in the same JVM start without it.
                System.setProperty("remoteConfigFile", "src/test/resources/remote-config.json");
            }

            @Override
            protected void after() {
                System.clearProperty("remoteConfigFile");
            }
        };
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s), its clock going on with the
     * time waited, so that delayed messages (polls, timeouts) come when they would on a phone.
     */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 steps of 20 ms looper time make the 10 s. Each step also sleeps 20 ms of real time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // The condition is checked after each step, so a condition already true returns after
            // 20 ms of looper time.
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real sleep gives worker threads time to post their results.
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity the screen started for a result with this request code. */
    public static org.robolectric.shadows.ShadowActivity.IntentForResult nextForResult(android.app.Activity activity, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        // Each poll removes the intent, so non-matching ones are gone for later calls.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.requestCode == requestCode) {
                return next;
            }
        }
        return null;
    }

    /** The next activity the app started of this class (others started before it are passed over). */
    public static Intent nextStarted(Application app, Class<?> activity) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The next service intent the app sent with this action (the floating controls get theirs too). */
    public static Intent nextStartedService(Application app, String action) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    /**
     * The result the system's screen capture prompt gives when the user allows it: a projection
     * token the app hands to MediaProjectionManager.
     */
    public static Intent captureGrant() {
        final Binder token = new Binder();
        // asBinder gives the token. Other methods answer true for boolean, 0 for int, and null
        // otherwise.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return token;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        // Attaching the proxy makes queryLocalInterface on the token return it in-process, so no
        // binder transaction is made.
        token.attachInterface((IInterface) projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** Play services are installed and current on the test device. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Without this shadow, code that checks Play services would treat the device as
            // lacking them.
            return ConnectionResult.SUCCESS;
        }
    }

    /** The device's account service gives each account an OAuth token. */
    @Implements(GoogleAuthUtil.class)
    public static class ShadowAccountTokens {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) {
            // The token is derived from the account name, so a test can tell which account asked.
            return "token-" + accountName;
        }
    }
}
