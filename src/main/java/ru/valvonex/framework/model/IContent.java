package ru.valvonex.framework.model;

/**
 * A content item and the ways it can be watched.
 */
public interface IContent {
    int getId();

    boolean isAvailable();

    boolean hasAvod();

    boolean hasEst();

    boolean hasTvod();

    boolean hasSvod();

    boolean hasFree();

    boolean hasPaid();

    boolean hasBlockbuster();
}
