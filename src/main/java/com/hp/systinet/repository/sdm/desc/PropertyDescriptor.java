package com.hp.systinet.repository.sdm.desc;

/**
 * A relationship property of the repository model. It comes as a pair, the outgoing property and
 * its incoming inverse, each the other's inverse.
 */
public class PropertyDescriptor {
    private final String sdmName;
    private final boolean incomingRelationship;
    private final PropertyDescriptor inversePropertyDescriptor;

    /**
     * Builds the outgoing property sdmName together with its incoming inverse inverseSdmName, which
     * getInversePropertyDescriptor returns.
     */
    public PropertyDescriptor(String sdmName, String inverseSdmName) {
        this.sdmName = sdmName;
        this.incomingRelationship = false;
        this.inversePropertyDescriptor = new PropertyDescriptor(inverseSdmName, this);
    }

    private PropertyDescriptor(String sdmName, PropertyDescriptor outgoing) {
        this.sdmName = sdmName;
        this.incomingRelationship = true;
        this.inversePropertyDescriptor = outgoing;
    }

    public String getSdmName() {
        return sdmName;
    }

    public boolean isIncomingRelationship() {
        return incomingRelationship;
    }

    public PropertyDescriptor getInversePropertyDescriptor() {
        return inversePropertyDescriptor;
    }
}
