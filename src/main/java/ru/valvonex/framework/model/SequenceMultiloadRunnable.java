/*
 * Runs its loads one after another on the calling thread, running postExecuteRunnable after each
 * load rather than once; an exception stops the remaining loads.
 */
package ru.valvonex.framework.model;

public class SequenceMultiloadRunnable extends MultiloadRunnable {
    public SequenceMultiloadRunnable(boolean important, Runnable... loads) {
        super(important, loads);
    }

    @Override
    public void run() {
        if (itemsLoads != null) {
            for(final Runnable load : itemsLoads) {
                load.run();

                if (postExecuteRunnable != null) {
                    postExecuteRunnable.run();
                }
            }
        }
    }
}
