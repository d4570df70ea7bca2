/*
 * Builds ArtifactBaseGraph instances from short uuid strings and checks the graph view it exposes.
 * That view covers the root, filtered node lists, incoming and outgoing edge lists, the
 * fully-expanded flag, the DAG derived by getDAG, and DirectedGraphHelper.isAcyclic. Helper
 * methods turn "source>target" strings into (name, source uuid, target uuid) triplets. They also
 * turn the returned nodes and edges back into sets of uuid strings, so assertions ignore list
 * order. The last test checks that ArtifactBaseGraphAccessor refuses a graph of any other class.
 */
package com.hp.systinet.repository.traversal.service.graph.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.lang.Filter;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.graph.DirectedGraphEdge;
import com.hp.systinet.repository.traversal.graph.DirectedGraphNode;
import com.hp.systinet.repository.traversal.service.helper.DirectedGraphHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class ArtifactBaseGraphTest {

    private static List<ArtifactBase> artifacts(String... uuids) {
        List<ArtifactBase> result = new ArrayList<ArtifactBase>();
        for (String uuid : uuids) {
            ArtifactBase artifact = new ArtifactBase();
            artifact.set_uuid(new Uuid(uuid));
            // The type comes from the first letter: "s…" gives service and anything else gives
            // contact, which the service filter test relies on.
            artifact.setArtifactDescriptor(new ArtifactDescriptor(uuid.startsWith("s") ? "service" : "contact"));
            result.add(artifact);
        }
        return result;
    }

    /** Edges from "source>target" strings, all named "uses". */
    private static List<Triplet<String, String, String>> edges(String... pairs) {
        List<Triplet<String, String, String>> result = new ArrayList<Triplet<String, String, String>>();
        for (String pair : pairs) {
            String[] ends = pair.split(">");
            // Triplet order is name, source, target; "s1>c1" splits into source s1 and target c1.
            result.add(new Triplet<String, String, String>("uses", ends[0], ends[1]));
        }
        return result;
    }

    /**
     * Collecting into a set drops order and duplicates, so only membership is compared.
     */
    private static Set<String> uuids(List<DirectedGraphNode<ArtifactBase>> nodes) {
        Set<String> result = new HashSet<String>();
        for (DirectedGraphNode<ArtifactBase> node : nodes) {
            result.add(node.getNodeContent().get_uuid().toString());
        }
        return result;
    }

    private static Set<String> edgeSet(List<DirectedGraphEdge<ArtifactBase>> edges) {
        Set<String> result = new HashSet<String>();
        for (DirectedGraphEdge<ArtifactBase> edge : edges) {
            // Renders each edge in the same "source>target" notation that edges() takes, so
            // expected sets can be written the same way.
            result.add(edge.getSourceNode().getNodeContent().get_uuid() + ">"
                    + edge.getTargetNode().getNodeContent().get_uuid());
        }
        return result;
    }

    /**
     * Takes the first node whose uuid matches; the uuid must exist in the graph.
     */
    private static DirectedGraphNode<ArtifactBase> node(DirectedGraph<ArtifactBase> graph, final String uuid) {
        return graph.getNodes(new Filter<DirectedGraphNode<ArtifactBase>>() {
            public boolean accept(DirectedGraphNode<ArtifactBase> node) {
                return node.getNodeContent().get_uuid().toString().equals(uuid);
            }
        }).get(0);
    }

    @Test
    public void graphHoldsNodesEdgesAndIncompletes() {
        // The third argument lists uuids whose nodes report not fully expanded, here only c2.
        ArtifactBaseGraph graph = new ArtifactBaseGraph(artifacts("s1", "c1", "c2"),
                edges("s1>c1", "s1>c2", "c2>c1"), new HashSet<String>(Arrays.asList("c2")));

        // The root is s1, the first artifact passed in.
        assertEquals("s1", graph.getRootNode().getNodeContent().get_uuid().toString());
        // A null filter returns every node.
        assertEquals(new HashSet<String>(Arrays.asList("s1", "c1", "c2")), uuids(graph.getNodes(null)));
        assertEquals(Collections.singleton("s1"), uuids(graph.getNodes(new Filter<DirectedGraphNode<ArtifactBase>>() {
            public boolean accept(DirectedGraphNode<ArtifactBase> node) {
                return node.getNodeContent().get_artifactSdmName().equals("service");
            }
        })));

        DirectedGraphNode<ArtifactBase> c1 = node(graph, "c1");
        // true selects incoming edges and false selects outgoing ones; c1 is only ever a target,
        // so its outgoing list is empty.
        assertEquals(new HashSet<String>(Arrays.asList("s1>c1", "c2>c1")), edgeSet(c1.getEdges(true)));
        assertTrue(c1.getEdges(false).isEmpty());
        // null selects both directions: c2 has s1>c2 coming in and c2>c1 going out.
        assertEquals(new HashSet<String>(Arrays.asList("s1>c2", "c2>c1")), edgeSet(node(graph, "c2").getEdges(null)));
        // The edge name is the first element of the triplet.
        assertEquals("uses", c1.getEdges(true).get(0).getEdgeName());
        assertTrue(c1.isFullyExpanded());
        assertFalse(node(graph, "c2").isFullyExpanded());
    }

    @Test
    public void dagDropsEdgeClosingCycleAndUnreachableNodes() {
        // Without an incomplete set, every node of the graph is fully expanded, as the last
        // assertion shows for c2.
        ArtifactBaseGraph graph = new ArtifactBaseGraph(artifacts("s1", "c1", "c2", "c3"),
                edges("s1>c1", "c1>c2", "c2>s1", "c3>c1"));

        // Tracing from root s1: s1>c1 and c1>c2 are kept, and c2>s1 is dropped because it leads
        // back to s1. c3 reaches nothing from s1, so it and c3>c1 are left out.
        DirectedGraph<ArtifactBase> dag = graph.getDAG();

        assertEquals("s1", dag.getRootNode().getNodeContent().get_uuid().toString());
        assertEquals(new HashSet<String>(Arrays.asList("s1", "c1", "c2")), uuids(dag.getNodes(null)));
        assertTrue(node(dag, "c2").getEdges(false).isEmpty());
        // c2 lost its outgoing edge, so the DAG marks it not fully expanded; c1 keeps its flag
        // even though its incoming edge from c3 was dropped.
        assertFalse(node(dag, "c2").isFullyExpanded());
        assertTrue(node(dag, "c1").isFullyExpanded());
        assertTrue(DirectedGraphHelper.isAcyclic(dag));
        // getDAG leaves the original graph untouched, so c2 is still fully expanded there.
        assertTrue(node(graph, "c2").isFullyExpanded());
    }

    @Test
    public void isAcyclicFindsCycles() {
        assertTrue(DirectedGraphHelper.isAcyclic(
                new ArtifactBaseGraph(artifacts("s1", "c1", "c2"), edges("s1>c1", "c1>c2"))));
        // A diamond reaches c3 by two paths, which is not a cycle.
        assertTrue(DirectedGraphHelper.isAcyclic(new ArtifactBaseGraph(artifacts("s1", "c1", "c2", "c3"),
                edges("s1>c1", "s1>c2", "c1>c3", "c2>c3"))));
        // c1>c2 and c2>c1 form a cycle, so this graph is reported cyclic.
        assertFalse(DirectedGraphHelper.isAcyclic(new ArtifactBaseGraph(artifacts("s1", "c1", "c2"),
                edges("s1>c1", "c1>c2", "c2>c1"))));
    }

    @Test(expected = IllegalArgumentException.class)
    public void accessorRefusesOtherGraphs() {
        // An anonymous DirectedGraph that is not an ArtifactBaseGraph makes extractNodes throw
        // IllegalArgumentException.
        ArtifactBaseGraphAccessor.extractNodes(new DirectedGraph<ArtifactBase>() {
            public DirectedGraphNode<ArtifactBase> getRootNode() {
                return null;
            }

            public List<DirectedGraphNode<ArtifactBase>> getNodes(Filter<DirectedGraphNode<ArtifactBase>> filter) {
                return null;
            }
        });
    }
}
