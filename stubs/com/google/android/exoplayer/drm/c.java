// Stand-in for ExoPlayer r1.5's MediaDrmCallback (com.google.android.exoplayer.drm.c, obfuscated).
package com.google.android.exoplayer.drm;

import android.media.MediaDrm;

import java.util.UUID;

public interface c {
    byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws Exception;
}
