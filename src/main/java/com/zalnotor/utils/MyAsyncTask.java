package com.zalnotor.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A background job in three steps, not generic and not android.os.AsyncTask. start() runs
 * onPreExecute on the main thread, then doInBackground on a worker thread, then onPostExecute on
 * the main thread. publishProgress() from doInBackground makes onProgressUpdate run on the main
 * thread. Progress updates and onPostExecute are posted in the order they are made, so every
 * update runs before onPostExecute. Data goes through fields of the subclass, not arguments.
 * <p>
 * All tasks share one worker thread, so they run one at a time in the order they were started,
 * and a later lookup never finishes before an earlier one. An exception thrown out of
 * doInBackground is passed to Utils.show, and onPostExecute still runs.
 */
public abstract class MyAsyncTask {

    /**
     * Created when the class loads, this one thread serves every task for the life of the process,
     * so tasks wait behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // A daemon thread, so a queued task never keeps the process alive.
            Thread thread = new Thread(runnable, "MyAsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Runs on the main thread before doInBackground starts.
     */
    public void onPreExecute() {
    }

    /**
     * Runs on the worker thread.
     */
    public abstract void doInBackground();

    /**
     * Runs on the main thread after doInBackground has returned and every progress update has run.
     */
    public void onPostExecute() {
    }

    /**
     * Runs on the main thread for each publishProgress call, with the values passed there.
     */
    public void onProgressUpdate(String... values) {
    }

    /**
     * Called from doInBackground; posts onProgressUpdate(values) to the main thread.
     */
    public final void publishProgress(final String... values) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    /**
     * A handler on the main looper, looked up at each use rather than kept in a static field.
     */
    private static Handler mainHandler() {
        // Every Handler on the main looper posts to the same queue, so posts from separate calls
        // still run in the order they were made.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Starts the task. Called on the main thread, onPreExecute runs at once; called elsewhere, it
     * is posted to the main thread first.
     */
    public final void start() {
        Runnable begin = new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                // Queued only after onPreExecute returns; if onPreExecute throws, doInBackground
                // and onPostExecute never run.
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            doInBackground();
                        } catch (Exception e) {
                            // Only Exception is caught; an Error skips the post below, so that
                            // task's onPostExecute does not run.
                            Utils.show(e);
                        }
                        // Posted after doInBackground returns, so it queues behind every progress
                        // update that call posted.
                        mainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute();
                            }
                        });
                    }
                });
            }
        };
        // A thread without a looper gets null here and takes the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            begin.run();
        } else {
            mainHandler().post(begin);
        }
    }
}
