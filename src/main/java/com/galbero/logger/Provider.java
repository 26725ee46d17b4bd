/*
 * Supplies a non-null value on demand; LogUploader asks it for an executor on each start.
 */
package com.galbero.logger;

import android.support.annotation.NonNull;

interface Provider<T>
{
    @NonNull
    T get();
}
