package com.hp.systinet.repository.traversal.graph;

/**
 * Named edge of a {@link DirectedGraph}.
 */
public interface DirectedGraphEdge<T> {
    String getEdgeName();

    DirectedGraphNode<T> getSourceNode();

    DirectedGraphNode<T> getTargetNode();
}
