package com.hp.systinet.repository.traversal.model;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.TraversalRuleSetStorage;
import com.hp.systinet.repository.traversal.rule.exception.NoSuchTraversalRuleSetException;

import java.util.ArrayList;
import java.util.List;

/**
 * Projects a rule set onto one artifact type of the model.
 */
public class TraversalRuleSetToModelProjection {
    /**
     * Returns the (relationship property, allowed far-end types) pairs of the rule set for the
     * artifact type, followed by those of each included rule set, looked up in storage.
     *
     * @throws NoSuchTraversalRuleSetException when storage does not know an included name
     */
    public List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> getTraversedRelationsWithList(
            NamedTraversalRuleSet ruleSet, ArtifactDescriptor artifactDescriptor,
            TraversalRuleSetStorage storage) {
        List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> result =
            new ArrayList<Pair<PropertyDescriptor, List<ArtifactDescriptor>>>(
                ruleSet.getRules(artifactDescriptor.getSdmName()));
        for (String includedName : ruleSet.getIncludedRuleSets()) {
            NamedTraversalRuleSet included = storage.getTraversalRuleSet(includedName);
            if (included == null) {
                throw new NoSuchTraversalRuleSetException(includedName);
            }
            result.addAll(getTraversedRelationsWithList(included, artifactDescriptor, storage));
        }
        return result;
    }
}
