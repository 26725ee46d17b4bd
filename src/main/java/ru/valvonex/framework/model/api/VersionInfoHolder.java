/*
 * The simplest provider: the app version is fixed at construction, and the last fetched
 * VersionInfo lives in a volatile field. A value set from the request callback's thread is
 * therefore visible to readers on other threads.
 */
package ru.valvonex.framework.model.api;

import ru.valvonex.framework.model.value.VersionInfo;

public class VersionInfoHolder extends BaseVersionInfoProvider {

    private final int mAppVersion;

    private volatile VersionInfo mVersionInfo;

    public VersionInfoHolder(final int appVersion) {
        mAppVersion = appVersion;
    }

    @Override
    protected int getAppVersion() {
        return mAppVersion;
    }

    @Override
    protected VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    @Override
    protected void setVersionInfo(final VersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }
}
