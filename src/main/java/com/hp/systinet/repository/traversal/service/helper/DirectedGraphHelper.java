/*
 * Tests a directed graph of artifacts for cycles by repeatedly removing the edges of nodes with no
 * remaining incoming edges. Edges are tracked as a set of (edge name, source UUID, target UUID)
 * triplets, so only the set shrinks and the graph itself is left unchanged.
 */
package com.hp.systinet.repository.traversal.service.helper;

import com.hp.systinet.lang.Triplet;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.graph.DirectedGraphEdge;
import com.hp.systinet.repository.traversal.graph.DirectedGraphNode;
import com.hp.systinet.repository.traversal.service.graph.impl.ArtifactBaseGraphAccessor;

import java.util.LinkedList;
import java.util.Set;

/**
 * Helper class for {@link DirectedGraph}
 *
 */
public class DirectedGraphHelper {

	
	/**
	 * Is directed graph acyclic?
	 * @param graph graph to test
	 * @return true if graph is acyclic
	 */
	public static boolean isAcyclic(DirectedGraph<ArtifactBase> graph)  {
		
		LinkedList<DirectedGraphNode<ArtifactBase> > stack = new LinkedList<DirectedGraphNode<ArtifactBase>>();
		LinkedList<DirectedGraphNode<ArtifactBase> > result = new LinkedList<DirectedGraphNode<ArtifactBase>>();
		// Working copy of all edges; each removal marks an edge as consumed by the traversal.
		Set<Triplet<String,String,String> > edges = ArtifactBaseGraphAccessor.extractEdges(graph);
		//start with nodes that have no incoming edges
		for(DirectedGraphNode<ArtifactBase> node : graph.getNodes(null)) {
			if (node.getEdges(true).size() == 0 )
				stack.add(node);
		}

		// Nodes are taken from the front and added at the back, so they are processed in the order
		// they became free of incoming edges.
		while(!stack.isEmpty()) {
			DirectedGraphNode<ArtifactBase> currNode = stack.removeFirst();
			result.add(currNode);
			String srcUuid = currNode.getNodeContent().get_uuid().toString();
			for(DirectedGraphEdge<ArtifactBase> edge : currNode.getEdges(false)) {
				String trgtUuid = edge.getTargetNode().getNodeContent().get_uuid().toString();
				Triplet<String,String,String> currTriplet = new Triplet<String,String,String>(edge.getEdgeName(), srcUuid, trgtUuid);
				edges.remove(currTriplet);
				boolean hasIncoming = false;
				// The target is ready only when none of its incoming edges is still in the set.
				for(DirectedGraphEdge<ArtifactBase> inEdge : edge.getTargetNode().getEdges(true)) {
					Triplet<String,String,String> testTriplet = new Triplet<String,String,String>(inEdge.getEdgeName(), 
							inEdge.getSourceNode().getNodeContent().get_uuid().toString(),
							inEdge.getTargetNode().getNodeContent().get_uuid().toString());
					if(edges.contains(testTriplet)) {
						hasIncoming = true;
						break;
					}
						
				}
				if(!hasIncoming) {
					stack.add(edge.getTargetNode());
				}
			}
		}
		
		// Leftover edges lie on or behind a cycle; for example, with A→B and B→A no node starts
		// free, so both edges remain and the result is false.
		if (edges.isEmpty()) return true;
		else return false;
		
	}

}
