/*
 * Ties main-thread messages to an owner without keeping that owner reachable.
 */
package lib.common.app.ui.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so pending messages do not keep an activity
 * or view alive. Subclasses override handleMessage and read the owner with getOwner(), which is
 * null once the owner is collected or clear() was called. clear() does not remove posted messages.
 */
public class WeakHandler<T> extends Handler {
    public WeakReference<T> ownerRef;

    public WeakHandler(T owner) {
        // Bound to the main looper, so handleMessage always runs on the main thread, whatever
        // thread built the handler.
        super(Looper.getMainLooper());
        ownerRef = new WeakReference<T>(owner);
    }

    public T getOwner() {
        // Callers must check for null before using the owner.
        return ownerRef.get();
    }

    public void clear() {
        ownerRef.clear();
    }
}
