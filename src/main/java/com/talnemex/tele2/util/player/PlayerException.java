/*
 * Unchecked exception carrying player error text for crash reports.
 */
package com.talnemex.tele2.util.player;

class PlayerException extends RuntimeException {
    PlayerException(String text) {
        super(text);
    }
}
