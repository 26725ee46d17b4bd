/*
 * Empty abstract base class that declares no members.
 */
package com.talnemex.tele2.util;

public abstract class UtilBase {

}
