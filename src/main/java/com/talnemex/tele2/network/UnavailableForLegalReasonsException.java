/*
 * Checked exception type that adds nothing beyond Exception itself.
 */
package com.talnemex.tele2.network;

public class UnavailableForLegalReasonsException extends Exception {
}
