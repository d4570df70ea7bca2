package com.hp.systinet.repository.traversal.service;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.TraversalRuleSetStorage;

/**
 * Traverses the repository from starting artifacts along the relations that a rule set allows.
 */
public interface ArtifactTraversalService {

    /**
     * Receives the artifacts of a streamed traversal.
     */
    interface ArtifactCallbackProcessor {
        void onBegin();

        /**
         * Called once for each artifact reached, the starting ones excluded.
         */
        void onArtifact(ArtifactBase artifact);

        void onEnd();
    }

    /**
     * Returns the complete graph reached from one artifact by the rule set.
     */
    DirectedGraph<ArtifactBase> traverseRepository(ArtifactBase startingArtifact,
            NamedTraversalRuleSet traversalRuleSet, TraversalRuleSetStorage storage);

    /**
     * Returns the graph that the command describes.
     */
    DirectedGraph<ArtifactBase> traverseRepository(TraversalCommand traversalCommand);

    /**
     * Hands each reached artifact to the callback and keeps no graph.
     */
    void traverseRepository(TraversalCommand traversalCommand, ArtifactCallbackProcessor callback);
}
