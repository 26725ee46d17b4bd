package com.talnemex.tele2.util;

import android.app.FragmentManager;

/**
 * Keeps the tags of the fragments an activity shows in a container, in the order they were added,
 * so they can be removed again one by one or all at once.
 */
public interface FragmentTagListener {

    void onTagAdded(String tag);

    /**
     * A tag not yet used in this stack, built from the given base.
     */
    String createTag(String base);

    void addTag(String tag);

    void popLast(FragmentManager fragmentManager);

    void popAll(FragmentManager fragmentManager);

    /**
     * Removes the fragments of every tag, like popAll.
     */
    void clear(FragmentManager fragmentManager);

    /**
     * Forgets every tag without touching the fragments.
     */
    void reset();

    boolean isEmpty();

    boolean hasEntries();

    boolean hasSingleEntry();
}
