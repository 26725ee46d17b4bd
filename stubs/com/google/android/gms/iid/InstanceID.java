// Stand-in for play-services-iid's InstanceID: there are no Google Play services here, so no token can be had.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    /**
     * Always fails with SERVICE_NOT_AVAILABLE.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
