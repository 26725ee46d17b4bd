/*
 * Declares no members; implementing it only marks a type.
 */
package com.talnemex.tele2.models.ivi;

public interface ICategory {

}
