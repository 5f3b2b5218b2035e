package com.dalterex.libs.player;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The players' event hub. A player reports an event code (259 buffering, 260 playing, 261 paused,
 * 265 end of a url, 266 stream error, 274 first frame, 276 source set, 4097 unsupported, 4098 end
 * of a clip) with optional extras; each registered Handler receives it as a Message whose what is
 * the code and whose obj is a copy of the extras (players reuse their Bundle), on the Handler's
 * own thread. Players report from any thread.
 */
public class EventHandler {

    public static EventHandler instance;

    public List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public static synchronized EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    public void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void callback(int what, Bundle extras) {
        for (Handler handler : handlers) {
            Bundle copy = extras == null ? null : new Bundle(extras);
            handler.obtainMessage(what, copy).sendToTarget();
        }
    }
}
