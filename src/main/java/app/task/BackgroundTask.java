/*
 * Runs doInBackground off the main thread and then onPostExecute on the main thread, using one
 * NamedTask for both steps. execute() calls onPreExecute on the caller's thread and hands the
 * worker to TaskPool.execute. The worker moves status from 0 through 1 to 2, then posts itself to
 * the main-looper Handler. When it runs again and finds status 2, it delivers the result and
 * returns status to 4. execute() throws unless status is 4, so an instance runs one job at a time.
 */
package app.task;

import app.base.util.NamedTask;
import app.base.util.TaskPool;

import android.os.Handler;
import android.os.Looper;

public abstract class BackgroundTask<Params, Result> {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    // 4: idle, 0: queued, 1: running in background, 2: background work done, 3: delivering result
    public int status = 4;

    public Params params = null;
    public Result result = null;

    public NamedTask worker = new NamedTask("VTask-runnable") {
        @Override
        public void vrun() {
            switch (status) {
            case 0:
                status = 1;
                result = doInBackground(params);
                status = 2;
                // The same runnable is posted again; on the main thread it finds status 2 and
                // takes the delivery branch.
                mainHandler.post(this);
                break;
            case 2:
                status = 3;
                onPostExecute(result);
                status = 4;
                break;
            default:
                break;
            }
        }
    };

    public Params getParams() {
        return params;
    }

    public BackgroundTask() {
        this(false, null);
    }

    public BackgroundTask(Params param) {
        this(false, param);
    }

    /**
     * With auto_excute true, execute runs inside this constructor, so onPreExecute and the queued
     * work start before a subclass's own constructor body has run.
     */
    public BackgroundTask(boolean auto_excute, Params param) {
        this.params = param;
        if (auto_excute)
            execute(param);
    }

    public void execute() {
        execute(null);
    }

    public void execute(Params param) {

        if (status != 4) {
            throw new RuntimeException("last task is running, can not restart");
        }
        status = 0;

        // A null argument keeps the params given to the constructor, so execute() reuses them.
        if (param != null) {
            this.params = param;
        }
        onPreExecute();
        TaskPool.execute(worker);
    }

    public void onPreExecute() {
    }

    public abstract void onPostExecute(Result res);

    public abstract Result doInBackground(Params param);
}
