/*
 * Callback reporting network connectivity changes as one of four connection types.
 */
package com.talnemex.tele2.network;

public interface ConnectionListener {
    enum ConnectionType {DISABLE, MOBILE, WIFI, WIMAX} ;
    void onConnectionChanged(ConnectionType connectionType);
}
