/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services Tasks API): the result of
 * an asynchronous call, completed through a TaskCompletionSource. Success and failure listeners
 * run on the main thread, once the task is complete.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    listener.onFailure(exception);
                }
            }
        });
    }

    private Task<TResult> whenComplete(Runnable runnable) {
        synchronized (pending) {
            if (!complete) {
                pending.add(runnable);
                return this;
            }
        }
        mainHandler.post(runnable);
        return this;
    }

    final void complete(TResult result, Exception exception) {
        List<Runnable> toRun;
        synchronized (pending) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.result = result;
            this.exception = exception;
            complete = true;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable runnable : toRun) {
            mainHandler.post(runnable);
        }
    }
}
