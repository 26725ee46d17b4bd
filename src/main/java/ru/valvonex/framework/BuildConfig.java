package ru.valvonex.framework;

/**
 * Build configuration of the framework package. BaseIviApplication registers its package.
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "ru.valvonex.framework";

    private BuildConfig() {
    }
}
