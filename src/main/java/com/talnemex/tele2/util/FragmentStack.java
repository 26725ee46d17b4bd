package com.talnemex.tele2.util;

import android.app.FragmentManager;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FragmentTagListener} over a plain list of tags; the last tag is the top of the stack.
 */
public class FragmentStack implements FragmentTagListener {

    private static final String logTag = BradburyLogger.makeLogTag(FragmentStack.class);

    private final List<String> tags = new ArrayList<>();
    private int counter;

    @Override
    public void onTagAdded(String tag) {
        addTag(tag);
    }

    @Override
    public String createTag(String base) {
        return base + "_" + (++counter);
    }

    @Override
    public void addTag(String tag) {
        tags.add(tag);
    }

    @Override
    public void popLast(FragmentManager fragmentManager) {
        if (!tags.isEmpty()) {
            remove(fragmentManager, tags.remove(tags.size() - 1));
        }
    }

    @Override
    public void popAll(FragmentManager fragmentManager) {
        while (!tags.isEmpty()) {
            popLast(fragmentManager);
        }
    }

    @Override
    public void clear(FragmentManager fragmentManager) {
        popAll(fragmentManager);
    }

    @Override
    public void reset() {
        tags.clear();
    }

    @Override
    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public boolean hasEntries() {
        return !tags.isEmpty();
    }

    @Override
    public boolean hasSingleEntry() {
        return tags.size() == 1;
    }

    @Nullable
    protected String peekLast() {
        return tags.isEmpty() ? null : tags.get(tags.size() - 1);
    }

    /**
     * Tagged fragments are added to the back stack under their tag, so the entry is popped with
     * everything above it. A destroyed manager, or one that already saved its state, is left
     * alone and the tag is only forgotten.
     */
    private static void remove(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        try {
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            BradburyLogger.logWarning(logTag, " Can't pop " + tag + ": " + e.getMessage());
        }
    }
}
