package com.hp.systinet.repository.traversal.rule;

/**
 * Where named traversal rule sets are kept.
 */
public interface TraversalRuleSetStorage {
    /**
     * Returns the rule set of that name, or null when there is none.
     */
    NamedTraversalRuleSet getTraversalRuleSet(String name);
}
