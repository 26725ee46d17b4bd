package ru.valvonex.framework.media.base;

public enum PreferredPlayer {
    NOT_DEFINED,
    STANDARD_PLAYER,
    EXO_PLAYER
}
