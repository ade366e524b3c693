/*
 * Wraps one mutable public Uri that code sharing the instance can update.
 */
package unnamed;

import android.net.Uri;

public class UriHolder {
    public Uri uri;

    public UriHolder(Uri u) {
        uri = u;
    }
}
