/*
 * Declares an empty content model type with no fields or behaviour.
 */
package com.talnemex.tele2.models.ivi.content;

public class ContentIvi {

}
