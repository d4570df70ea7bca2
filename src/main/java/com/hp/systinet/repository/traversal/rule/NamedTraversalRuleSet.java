package com.hp.systinet.repository.traversal.rule;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named rules of a traversal: for each artifact type, the relationship properties to follow, each
 * with the artifact types allowed at its far end, and the names of other rule sets whose rules it
 * includes.
 */
public class NamedTraversalRuleSet {
    private final String name;
    private final Map<String, List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>>> rules =
        new HashMap<String, List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>>>();
    private final List<String> includedRuleSets = new ArrayList<String>();

    public NamedTraversalRuleSet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Lets a traversal follow property (outgoing or incoming) from artifacts of artifactType to
     * artifacts of the far-end types.
     */
    public void addRule(ArtifactDescriptor artifactType, PropertyDescriptor property,
            ArtifactDescriptor... farEndTypes) {
        List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> typeRules =
            rules.get(artifactType.getSdmName());
        if (typeRules == null) {
            typeRules = new ArrayList<Pair<PropertyDescriptor, List<ArtifactDescriptor>>>();
            rules.put(artifactType.getSdmName(), typeRules);
        }
        typeRules.add(new Pair<PropertyDescriptor, List<ArtifactDescriptor>>(
                property, Arrays.asList(farEndTypes)));
    }

    /**
     * Returns this rule set's own rules for the artifact type, without those of included sets.
     */
    public List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> getRules(String artifactType) {
        List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> typeRules = rules.get(artifactType);
        return typeRules == null
            ? Collections.<Pair<PropertyDescriptor, List<ArtifactDescriptor>>>emptyList()
            : typeRules;
    }

    public void addIncludedRuleSet(String ruleSetName) {
        includedRuleSets.add(ruleSetName);
    }

    public List<String> getIncludedRuleSets() {
        return includedRuleSets;
    }
}
