/*
 * Declares a single refresh callback for implementing components.
 */
package com.talnemex.tele2.fragments;

public interface Refreshable {
    void refresh();
}
