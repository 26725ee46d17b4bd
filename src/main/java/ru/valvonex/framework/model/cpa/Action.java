package ru.valvonex.framework.model.cpa;

/**
 * What the user did, as sent to the CPA partner.
 */
public enum Action {
    VIEW, EST, TVOD, SVOD
}
