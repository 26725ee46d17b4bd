// Stand-in for android-json-rpc's JSONRPCException (org.alexd.jsonrpc), as its callers use it.
package org.alexd.jsonrpc;

/**
 * Thrown when a call fails. For an error answer the message is the JSON text of the "error" member.
 */
public class JSONRPCException extends Exception {

    public JSONRPCException(String message) {
        super(message);
    }

    public JSONRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
