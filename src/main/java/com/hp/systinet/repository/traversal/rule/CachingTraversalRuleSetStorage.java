/*
 * Memoizes another storage in a HashMap, so repeated lookups of a name return the same rule set
 * instance without asking the wrapped storage again.
 */
package com.hp.systinet.repository.traversal.rule;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a storage and asks it once per name, an unknown name included.
 */
public class CachingTraversalRuleSetStorage implements TraversalRuleSetStorage {
    private final TraversalRuleSetStorage storage;
    private final Map<String, NamedTraversalRuleSet> cache = new HashMap<String, NamedTraversalRuleSet>();

    public CachingTraversalRuleSetStorage(TraversalRuleSetStorage storage) {
        this.storage = storage;
    }

    public NamedTraversalRuleSet getTraversalRuleSet(String name) {
        // containsKey, not a null result from get, decides whether to ask, so an unknown name's
        // null answer is cached as well.
        if (!cache.containsKey(name)) {
            cache.put(name, storage.getTraversalRuleSet(name));
        }
        return cache.get(name);
    }
}
