package app.base.util;

/**
 * A callback with one result. Callers use it under two names, onPrepared and onResult; they are
 * the same call, so an implementation overrides one of them and either name reaches it.
 */
public interface PreparedCallback {
    default Object onPrepared(Object obj) {
        return onResult(obj);
    }

    default Object onResult(Object obj) {
        return onPrepared(obj);
    }
}
