/*
 * Immutable record of one relation as seen from a local artifact: the relation name, its validity
 * interval, the ids at both ends, and the uuid, type and domain of the artifact at the other end.
 * The values are set once in the constructor and then only read through getters.
 */
package com.hp.systinet.repository.traversal.service.dao;

public class RelationDescriptor {

    private final String name;
    private final Long createdOn;
    /**
     * Null when the relation has not been obsoleted; the DAO mappers pass null exactly when the
     * obsoletedOn column is null.
     */
    private final Long obsoleteOn;

    private final long artifactId;
    private final long otherSideId;

    private final String otherSideUuid;
    private final String otherSideType;
    private final String otherDomain;

    /**
     * True when artifactId is the relation's source and otherSideId its target; false means the
     * reverse, as set by the incoming mapper.
     */
    private final boolean outgoing;
    private final boolean deleted;
    
    public RelationDescriptor(String name, 
                                Long createdOn, Long obsoleteOn, 
                                long artifactId, long otherSideId,
                                String otherSideUuid, String otherSideType, String otherDomain,
                                boolean outgoing, boolean deleted) {
        this.name = name;
        this.createdOn = createdOn;
        this.obsoleteOn = obsoleteOn;
        this.artifactId = artifactId;
        this.otherSideId = otherSideId;
        this.otherSideUuid = otherSideUuid;
        this.otherSideType = otherSideType;
        this.otherDomain = otherDomain;
        this.outgoing = outgoing;
        this.deleted = deleted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public long getArtifactId() {
        return artifactId;
    }

    public Long getCreatedOn() {
        return createdOn;
    }

    public String getName() {
        return name;
    }

    public Long getObsoleteOn() {
        return obsoleteOn;
    }

    public String getOtherDomain() {
        return otherDomain;
    }

    public long getOtherSideId() {
        return otherSideId;
    }

    public String getOtherSideType() {
        return otherSideType;
    }

    public String getOtherSideUuid() {
        return otherSideUuid;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    /**
     * For artifactId 12, name "uses" and otherSideId 34 this yields "12-<uses>-34 uuid: ... type:
     * ..."; the direction flag is not printed.
     */
    public String toString() {
        return Long.toString(artifactId) + "-<" + name + ">-" + Long.toString(otherSideId) + " uuid: " + otherSideUuid + " type: " + otherSideType;
    }

}
