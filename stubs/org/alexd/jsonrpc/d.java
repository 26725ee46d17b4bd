// Stand-in for android-json-rpc's JSONRPCParams (org.alexd.jsonrpc.d, obfuscated), as its callers use it.
package org.alexd.jsonrpc;

public final class d {

    private d() {
    }

    /**
     * Protocol versions; the callers speak only JSON-RPC 2.0.
     */
    public enum a_2 {
        VERSION_2
    }
}
