/*
 * In-memory directed graph of ArtifactBase nodes keyed by uuid string, built from an artifact list
 * whose first element is the root and from (name, sourceUuid, targetUuid) triplets. The
 * constructor makes a node plus empty in and out edge sets for each artifact, then files each edge
 * under its source's out set and its target's in set. Nodes and edges are inner classes that
 * resolve uuids through the shared maps. getDAG walks out-edges breadth-first from the root, drops
 * each edge that would close a cycle, marks that edge's source incomplete, and returns a new graph
 * of the visited artifacts and the kept edges. The incompletes set drives each node's
 * isFullyExpanded.
 */
package com.hp.systinet.repository.traversal.service.graph.impl;

import com.hp.systinet.lang.Filter;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.graph.DirectedGraphEdge;
import com.hp.systinet.repository.traversal.graph.DirectedGraphNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

public class ArtifactBaseGraph implements DirectedGraph<ArtifactBase> {

    private final String rootUuid;
    private final Map<String, DirectedGraphNode<ArtifactBase>> nodes = new HashMap<String, DirectedGraphNode<ArtifactBase>>();
    private final Map<String, Set<DirectedGraphEdge<ArtifactBase>>> inEdges = new HashMap<String, Set<DirectedGraphEdge<ArtifactBase>>>();
    private final Map<String, Set<DirectedGraphEdge<ArtifactBase>>> outEdges = new HashMap<String, Set<DirectedGraphEdge<ArtifactBase>>>();

    /**
     * These are package-visible so ArtifactBaseGraphAccessor can read them. They keep the
     * references passed to the constructor, so later changes the caller makes to those collections
     * show through here.
     */
    final List<ArtifactBase> initArtifacts;
    final List<Triplet<String, String, String>> initRelations;
    final Set<String> incompletes;

    public DirectedGraphNode<ArtifactBase> getRootNode() {
        return nodes.get(rootUuid);
    }

    /**
     * Order follows the HashMap, not the order of the artifact list, so the root is not guaranteed
     * to come first.
     */
    public List<DirectedGraphNode<ArtifactBase>> getNodes(Filter<DirectedGraphNode<ArtifactBase>> filter) {
        if (filter == null) {
            return Collections.unmodifiableList(new ArrayList<DirectedGraphNode<ArtifactBase>>(nodes.values()));
        } else {
            List<DirectedGraphNode<ArtifactBase>> result = new LinkedList<DirectedGraphNode<ArtifactBase>>();
            for (DirectedGraphNode<ArtifactBase> art : nodes.values()) {
                if (filter.accept(art)) {
                    result.add(art);
                }
            }
            return Collections.unmodifiableList(result);
        }
    }

    /**
     * reachMap records, for each uuid reached so far, the uuids of the nodes with kept edges into
     * it; getClosure expands these links into all known ancestors. Only nodes reachable from the
     * root by out-edges end up in the result.
     */
    public DirectedGraph<ArtifactBase> getDAG() {
        LinkedList<DirectedGraphNode<ArtifactBase>> stack = new LinkedList<DirectedGraphNode<ArtifactBase>>();
        Map<String, Set<String>> reachMap = new HashMap<String, Set<String>>();
        Set<String> incompl = new HashSet<String>(this.incompletes);
        List<ArtifactBase> artLst = new LinkedList<ArtifactBase>();
        List<Triplet<String, String, String>> edges = new LinkedList<Triplet<String, String, String>>();

        // start from the root node
        reachMap.put(rootUuid, new HashSet<String>(Collections.singleton(rootUuid)));
        stack.add(nodes.get(rootUuid));

        // breadth-first traversal
        while (!stack.isEmpty()) {
            DirectedGraphNode<ArtifactBase> currNode = stack.removeFirst();
            ArtifactBase currArt = currNode.getNodeContent();
            String srcUuid = currArt.get_uuid().toString();
            Set<String> srcClosure = getClosure(srcUuid, reachMap);

            // we'll add current node into artifacts list
            artLst.add(currArt);

            for (DirectedGraphEdge<ArtifactBase> edge : currNode.getEdges(false)) {
                // let's get targetUuid and check if exists in reachMap
                String trgtUuid = edge.getTargetNode().getNodeContent().get_uuid().toString();

                // Example: with A (root) -> B and B -> A, processing B gives closure {B, A}, which
                // contains A, so B -> A is dropped. With A -> B, A -> C and C -> B, the closure of
                // C is {C, A}, which lacks B, so C -> B is kept and C joins B's ancestors.
                if (reachMap.containsKey(trgtUuid)) {
                    if (srcClosure.contains(trgtUuid)) {
                        // edge would close a cycle - drop it and mark the source as incomplete
                        incompl.add(srcUuid);
                        continue;
                    }
                    edges.add(new Triplet<String, String, String>(edge.getEdgeName(), srcUuid, trgtUuid));
                    // add source to target node's ancestors
                    reachMap.get(trgtUuid).add(srcUuid);
                } else {
                    // this is a new node in graph, let's add it to stack
                    stack.addLast(edge.getTargetNode());
                    // and we may as well add it to reach map
                    Set<String> currClosure = new HashSet<String>();
                    currClosure.add(srcUuid);
                    reachMap.put(trgtUuid, currClosure);
                    // let's also add edge
                    edges.add(new Triplet<String, String, String>(edge.getEdgeName(), srcUuid, trgtUuid));
                }
                
            }
        }

        // now create new graph
        return new ArtifactBaseGraph(artLst, edges, incompl);
    }

    /**
     * Breadth-first walk over reachMap that returns the start uuid plus every transitive ancestor
     * recorded so far. A uuid with no entry yields just itself, and the result set keeps cycles
     * from looping forever.
     */
    private Set<String> getClosure(String startUuid, Map<String, Set<String>> reachMap) {
        LinkedList<String> stack = new LinkedList<String>();
        Set<String> result = new HashSet<String>();
        result.add(startUuid);
        stack.addLast(startUuid);

        while (!stack.isEmpty()) {
            String curUuid = stack.removeFirst();
            if (reachMap.containsKey(curUuid)) {
                // add all ancestors into result
                Set<String> currAncestors = reachMap.get(curUuid);
                for (String anc : currAncestors) {
                    if (!result.contains(anc)) {
                        stack.add(anc);
                        result.add(anc);
                    }

                }
            }
        }
        return result;
    }

    public ArtifactBaseGraph(List<ArtifactBase> artifacts, List<Triplet<String, String, String>> relations) {
        this(artifacts, relations, new HashSet<String>());    
    }

    /**
     * Validate throws IllegalArgumentException for null lists or an empty artifact list. Every
     * triplet's second and third values must be uuids of the given artifacts; otherwise the
     * edge-map lookup returns null and adding the edge throws NullPointerException. incompletes is
     * kept by reference.
     */
    public ArtifactBaseGraph(List<ArtifactBase> artifacts, List<Triplet<String, String, String>> relations, Set<String> incompletes) {
        Validate.notNull(artifacts);
        Validate.notNull(relations);
        Validate.isTrue(artifacts.size() > 0);

        this.initArtifacts = artifacts;
        this.initRelations = relations;
        this.incompletes = incompletes;

        // The first artifact is the root by position, whatever its content.
        this.rootUuid = artifacts.get(0).get_uuid().toString();

        // let's create all nodes first
        for (ArtifactBase art : artifacts) {
            nodes.put(art.get_uuid().toString(), new ArtifactGraphNodeImpl(art));
            // initialize edge maps
            inEdges.put(art.get_uuid().toString(), new HashSet<DirectedGraphEdge<ArtifactBase>>());
            outEdges.put(art.get_uuid().toString(), new HashSet<DirectedGraphEdge<ArtifactBase>>());
        }

        // now, we'll create all relations
        for (Triplet<String,String,String> relation : relations) {
            // Triplet order is (edge name, source uuid, target uuid). Because edges compare by all
            // three values, a repeated triplet is stored only once in each set.
            DirectedGraphEdge<ArtifactBase> edge = new ArtifactGraphEdgeImpl(relation.getFirst(), relation.getSecond(), relation.getThird());
            // and now add it to edge maps
            outEdges.get(relation.getSecond()).add(edge);
            inEdges.get(relation.getThird()).add(edge);
        }
    }

    /**
     * Compares nodes, edge maps and incompletes, but not rootUuid or the constructor lists. Nodes
     * compare by uuid only, so two graphs with the same uuids and edges are equal even when their
     * artifact contents differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ArtifactBaseGraph other = (ArtifactBaseGraph) obj;
        if (this.nodes != other.nodes && (this.nodes == null || !this.nodes.equals(other.nodes))) {
            return false;
        }
        if (this.inEdges != other.inEdges && (this.inEdges == null || !this.inEdges.equals(other.inEdges))) {
            return false;
        }
        if (this.outEdges != other.outEdges && (this.outEdges == null || !this.outEdges.equals(other.outEdges))) {
            return false;
        }
        if (this.incompletes != other.incompletes && (this.incompletes == null || !this.incompletes.equals(other.incompletes))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + (this.nodes != null ? this.nodes.hashCode() : 0);
        hash = 89 * hash + (this.inEdges != null ? this.inEdges.hashCode() : 0);
        hash = 89 * hash + (this.outEdges != null ? this.outEdges.hashCode() : 0);
        hash = 89 * hash + (this.incompletes != null ? this.incompletes.hashCode() : 0);
        return hash;
    }

    /**
     * Holds the artifact and reads its edges live from the enclosing graph's maps; equality and
     * hash use only the uuid.
     */
    private class ArtifactGraphNodeImpl implements DirectedGraphNode<ArtifactBase> {

        private final ArtifactBase artifact;
        private final String uuid;

        public ArtifactGraphNodeImpl(ArtifactBase art) {
            this.artifact = art;
            uuid = art.get_uuid().toString();
        }
        
        public ArtifactBase getNodeContent() {
            return this.artifact;
        }

        public String toString() {
            return uuid + "(" + nodes.get(uuid).getNodeContent().get_artifactSdmName() + ")";
        }

        /**
         * true selects incoming edges and false outgoing. The result is a copy taken at call time,
         * in HashSet order.
         */
        public List<DirectedGraphEdge<ArtifactBase>> getEdges(boolean incoming) {
            Map<String,Set<DirectedGraphEdge<ArtifactBase>>> properMap = incoming ? inEdges : outEdges;
            return Collections.unmodifiableList(new ArrayList<DirectedGraphEdge<ArtifactBase>>(properMap.get(artifact.get_uuid().toString())));
        }

        /**
         * Incoming edges are listed before outgoing ones; a self-loop sits in both sets, so it
         * appears twice.
         */
        public List<DirectedGraphEdge<ArtifactBase>> getEdges(Filter<DirectedGraphEdge<ArtifactBase>> filter) {
            List<DirectedGraphEdge<ArtifactBase>> result = new LinkedList<DirectedGraphEdge<ArtifactBase>>();
            if (filter == null) {
                result.addAll(getEdges(true));
                result.addAll(getEdges(false));
                return result;
            } else {
                for (DirectedGraphEdge<ArtifactBase> edgeItem : getEdges(true)) {
                    if (filter.accept(edgeItem)) {
                        result.add(edgeItem);
                    }
                }
                for (DirectedGraphEdge<ArtifactBase> edgeItem : getEdges(false)) {
                    if (filter.accept(edgeItem)) {
                        result.add(edgeItem);
                    }
                }

            }

            return Collections.unmodifiableList(result);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ArtifactGraphNodeImpl other = (ArtifactGraphNodeImpl) obj;
            if ((this.uuid == null) ? (other.uuid != null) : !this.uuid.equals(other.uuid)) {
                return false;
            }
            
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 79 * hash + (this.uuid != null ? this.uuid.hashCode() : 0);
            return hash;
        }

        /**
         * True unless getDAG dropped a cycle-closing edge from this node, here or in an earlier
         * getDAG, or the uuid was passed in incompletes.
         */
        public boolean isFullyExpanded() {
            return !incompletes.contains(this.uuid);
        }

    }

    /**
     * Stores only uuids and resolves nodes through the enclosing graph's map on each call.
     */
    private class ArtifactGraphEdgeImpl implements DirectedGraphEdge<ArtifactBase> {

        private final String name;
        private final String source;
        private final String target;

        public ArtifactGraphEdgeImpl(String name, String source, String target) {
            this.name = name;
            this.source = source;
            this.target = target;
        }

        public String getEdgeName() {
           return this.name;
        }

        public DirectedGraphNode<ArtifactBase> getSourceNode() {
            return nodes.get(source);
        }

        public DirectedGraphNode<ArtifactBase> getTargetNode() {
            return nodes.get(target);
        }

        public String toString() {
            return nodes.get(source).getNodeContent().get_artifactSdmName() + "-<" + name + ">-" + nodes.get(target).getNodeContent().get_artifactSdmName();
        }

        /**
         * Two edges are equal when name, source uuid and target uuid all match, which is what lets
         * the edge sets discard repeated relations.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ArtifactGraphEdgeImpl other = (ArtifactGraphEdgeImpl) obj;
            if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
                return false;
            }
            if ((this.source == null) ? (other.source != null) : !this.source.equals(other.source)) {
                return false;
            }
            if ((this.target == null) ? (other.target != null) : !this.target.equals(other.target)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 83 * hash + (this.name != null ? this.name.hashCode() : 0);
            hash = 83 * hash + (this.source != null ? this.source.hashCode() : 0);
            hash = 83 * hash + (this.target != null ? this.target.hashCode() : 0);
            return hash;
        }
        

    }

}
