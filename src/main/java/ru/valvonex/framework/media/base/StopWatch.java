/*
 * Measures time in milliseconds with pause and stop, and lets callers add corrections to the
 * total. elapsed holds finished RUNNING spans, and while RUNNING the live span since startTime is
 * added on read. All methods synchronize on the instance.
 */
package ru.valvonex.framework.media.base;

public class StopWatch {
    private State state = State.IDLE;
    private long startTime = -1;
    private long elapsed = 0;

    /**
     * Does not clear elapsed, so starting again after a pause resumes from the current total.
     */
    public synchronized void start() {
        startTime = System.currentTimeMillis();
        state = State.RUNNING;
    }

    /**
     * Adds to the total in any state, negative deltas included; only reset clears it.
     */
    public synchronized void addCorrection(long delta) {
        elapsed += delta;
    }

    /**
     * Folds the running span into elapsed, and a repeat call while PAUSED or STOPPED just returns
     * the total. Example: start at 1000 and pause at 4500 gives 3500.
     */
    public synchronized long pause() {
        if (state == State.IDLE) {
            return 0;
        } else if (state == State.RUNNING) {
            elapsed += System.currentTimeMillis() - startTime;
            state = State.PAUSED;
        }
        return elapsed;
    }

    public synchronized long stop() {
        if (state == State.IDLE) {
            return 0;
        } else if (state == State.RUNNING) {
            elapsed += System.currentTimeMillis() - startTime;
            state = State.STOPPED;
        }
        return elapsed;
    }

    public synchronized void reset() {
        elapsed = 0;
        state = State.IDLE;
    }

    public synchronized long getElapsedTime() {
        if (state == State.IDLE) {
            return 0;
        }
        final long currentTime = System.currentTimeMillis();
        return state == State.RUNNING
                ? (currentTime - startTime + elapsed)
                : elapsed;
    }

    public synchronized int getElapsedTimeSecs() {
        // Rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2.
        return (int)Math.round(getElapsedTime() / 1000d);
    }

    @Override
    public synchronized String toString() {
        return String.format("%s result:%s elapsed: %s start: %s, obj: %s",
                state, getElapsedTimeSecs(), elapsed, startTime, super.toString());
    }

    public static enum State {
        IDLE, RUNNING, PAUSED, STOPPED
    }
}
