/*
 * Wraps an Android Context with an app version, version info and a typed data payload, all fixed
 * at construction. fork builds a new context on the same base context and version fields but with
 * a payload of any type, leaving this instance unchanged.
 */
package ru.valvonex.framework.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.valvonex.framework.model.value.VersionInfo;

public class IviContext<T> extends ContextWrapper {
    public final int AppVersion;
    public final VersionInfo VersionInfo;
    public final T Data;

    public IviContext(@NonNull Context context,
                      int appVersion,
                      @NonNull VersionInfo versionInfo,
                      @Nullable T data) {
        super(context);

        AppVersion = appVersion;
        VersionInfo = versionInfo;
        Data = data;
    }

    /**
     * The new context wraps getBaseContext() rather than this wrapper, so repeated forks never
     * stack wrappers.
     */
    public <D> IviContext<D> fork(D data) {
        return new IviContext<D>(getBaseContext(), AppVersion, VersionInfo, data);
    }
}
