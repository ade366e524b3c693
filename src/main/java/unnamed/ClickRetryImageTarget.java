/*
 * A Glide view target for an ImageView that swaps a placeholder view and an error view around each
 * load, and turns the error view into a tap-to-retry button. onLoadStarted shows the placeholder
 * and hides the error view. For http URLs not yet in Glide's disk cache it also sets the timing
 * flag, which onLoadFailed and onResourceReady read to report a "Failed" or "Success" event. A tap
 * checks the network and an optional ClickGate, then restarts the target's current request. The
 * cache check rebuilds the cache file name from a SHA-256 digest of the URL, memoized per key.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.GenericRequest;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;
import com.jalralin.instashot.AppContext;
import com.jalralin.instashot.R;
import com.jalralin.utils.ToastUtils;
import com.cc.promote.utils.NetworkUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 当图片加载失败时，点击重新回调
 */

public class ClickRetryImageTarget extends GlideDrawableImageViewTarget implements View.OnClickListener {
    /**
     * Created on the first isCachedUrl call and shared by all instances.
     */
    private static KeyHasher keyHasher;

    /**
     * Set together with trackingEnabled, and read only when that flag is on.
     */
    private long loadStartTime;
    private boolean trackingEnabled = false;
    private View errorView;
    private View placeholderView;
    private String url;
    private ClickGate clickGate;

    public ClickRetryImageTarget(ImageView imageView) {
        super(imageView);
    }

    public ClickRetryImageTarget(ImageView imageView, View placeholderView, View errorView, @Nullable String url) {
        this(imageView, placeholderView, errorView, url, null);
    }

    /**
     * errorView must be non-null, because its click listener is set here without a check;
     * placeholderView and url may be null.
     */
    public ClickRetryImageTarget(ImageView imageView, View placeholderView, View errorView, @Nullable String url, @Nullable ClickGate clickGate) {
        super(imageView);
        this.errorView = errorView;
        this.placeholderView = placeholderView;
        this.url = url;
        this.errorView.setOnClickListener(this);
        this.clickGate = clickGate;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (placeholderView != null) {
            placeholderView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        // Only GenericRequest loads of URLs starting with "http" (so https too) that are missing
        // from the disk cache are timed, so cache hits and local sources log nothing.
        if (url != null
                && getRequest() instanceof GenericRequest
                && url.startsWith("http")
                && !isCachedUrl(url)) {
            trackingEnabled = true;
            Analytics3.logEvent("Start", "");
            loadStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        // The reason is the exception's class name, "null" when no exception came, or "NO_NETWORK"
        // when the device is offline.
        if (trackingEnabled) {
            if (NetworkUtils.isNetworkAvailable(AppContext.get())) {
                Analytics3.logEvent("Failed", e != null ? e.getClass().getName() : "null");
            } else {
                Analytics3.logEvent("Failed", "NO_NETWORK");
            }
        }
    }

    @Override
    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
        super.onResourceReady(drawable, animation);
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (trackingEnabled) {
            // Integer division truncates, so a 2,900 ms load logs "2".
            Analytics3.logEvent("Success", String.valueOf((System.currentTimeMillis() - loadStartTime) / 1000));
        }
    }

    @Override
    public void onClick(View view) {
        // When offline, the tap only shows a toast and the request is not restarted.
        if (!NetworkUtils.isNetworkAvailable(AppContext.get())) {
            ToastUtils.showToastRes(AppContext.get(), R.string.no_network, Toast.LENGTH_LONG);
            return;
        }
        // The gate is asked on every tap; if it returns false, the tap is dropped.
        if (clickGate != null) {
            if (clickGate.allowClick()) {
                // Restarting the request this target already holds runs onLoadStarted and the
                // later callbacks again.
                getRequest().begin();
            }
        } else {
            getRequest().begin();
        }
    }

    /**
     * 判断该地址的图片是否已在磁盘缓存中
     */
    private static boolean isCachedUrl(String url) {
        if (url == null) {
            return false;
        }
        File imageCacheDir = AppContext.get().getCacheDir();
        if (imageCacheDir == null) {
            return false;
        }
        // This is the folder name under the app cache directory that the lookup expects Glide's
        // disk cache to use.
        File imageRawCacheDir = new File(imageCacheDir, "image_manager_disk_cache");
        if (!imageRawCacheDir.isDirectory()) {
            return false;
        }
        if (keyHasher == null) {
            keyHasher = new KeyHasher();
        }
        // The ".0" suffix names the entry's first value file in the disk cache's layout.
        String hashedKey = keyHasher.hashKey(new StringSignature(url)) + ".0";
        File file = new File(imageRawCacheDir, hashedKey);
        return file.exists();
    }

    public interface ClickGate {
        boolean allowClick();
    }

    private static class KeyHasher {
        /**
         * Keeps up to 1000 digests, so repeated URLs are not hashed again.
         */
        private final LruCache<Key, String> digestCache = new LruCache<>(1000);

        public String hashKey(Key key) {
            String hash;
            // The lock is held only for the get and the put, and hashing runs outside it. Two
            // threads missing at once may both hash the key, and the later put stores the same
            // value.
            synchronized (digestCache) {
                hash = digestCache.get(key);
            }
            if (hash == null) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    // For a StringSignature, the key feeds its string's bytes into the digest.
                    key.updateDiskCacheKey(messageDigest);
                    hash = Util.sha256BytesToHex(messageDigest.digest());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                synchronized (digestCache) {
                    digestCache.put(key, hash);
                }
            }
            return hash;
        }
    }

}
