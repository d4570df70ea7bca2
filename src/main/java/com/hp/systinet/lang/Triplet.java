/*
 * Immutable holder of three values that, unlike Pair, compares by value, so triplets can serve as
 * keys in hash-based collections.
 */
package com.hp.systinet.lang;

/**
 * Three values kept together. Equal to another triplet when all three values are equal.
 */
public class Triplet<A, B, C> {
    private final A first;
    private final B second;
    private final C third;

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, and since type arguments are erased, triplets of different
        // declared types with equal values are equal.
        if (!(obj instanceof Triplet)) {
            return false;
        }
        Triplet<?, ?, ?> other = (Triplet<?, ?, ?>) obj;
        return equal(first, other.first) && equal(second, other.second) && equal(third, other.third);
    }

    /**
     * Two nulls count as equal, and null never equals a non-null value.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Folds the components in order with multiplier 31 from seed 7; a null adds 0, so equal
        // triplets get equal hashes.
        int hash = 7;
        hash = 31 * hash + (first != null ? first.hashCode() : 0);
        hash = 31 * hash + (second != null ? second.hashCode() : 0);
        hash = 31 * hash + (third != null ? third.hashCode() : 0);
        return hash;
    }
}
