/*
 * Static helpers that read an ArtifactBaseGraph's constructor inputs and incomplete set through
 * its package-visible fields, returning new collections so callers cannot change the graph through
 * the results. Each first checks the graph's type; another implementation or null fails with
 * IllegalArgumentException.
 */
package com.hp.systinet.repository.traversal.service.graph.impl;

import com.hp.systinet.lang.Triplet;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;

public class ArtifactBaseGraphAccessor {
    public static List<ArtifactBase> extractNodes(DirectedGraph<ArtifactBase> graph) {
        Validate.isTrue(graph instanceof ArtifactBaseGraph, "Not supported implementation of directed graph!");
        // Keeps the artifact list's order, so the root stays first and duplicates are preserved.
        return new ArrayList<ArtifactBase>(((ArtifactBaseGraph) graph).initArtifacts);
    }

    public static Set<Triplet<String, String, String>> extractEdges(DirectedGraph<ArtifactBase> graph) {
        Validate.isTrue(graph instanceof ArtifactBaseGraph, "Not supported implementation of directed graph!");
        // Returned as a set, so triplets that Triplet's equals treats as equal collapse into one.
        return new HashSet<Triplet<String, String, String>>(((ArtifactBaseGraph) graph).initRelations);
    }

    public static Set<String> extractIncompletes(DirectedGraph<ArtifactBase> graph) {
        Validate.isTrue(graph instanceof ArtifactBaseGraph, "Not supported implementation of directed graph!");
        return new HashSet<String>(((ArtifactBaseGraph) graph).incompletes);
    }
}
