/*
 * Runs several tasks in parallel, one new thread per task, and blocks the calling thread until all
 * of them finish. Each task is wrapped in a Loader that runs it, then the shared in-between
 * runnable if set, then marks itself finished and wakes waiters. The caller waits on each Loader's
 * monitor in turn. Threads get one priority level below the main thread's, unless that would fall
 * under Thread.MIN_PRIORITY.
 */
package ru.valvonex.framework.model;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.utils.L;

public class MultiloadRunnable implements Runnable {

    protected Runnable[] itemsLoads = null;
    protected Runnable postExecuteRunnable = null;

    public MultiloadRunnable(boolean needGroove, Runnable... itemsLoads) {
        this.itemsLoads = itemsLoads;
    }

    public MultiloadRunnable(Runnable... itemsLoads) {
        this.itemsLoads = itemsLoads;
    }

    /**
     * Must be set before run(), since each Loader copies it when built; it runs after every task
     * on that task's thread, so copies may run at the same time.
     */
    public void setInBetweenRunnable(Runnable r) {
        postExecuteRunnable = r;
    }

    @Override
    public void run() {
        if (itemsLoads != null) {
            final List<Loader> loaders = new ArrayList<>();

            for (Runnable itm : itemsLoads) {
                final Loader loader = new Loader(itm, postExecuteRunnable);
                loaders.add(loader);
                final Thread thread = new Thread(loader, "Multiload_runnable");
                final int mainThreadPriority = Looper.getMainLooper().getThread().getPriority();
                // Example: main priority 5 gives 4; at MIN_PRIORITY 1, 0 would be invalid, so 1 is
                // kept.
                final int priority = mainThreadPriority - 1 >= Thread.MIN_PRIORITY ? mainThreadPriority - 1 : mainThreadPriority;
                thread.setPriority(priority);
                thread.start();
            }

            for (Loader l : loaders) {
                synchronized (l) {
                    // The loop covers spurious wakeups and loaders that finished before the wait
                    // began; an interrupt is logged and waiting resumes.
                    while (!l.isFinish) {
                        try {
                            l.wait();
                        } catch (InterruptedException e) {
                            L.e(e);
                        }
                    }
                }
            }
        }
    }

    class Loader implements Runnable {
        private final Runnable itemsLoad;
        private Runnable postExecuteRunnable;
        public volatile boolean isFinish = false;

        public Loader(Runnable itemsLoad) {
            this.itemsLoad = itemsLoad;
        }

        public Loader(Runnable itemsLoad, Runnable postExecuteRunnable) {
            this.itemsLoad = itemsLoad;
            this.postExecuteRunnable = postExecuteRunnable;
        }

        @Override
        public void run() {
            // The loader holds its own monitor for the whole task: if the caller locked first, its
            // wait releases the monitor; otherwise it blocks until the task ends and then finds
            // isFinish true.
            synchronized (this) {
                itemsLoad.run();

                if (postExecuteRunnable != null) {
                    postExecuteRunnable.run();
                }
                isFinish = true;
                notifyAll();
            }
        }
    }
}
