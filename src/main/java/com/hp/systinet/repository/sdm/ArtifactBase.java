/*
 * Mutable bean holding an artifact's type descriptor, uuid, domain, time slice, revision state and
 * two database ids. The underscore accessors carry the property names that PropertyFilter reads by
 * reflection, so a filter on "_uuid" calls get_uuid. SdmGoofer reads the ids through get_presentId
 * and get_localId.
 */
package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Date;

/**
 * An artifact as the repository returns it: its type, uuid, domain, revision and database ids.
 */
public class ArtifactBase {
    private ArtifactDescriptor artifactDescriptor;
    private Uuid uuid;
    private String domainId;
    private Date sliceTime;
    /**
     * Starts true, so an artifact counts as the latest revision until set otherwise; the traversal
     * tests set it false together with revisionTimestampTo to read relations as of an older
     * revision.
     */
    private boolean lastRevision = true;
    private Date revisionTimestampTo;
    private Long presentId;
    private Long localId;

    public ArtifactDescriptor getArtifactDescriptor() {
        return artifactDescriptor;
    }

    public void setArtifactDescriptor(ArtifactDescriptor artifactDescriptor) {
        this.artifactDescriptor = artifactDescriptor;
    }

    public String get_artifactSdmName() {
        // Derived from the descriptor rather than stored, so setArtifactDescriptor must come
        // first; with no descriptor this throws NullPointerException.
        return getArtifactDescriptor().getSdmName();
    }

    public Uuid get_uuid() {
        return uuid;
    }

    public void set_uuid(Uuid uuid) {
        this.uuid = uuid;
    }

    public String get_domainId() {
        return domainId;
    }

    public void set_domainId(String domainId) {
        this.domainId = domainId;
    }

    /**
     * The instant a historical artifact was read at, or null for the current state.
     */
    public Date get_sliceTime() {
        return sliceTime;
    }

    public void set_sliceTime(Date sliceTime) {
        this.sliceTime = sliceTime;
    }

    public boolean is_lastRevision() {
        return lastRevision;
    }

    public void set_lastRevision(boolean lastRevision) {
        this.lastRevision = lastRevision;
    }

    /**
     * When an older revision stopped being the current one.
     */
    public Date get_revisionTimestampTo() {
        return revisionTimestampTo;
    }

    public void set_revisionTimestampTo(Date revisionTimestampTo) {
        this.revisionTimestampTo = revisionTimestampTo;
    }

    public Long get_presentId() {
        return presentId;
    }

    public void set_presentId(Long presentId) {
        this.presentId = presentId;
    }

    public Long get_localId() {
        return localId;
    }

    public void set_localId(Long localId) {
        this.localId = localId;
    }
}
