package com.hp.systinet.repository.criteria.filtering;

import com.hp.systinet.repository.sdm.ArtifactBase;

/**
 * Matches an artifact whose property equals the value. The property is read through its getter,
 * "get" followed by the property name (get_uuid for _uuid).
 */
public class PropertyFilter extends ArtifactFilter {
    private final String propertyName;
    private final Object value;

    public PropertyFilter(String propertyName, Object value) {
        this.propertyName = propertyName;
        this.value = value;
    }

    public boolean accept(ArtifactBase artifact) {
        try {
            Object property = artifact.getClass().getMethod("get" + propertyName).invoke(artifact);
            return value == null ? property == null : value.equals(property);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read property " + propertyName, e);
        }
    }
}
