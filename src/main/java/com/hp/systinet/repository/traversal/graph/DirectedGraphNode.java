package com.hp.systinet.repository.traversal.graph;

import com.hp.systinet.lang.Filter;

import java.util.List;

/**
 * Node of a {@link DirectedGraph}.
 */
public interface DirectedGraphNode<T> {
    T getNodeContent();

    /**
     * Returns the incoming edges when incoming is true, the outgoing ones otherwise.
     */
    List<DirectedGraphEdge<T>> getEdges(boolean incoming);

    /**
     * Returns the edges in both directions that the filter accepts, or all when it is null.
     */
    List<DirectedGraphEdge<T>> getEdges(Filter<DirectedGraphEdge<T>> filter);

    /**
     * False when the node's relations were not all followed, so the graph may continue past it.
     */
    boolean isFullyExpanded();
}
