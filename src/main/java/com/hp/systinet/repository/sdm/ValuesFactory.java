package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Makes property values from their text.
 */
public class ValuesFactory {
    public Uuid toUuid(String uuid) {
        return new Uuid(uuid);
    }
}
