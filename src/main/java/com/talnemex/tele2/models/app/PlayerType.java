/*
 * String constants naming the two player types, "ivi" and "bbl".
 */
package com.talnemex.tele2.models.app;

public class PlayerType {
    public static final String IVI = "ivi";
    public static final String BBL = "bbl";
}
