/*
 * Receives app-wide foreground and background transitions from ForegroundTracker.
 */
package com.galbero.logger;

public interface LifecycleListener
{
    void onStart();
    void onStop();
}
