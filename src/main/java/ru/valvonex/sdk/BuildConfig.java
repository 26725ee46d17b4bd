package ru.valvonex.sdk;

/**
 * Build configuration of the SDK package. IviSdkApplication registers its package.
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "ru.valvonex.sdk";

    private BuildConfig() {
    }
}
