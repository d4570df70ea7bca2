/*
 * Mutable parameter object for ArtifactTraversalService.traverseRepository: it is built from a
 * rule set and one starting artifact, then adjusted through setters. It holds no logic; the
 * limits, flags, graph type and initial graph take effect only as the service reads them, and the
 * traversal tests show each of them narrowing or widening the reached set.
 */
package com.hp.systinet.repository.traversal.service;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.TraversalRuleSetStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * What a traversal starts from and how far it goes. Maximal depth and minimal threshold are -1,
 * unlimited, unless set. A rule set wins over a rule set name.
 */
public class TraversalCommand {

    /**
     * COMPLETE keeps every edge found; ACYCLIC drops the edges that close a cycle.
     */
    public enum GraphType { COMPLETE, ACYCLIC }

    /**
     * The constructor adds to this list and getStartingArtifacts hands out the same list, so
     * callers may append further starting artifacts; setStartingArtifacts replaces it outright,
     * dropping the constructor's artifact.
     */
    private List<ArtifactBase> startingArtifacts = new ArrayList<ArtifactBase>();
    private NamedTraversalRuleSet traversalRuleSet;
    /**
     * Consulted when traversalRuleSet is null; the traversal tests resolve it against the
     * command's storage and expect NoSuchTraversalRuleSetException for an unknown name.
     */
    private String traversalRuleSetName;
    private TraversalRuleSetStorage traversalRuleSetStorage;
    private DirectedGraph<ArtifactBase> initialGraph;
    /**
     * -1 means unlimited, and 0 keeps only the starting artifacts, left incomplete; the tests
     * expect values below -1 to be refused with IllegalArgumentException.
     */
    private int maximalDepth = -1;
    private int minimalThreshold = -1;
    /**
     * Both default to false, so artifacts of other domains and deleted artifacts are skipped
     * unless enabled.
     */
    private boolean crossDomainAllowed;
    private boolean fetchDeleted;
    /**
     * COMPLETE by default; such a graph can contain cycles, as between a service and its contact.
     */
    private GraphType graphType = GraphType.COMPLETE;

    public TraversalCommand(NamedTraversalRuleSet traversalRuleSet, ArtifactBase startingArtifact) {
        this.traversalRuleSet = traversalRuleSet;
        this.startingArtifacts.add(startingArtifact);
    }

    public List<ArtifactBase> getStartingArtifacts() {
        return startingArtifacts;
    }

    public void setStartingArtifacts(List<ArtifactBase> startingArtifacts) {
        this.startingArtifacts = startingArtifacts;
    }

    public NamedTraversalRuleSet getTraversalRuleSet() {
        return traversalRuleSet;
    }

    public void setTraversalRuleSet(NamedTraversalRuleSet traversalRuleSet) {
        this.traversalRuleSet = traversalRuleSet;
    }

    public String getTraversalRuleSetName() {
        return traversalRuleSetName;
    }

    public void setTraversalRuleSetName(String traversalRuleSetName) {
        this.traversalRuleSetName = traversalRuleSetName;
    }

    public TraversalRuleSetStorage getTraversalRuleSetStorage() {
        return traversalRuleSetStorage;
    }

    public void setTraversalRuleSetStorage(TraversalRuleSetStorage traversalRuleSetStorage) {
        this.traversalRuleSetStorage = traversalRuleSetStorage;
    }

    /**
     * An earlier result to continue; its root sets the domain and time slice.
     */
    public DirectedGraph<ArtifactBase> getInitialGraph() {
        return initialGraph;
    }

    public void setInitialGraph(DirectedGraph<ArtifactBase> initialGraph) {
        this.initialGraph = initialGraph;
    }

    public int getMaximalDepth() {
        return maximalDepth;
    }

    public void setMaximalDepth(int maximalDepth) {
        this.maximalDepth = maximalDepth;
    }

    /**
     * No further layer is expanded once the graph holds this many nodes.
     */
    public int getMinimalThreshold() {
        return minimalThreshold;
    }

    public void setMinimalThreshold(int minimalThreshold) {
        this.minimalThreshold = minimalThreshold;
    }

    public boolean isCrossDomainAllowed() {
        return crossDomainAllowed;
    }

    public void setCrossDomainAllowed(boolean crossDomainAllowed) {
        this.crossDomainAllowed = crossDomainAllowed;
    }

    public boolean isFetchDeleted() {
        return fetchDeleted;
    }

    public void setFetchDeleted(boolean fetchDeleted) {
        this.fetchDeleted = fetchDeleted;
    }

    public GraphType getGraphType() {
        return graphType;
    }

    public void setGraphType(GraphType graphType) {
        this.graphType = graphType;
    }
}
