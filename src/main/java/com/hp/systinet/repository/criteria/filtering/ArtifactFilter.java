package com.hp.systinet.repository.criteria.filtering;

import com.hp.systinet.lang.Filter;
import com.hp.systinet.repository.sdm.ArtifactBase;

/**
 * Decides whether an artifact matches.
 */
public abstract class ArtifactFilter implements Filter<ArtifactBase> {
    /**
     * Returns a filter that matches when this filter or the other one does.
     */
    public ArtifactFilter combineOr(final ArtifactFilter other) {
        final ArtifactFilter self = this;
        return new ArtifactFilter() {
            public boolean accept(ArtifactBase artifact) {
                return self.accept(artifact) || other.accept(artifact);
            }
        };
    }
}
