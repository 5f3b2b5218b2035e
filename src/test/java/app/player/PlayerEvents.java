/*
 * Collects player events by joining EventHandler's handler list as a Handler on the main looper. A
 * test then reads each message's code and Bundle, in arrival order, from two parallel lists. The
 * main looper here only runs when idled, so await and pass alternate short idles of its clock with
 * real sleeps. close must be called to leave the list.
 */
package app.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalterex.libs.player.EventHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Records the players' EventHandler events (delivered on the main looper). */
public class PlayerEvents extends Handler {
    public final List<Integer> codes = new CopyOnWriteArrayList<>();
    public final List<Bundle> extras = new CopyOnWriteArrayList<>();

    public PlayerEvents() {
        super(Looper.getMainLooper());
        EventHandler.getInstance().addHandler(this);
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        // Extras are added before the code, so any index another thread finds in codes already
        // exists in extras; last relies on this.
        extras.add((Bundle) msg.obj);
        codes.add(msg.what);
    }

    public void clear() {
        codes.clear();
        extras.clear();
    }

    public void close() {
        EventHandler.getInstance().removeHandler(this);
    }

    /** Runs the main looper (advancing its clock) until code has come or timeoutMs has passed. */
    public boolean await(int code, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (codes.contains(code)) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // One last idle after the deadline, so a message posted during the final sleep still
        // counts.
        idle();
        return codes.contains(code);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /** Sleeps ms in real time while running the main looper. */
    public static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public Bundle last(int code) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            // The Integer is unboxed against the int, so this compares by value. Scanning from the
            // end returns the newest extras for code, or null if that code never came.
            if (codes.get(i) == code) {
                return extras.get(i);
            }
        }
        return null;
    }
}
