/*
 * Base class for named background work: subclasses put the work in vrun and any cleanup in onEnd.
 */
package app.base.util;

/**
 * A Runnable with a name. run() calls vrun() and then always onEnd(), also when vrun() throws (the
 * exception is logged under the task's name). start() runs it on a new thread named after it.
 */
public abstract class NamedTask implements Runnable {
    public String name;

    public NamedTask(String name) {
        this.name = name;
    }

    public abstract void vrun();

    public void onEnd() {
    }

    @Override
    public void run() {
        try {
            vrun();
        } catch (Exception e) {
            Logger.e("NamedTask", "task " + name + " failed", e);
        } finally {
            onEnd();
        }
    }

    public void start() {
        // Every call to start makes a new thread; the shared pool is not used.
        new Thread(this, name).start();
    }
}
