package com.hp.systinet.platform.sdm.internal;

import com.hp.systinet.repository.sdm.ArtifactBase;

/**
 * Reads the database ids that an artifact carries.
 */
public class SdmGoofer {
    public static Long getPresentId(ArtifactBase artifact) {
        return artifact.get_presentId();
    }

    public static Long getLocalId(ArtifactBase artifact) {
        return artifact.get_localId();
    }
}
