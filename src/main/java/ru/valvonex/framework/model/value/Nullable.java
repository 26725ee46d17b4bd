package ru.valvonex.framework.model.value;

/**
 * A value that may hold nothing.
 */
public interface Nullable {
    boolean isNull();
}
