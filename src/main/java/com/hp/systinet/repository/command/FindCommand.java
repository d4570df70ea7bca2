package com.hp.systinet.repository.command;

import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;

import java.util.Date;

/**
 * Asks the repository for artifacts of one type ("artifactBase" means any type) that a filter
 * accepts, in the current state or, when historical, at a slice time.
 */
public class FindCommand {
    private final String artifactType;
    private boolean historical;
    private Date sliceTime;
    private ArtifactFilter filter;

    public FindCommand(String artifactType) {
        this.artifactType = artifactType;
    }

    public String getArtifactType() {
        return artifactType;
    }

    public boolean isHistorical() {
        return historical;
    }

    public void setHistorical(boolean historical) {
        this.historical = historical;
    }

    public Date getSliceTime() {
        return sliceTime;
    }

    public void setSliceTime(Date sliceTime) {
        this.sliceTime = sliceTime;
    }

    public ArtifactFilter getFilter() {
        return filter;
    }

    public void setFilter(ArtifactFilter filter) {
        this.filter = filter;
    }
}
