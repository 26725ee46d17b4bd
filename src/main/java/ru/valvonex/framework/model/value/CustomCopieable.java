package ru.valvonex.framework.model.value;

/**
 * Copies what the {@link Value} fields do not cover. Copier calls it after the annotated fields.
 */
public interface CustomCopieable<T> {
    void copy(T src);
}
