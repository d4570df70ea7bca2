package com.hp.systinet.repository.sdm.desc;

/**
 * An artifact type of the repository model.
 */
public class ArtifactDescriptor {
    private final String sdmName;

    public ArtifactDescriptor(String sdmName) {
        this.sdmName = sdmName;
    }

    public String getSdmName() {
        return sdmName;
    }
}
