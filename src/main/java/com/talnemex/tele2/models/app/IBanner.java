/*
 * Minimal banner contract: an image URL and a title, both as strings.
 */
package com.talnemex.tele2.models.app;

public interface IBanner {
    String getImageUrl();

    String getTitle();
}
