/*
 * Adds nothing to WeakHandler: it passes the owner up and inherits the main-looper binding.
 */
package lib.support.app.core.helper;

import lib.common.app.ui.util.WeakHandler;

/**
 * An activity's WeakHandler, under the name the activities use.
 */
public class ActivityHandler<T> extends WeakHandler<T> {

    public ActivityHandler(T owner) {
        super(owner);
    }
}
