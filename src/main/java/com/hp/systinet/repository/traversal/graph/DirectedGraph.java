package com.hp.systinet.repository.traversal.graph;

import com.hp.systinet.lang.Filter;

import java.util.List;

/**
 * Directed graph with a root node.
 */
public interface DirectedGraph<T> {
    DirectedGraphNode<T> getRootNode();

    /**
     * Returns the nodes the filter accepts, or all nodes when the filter is null.
     */
    List<DirectedGraphNode<T>> getNodes(Filter<DirectedGraphNode<T>> filter);
}
