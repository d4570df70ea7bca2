package com.hp.systinet.lang;

/**
 * Decides whether an item is accepted.
 */
public interface Filter<T> {
    boolean accept(T item);
}
