/*
 * Abstract holder that keeps a context, a view and a model for subclasses and builds a Handler on
 * the main looper, so anything posted through it runs on the UI thread. Its state hooks only log,
 * and onPause and onDestroy do nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.Logger;

public abstract class BaseDelegate<V, D> {
    private final String TAG = "BaseDelegate";

    @NonNull protected V view;
    @NonNull protected Context context;
    @NonNull protected D model;
    @NonNull protected Handler handler;

    public BaseDelegate(@NonNull Context context,
                        @NonNull V view, @NonNull D model) {
        this.view = view;
        this.context = context;
        this.model = model;
        // Handler is bound to the main looper whatever thread runs this constructor.
        handler = new Handler(Looper.getMainLooper());
    }

    public void onSaveInstanceState(Bundle out) {
        Logger.log(TAG, "onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.log(TAG, "onRestoreInstanceState");
    }

    public void onPause() {}

    public void onDestroy() {}
}
