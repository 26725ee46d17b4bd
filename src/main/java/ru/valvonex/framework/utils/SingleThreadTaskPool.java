/*
 * Runs submitted tasks one at a time, in queue order, on a single worker thread that blocks on the
 * given queue between tasks. Call start once, because a Thread cannot be started twice. stop
 * interrupts the worker and drops anything still queued.
 */
package ru.valvonex.framework.utils;

import java.util.concurrent.BlockingQueue;

import junit.framework.Assert;

public class SingleThreadTaskPool<Task extends Runnable> implements Runnable {
    private final BlockingQueue<Task> mTasks;
    private final Thread mThread;

    public SingleThreadTaskPool(BlockingQueue<Task> blockingQueue) {
        Assert.assertNotNull(blockingQueue);
        mTasks = blockingQueue;
        mThread = new Thread(this, "single_thread_pool");
    }

    public void start() {
        mThread.start();
    }

    public void stop() {
        mThread.interrupt();
        // обрубаем просто все задачи
        mTasks.clear();
    }

    public void submit(Task task) {
        // add throws rather than waits if a bounded queue is full.
        mTasks.add(task);
    }

    public void clear() {
        mTasks.clear();
    }

    @Override
    public void run() {
        Task runnable;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // take blocks until a task arrives, and an interrupt while waiting ends the loop
                // through the catch below.
                runnable = mTasks.take();
                try {
                    // Exceptions from a task are swallowed, so one failing task does not end the
                    // worker thread.
                    runnable.run();
                } catch (Exception ex) {
                    // not interested
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
