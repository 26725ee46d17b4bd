package ru.valvonex.framework.model.value;

/**
 * An object that Serializer keeps once per key in its pool. The key is made of the fields marked
 * {@link UniqueObjectField}.
 */
public interface UniqueObject {
    /**
     * @return true when an object already in the pool need not be read again.
     */
    boolean skipOnRead();
}
