/*
 * Checks how TraversalRuleSetToModelProjection merges a rule set with its included sets for one
 * artifact type, and that an included name the storage cannot resolve fails.
 */
package com.hp.systinet.repository.traversal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.TraversalRuleSetStorage;
import com.hp.systinet.repository.traversal.rule.exception.NoSuchTraversalRuleSetException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TraversalRuleSetToModelProjectionTest {
    private final ArtifactDescriptor service = new ArtifactDescriptor("service");
    private final ArtifactDescriptor contact = new ArtifactDescriptor("contact");
    private final PropertyDescriptor uses = new PropertyDescriptor("uses", "usedBy");
    private final PropertyDescriptor owner = new PropertyDescriptor("owner", "owns");

    @Test
    public void includedRuleSetsComeThroughStorage() {
        final NamedTraversalRuleSet included = new NamedTraversalRuleSet("owners");
        included.addRule(service, owner, contact);
        // A contact rule in the included set, which projecting for service must leave out.
        included.addRule(contact, owner.getInversePropertyDescriptor(), service);
        NamedTraversalRuleSet ruleSet = new NamedTraversalRuleSet("main");
        ruleSet.addRule(service, uses, service, contact);
        ruleSet.addIncludedRuleSet("owners");
        TraversalRuleSetStorage storage = new TraversalRuleSetStorage() {
            public NamedTraversalRuleSet getTraversalRuleSet(String name) {
                // Storage knows only "owners", so the included set can be reached only by name
                // through it.
                return "owners".equals(name) ? included : null;
            }
        };

        List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> relations =
            new TraversalRuleSetToModelProjection().getTraversedRelationsWithList(ruleSet, service, storage);

        // Two pairs: main's own uses rule, then the owners set's service rule; the contact rule is
        // not for service and drops out.
        assertEquals(2, relations.size());
        // assertSame shows the descriptor instances pass through unchanged, with own rules before
        // included ones.
        assertSame(uses, relations.get(0).getFirst());
        assertEquals(Arrays.asList(service, contact), relations.get(0).getSecond());
        assertSame(owner, relations.get(1).getFirst());
        assertEquals(Arrays.asList(contact), relations.get(1).getSecond());
    }

    @Test(expected = NoSuchTraversalRuleSetException.class)
    public void unknownIncludedNameThrows() {
        NamedTraversalRuleSet ruleSet = new NamedTraversalRuleSet("main");
        // The set has no rules of its own, so the failure can come only from resolving the
        // included name.
        ruleSet.addIncludedRuleSet("missing");
        new TraversalRuleSetToModelProjection().getTraversedRelationsWithList(ruleSet, service,
                new TraversalRuleSetStorage() {
                    public NamedTraversalRuleSet getTraversalRuleSet(String name) {
                        // Returns null for every name, which the projection turns into
                        // NoSuchTraversalRuleSetException.
                        return null;
                    }
                });
    }
}
