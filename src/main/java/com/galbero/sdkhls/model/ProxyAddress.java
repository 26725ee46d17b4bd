/*
 * Immutable pair of proxy host and port, as returned by BradburyPlayer.getSystemProxy.
 */
package com.galbero.sdkhls.model;

public class ProxyAddress {

    public final String address;
    public final int port;

    public ProxyAddress(String address, int port) {
        this.address = address;
        this.port = port;
    }
}
