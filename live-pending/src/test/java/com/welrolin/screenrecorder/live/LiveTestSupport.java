package com.welrolin.screenrecorder.live;

import static org.robolectric.Shadows.shadowOf;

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

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

/**
 * What the live tests share: waiting on worker threads, the device's screen capture grant, and the
 * device's Google Play services (present, and handing out a token for a signed-in account).
 */
public final class LiveTestSupport {

    private LiveTestSupport() {
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity the screen started for a result with this request code. */
    public static org.robolectric.shadows.ShadowActivity.IntentForResult nextForResult(android.app.Activity activity, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.requestCode == requestCode) {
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
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return token;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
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
            return ConnectionResult.SUCCESS;
        }
    }

    /** The device's account service gives each account an OAuth token. */
    @Implements(GoogleAuthUtil.class)
    public static class ShadowAccountTokens {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) {
            return "token-" + accountName;
        }
    }
}
