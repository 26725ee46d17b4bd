package ru.valvonex.framework.utils;

/**
 * A task with a type. Tasks of one type are equal, so a {@link UniqueBlockingQueue} keeps only the
 * latest task of each type.
 */
public abstract class TypedRunnable implements Runnable {

    public abstract int getType();

    @Override
    public boolean equals(Object o) {
        return o instanceof TypedRunnable && ((TypedRunnable) o).getType() == getType();
    }

    @Override
    public int hashCode() {
        return getType();
    }
}
