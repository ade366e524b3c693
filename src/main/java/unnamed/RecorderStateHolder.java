/*
 * Keeps one shared instance whose callback forwards each recorder event to the current
 * RecorderStateListener. Start, stop, pause, resume, finish and fail map one to one onto onStart
 * through onFail. Hand getCallback to the event source once; setListener can then swap or clear
 * the receiver at any time. Events that arrive while no listener is set are dropped.
 */
package unnamed;

public class RecorderStateHolder {
    private static RecorderStateHolder instance;
    private RecorderStateListener listener;
    /**
     * Created with the holder and never replaced, so every caller of getCallback gets the same
     * object.
     */
    private RecorderEvents.RecorderEventListener callback = new RecorderEvents.RecorderEventListener() {
        @Override
        public void onRecordStart() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onRecordStop() {
            if (listener != null) {
                listener.onStop();
            }
        }

        @Override
        public void onRecordPause() {
            if (listener != null) {
                listener.onPause();
            }
        }

        @Override
        public void onRecordResume() {
            if (listener != null) {
                listener.onResume();
            }
        }

        @Override
        public void onRecordFinish() {
            if (listener != null) {
                listener.onFinish();
            }
        }

        @Override
        public void onRecordFail() {
            if (listener != null) {
                listener.onFail();
            }
        }
    };

    public static RecorderStateHolder getInstance() {
        if (instance == null) {
            instance = new RecorderStateHolder();
        }
        return instance;
    }

    private RecorderStateHolder() {

    }

    public RecorderEvents.RecorderEventListener getCallback() {
        return callback;
    }

    /**
     * Passing null stops forwarding without unhooking the callback.
     */
    public void setListener(RecorderStateListener listener) {
        this.listener = listener;
    }

    public interface RecorderStateListener {
        void onStart();

        void onStop();

        void onPause();

        void onResume();

        void onFinish();

        void onFail();
    }
}
