package ru.valvonex.framework.utils;

/**
 * An enum that is written as its token. A token that matches no constant reads as the default.
 */
public interface TokenizedEnum<E> {
    String getToken();

    E getDefault();
}
