/*
 * Runs a worker once per index, in index order, on one background thread, and keeps a Display up
 * to date on the main thread. start draws the empty state first. The worker then calls its
 * Reporter for each finished index, and each report is posted to the main thread, where the done
 * and succeeded counters grow and the display is redrawn. setDisplay must be called before start,
 * and cancel stops the loop before the next index.
 */
package com.app.slideshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Runs a worker for each index, one after another off the main thread, and shows the progress on
 * its display.
 */
public class ProgressTask {

    public interface Worker {
        void run(int index, Reporter reporter);
    }

    public interface Reporter {
        void report(int index, boolean success);
    }

    /**
     * Shows a task's progress: the title, how many succeeded, and a bar.
     */
    public abstract static class Display {
        private final Context context;
        private final TextView title;
        private final TextView progressText;
        private final ProgressBar progressBar;
        /**
         * Only cancel uses it, so setTask must come before cancel is called.
         */
        private ProgressTask task;

        public Display(Context context, TextView title, TextView progressText, ProgressBar progressBar) {
            this.context = context;
            this.title = title;
            this.progressText = progressText;
            this.progressBar = progressBar;
        }

        protected abstract CharSequence getTitle(int count);

        protected abstract CharSequence getProgressText(Context context, int count);

        protected abstract void onFinished();

        public void setTask(ProgressTask task) {
            this.task = task;
        }

        public void cancel() {
            task.cancel();
        }

        /**
         * For example, count 5 with 3 done and 2 succeeded gives a bar at 3 of 5 and the text
         * built for 2.
         */
        void show(int done, int succeeded, int count) {
            title.setText(getTitle(count));
            progressText.setText(getProgressText(context, succeeded));
            progressBar.setMax(count);
            progressBar.setProgress(done);
        }
    }

    private final int count;
    private final Worker worker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because cancel writes it on the caller's thread while the loop reads it on the
     * worker thread.
     */
    private volatile boolean cancelled;
    private Display display;
    /**
     * Both counters change only inside runnables posted to the main looper, so they need no
     * locking.
     */
    private int done;
    private int succeeded;

    public ProgressTask(int count, Worker worker) {
        this.count = count;
        this.worker = worker;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    /**
     * Stops the task after the index that runs now.
     */
    public void cancel() {
        cancelled = true;
    }

    public void start() {
        display.show(0, 0, count);
        final Reporter reporter = new Reporter() {
            @Override
            public void report(int index, final boolean success) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        done++;
                        if (success) {
                            succeeded++;
                        }
                        display.show(done, succeeded, count);
                    }
                });
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is read before each index, so the index in progress when cancel is
                // called still finishes.
                for (int i = 0; i < count && !cancelled; i++) {
                    worker.run(i, reporter);
                }
                // Posted even after a cancel. Reports the worker posted before returning run
                // first, since the handler runs posts in order.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        display.onFinished();
                    }
                });
            }
        }, "ProgressTask").start();
    }
}
