/*
 * Checked exception type with no fields or constructors of its own.
 */
package com.talnemex.tele2.util;

public class NoMoneyException extends Exception {
}
