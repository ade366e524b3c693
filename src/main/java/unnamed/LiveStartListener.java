/*
 * Callbacks for starting a broadcast, all empty by default: stream ready, then broadcast live, or
 * an error in their place.
 */
package unnamed;

public class LiveStartListener {

    public void onStreamReady() {
    }

    public void onBroadcastLive(BroadcastConfig broadcastConfig) {
    }

    public void onError(Exception e) {
    }

}
