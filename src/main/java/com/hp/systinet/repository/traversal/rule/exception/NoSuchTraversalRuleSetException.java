package com.hp.systinet.repository.traversal.rule.exception;

/**
 * Thrown when no traversal rule set of the name exists.
 */
public class NoSuchTraversalRuleSetException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoSuchTraversalRuleSetException(String ruleSetName) {
        super("No such traversal rule set: " + ruleSetName);
    }
}
