/*
 * Runs a job in three steps: onPreExecute at once on the caller's thread, doInBackground on a new
 * thread, then onPostExecute on the main thread with that result. The target given at construction
 * is handed to every step.
 */
package qn.sdk.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在后台线程执行耗时任务，onPreExecute在调用线程、onPostExecute在主线程回调。
 * 每个回调都带上构造时传入的目标对象。
 */
public abstract class InitAsyncTask {
    private final Object target;

    public InitAsyncTask(Object target) {
        this.target = target;
    }

    protected abstract void onPreExecute(Object target);

    protected abstract Object doInBackground(Object target, Object[] params);

    protected abstract void onPostExecute(Object target, Object result);

    public void execute(final String[] params) {
        // Runs synchronously before the thread starts, so its work is finished before
        // doInBackground begins.
        onPreExecute(target);
        // Bound to the main looper whatever thread calls execute, so onPostExecute always lands on
        // the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each execute starts its own thread, so two calls run their background steps
        // concurrently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The String[] params arrive here typed as Object[].
                final Object result = doInBackground(target, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(target, result);
                    }
                });
            }
        }, "qn-sdk-task").start();
    }
}
