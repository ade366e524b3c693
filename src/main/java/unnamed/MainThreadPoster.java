/*
 * Posts runnables to a Handler while keeping each one strongly reachable through a lock-guarded
 * doubly linked chain anchored at head, since the queue only receives a wrapper holding weak
 * references. Each post creates a Node linked next to head; when the wrapper runs, it unlinks its
 * node and then runs the task. The Handler is built with no looper argument, so it posts to the
 * looper of the thread that creates this object.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MainThreadPoster {

    /**
     * Shared by head and every node, so all link changes on the chain are serialized.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Sentinel with no task; new nodes are linked on its prev side.
     */
    final Node head = new Node(lock, null);

    private final Handler.Callback callback = null;
    private final CallbackHandler handler = new CallbackHandler();

    private static class CallbackHandler extends Handler {

        private final WeakReference<Callback> callbackRef = null;

        @Override
        public void handleMessage(Message msg) {
            if (callbackRef == null) {
                return;
            }

            Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }
            callback.handleMessage(msg);
        }
    }

    public final boolean post(Runnable runnable) {
        return handler.post(wrap(runnable));
    }

    private CancelableRunnable wrap(Runnable runnable) {
        if (runnable == null) {
            // Rejected before anything is linked into the chain.
            throw new NullPointerException("Runnable can't be null");
        }
        MainThreadPoster.Node node = new MainThreadPoster.Node(lock, runnable);
        head.insertAfter(node);
        return node.task;
    }

    static class Node {
        Lock lock;

        final CancelableRunnable task;
        final Runnable runnable;

        Node prev;
        Node next;

        public Node(Lock lock, Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            task = new CancelableRunnable(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * Joins its neighbours to each other, then clears its own links, so a second call changes
         * nothing and just returns the task.
         */
        public CancelableRunnable remove() {
            lock.lock();
            try {
                if (next != null) {
                    this.next.prev = prev;
                }
                if (prev != null) {
                    this.prev.next = next;
                }
                next = prev = null;
            } finally {
                lock.unlock();
            }

            return task;
        }

        /**
         * Links node between this and its previous neighbour, so node.next is this; e.g. posting A
         * then B gives A ↔ B ↔ head.
         */
        public void insertAfter(Node node) {
            lock.lock();
            try {
                if (prev != null) {
                    this.prev.next = node;
                }
                node.prev = prev;
                this.prev = node;
                node.next = this;
            } finally {
                lock.unlock();
            }
        }
    }

    static class CancelableRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<Node> nodeRef;

        CancelableRunnable(WeakReference<Runnable> runnableRef, WeakReference<Node> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            // Both references are read before unlinking, because removing the node drops the
            // chain's strong hold on the runnable; the local variable keeps it alive.
            Runnable runnable = runnableRef.get();
            Node node = nodeRef.get();
            if (node != null) {
                node.remove();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
