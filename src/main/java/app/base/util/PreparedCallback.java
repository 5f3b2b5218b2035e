package app.base.util;

/**
 * A callback with one result (the first commit also calls it onResult: that is this call).
 */
public interface PreparedCallback {
    Object onPrepared(Object obj);
}
