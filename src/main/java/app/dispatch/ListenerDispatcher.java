/*
 * Hands each event to a single listener on an executor, until clearListener drops that listener
 * under the same lock that dispatch reads it with.
 */
package app.dispatch;

import java.util.concurrent.Executor;

final class ListenerDispatcher implements Dispatcher {
    private final Object lock = new Object();
    private final Executor executor;
    private EventListener listener;

    public ListenerDispatcher(Executor executor, EventListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    static EventListener getListener(ListenerDispatcher listenerDispatcher) {
        return listenerDispatcher.listener;
    }

    static Object getLock(ListenerDispatcher listenerDispatcher) {
        return listenerDispatcher.lock;
    }

    @Override
    public final void clearListener() {
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    @Override
    public final void dispatch(Event event) {
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }
        // The executor call runs after the lock is released, so the check only keeps events from
        // being queued once the listener is already cleared.
        this.executor.execute(new ListenerCall(this, event));
    }
}
