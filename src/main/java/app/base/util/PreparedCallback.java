/*
 * A one-method callback that takes and returns untyped objects, so callers cast both.
 */
package app.base.util;

/**
 * A callback with one result.
 */
public interface PreparedCallback {
    Object onPrepared(Object obj);
}
