package com.hp.systinet.repository.sdm.properties;

/**
 * Uuid of an artifact, a value compared by its text.
 */
public class Uuid {
    private final String value;

    public Uuid(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Uuid && value.equals(((Uuid) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
