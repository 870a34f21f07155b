// Stand-in for TetraChordLib's KDTree: a k-d tree of entries keyed by numeric points (written from this mod's calls).
package com.hexagram2021.tetrachordlib.core.container;

import java.util.Objects;

public final class KDTree<T, D extends Number> {
    private final int dimensions;
    private KDNode<T, D> root;
    private int size;

    private KDTree(int dimensions) {
        this.dimensions = dimensions;
    }

    /** An empty tree of linked nodes over points with {@code dimensions} axes. */
    public static KDTree<?, ?> newLinkedKDTree(int dimensions) {
        return new KDTree<Object, Number>(dimensions);
    }

    public synchronized boolean isEmpty() {
        return size == 0;
    }

    public synchronized void clear() {
        root = null;
        size = 0;
    }

    /** Adds an entry; an entry already at the same point is replaced. */
    public synchronized void insert(BuildNode<T, D> entry) {
        if (root == null) {
            root = new KDNode<>(entry, 0);
            size++;
            return;
        }
        KDNode<T, D> node = root;
        while (true) {
            if (samePoint(node.value, entry.point)) {
                if (node.removed) {
                    node.removed = false;
                    size++;
                }
                node.key = entry.key;
                return;
            }
            boolean left = axis(entry.point, node.axis) < axis(node.value, node.axis);
            KDNode<T, D> child = left ? node.left : node.right;
            if (child == null) {
                child = new KDNode<>(entry, (node.axis + 1) % dimensions);
                if (left) {
                    node.left = child;
                } else {
                    node.right = child;
                }
                size++;
                return;
            }
            node = child;
        }
    }

    /** Removes the entry at {@code point}; its node stays in the tree as a split point only. */
    public synchronized boolean remove(IMultidimensional<D> point) {
        KDNode<T, D> node = root;
        while (node != null) {
            if (samePoint(node.value, point)) {
                if (node.removed) {
                    return false;
                }
                node.removed = true;
                node.key = null;
                size--;
                return true;
            }
            node = axis(point, node.axis) < axis(node.value, node.axis) ? node.left : node.right;
        }
        return false;
    }

    /** The entry nearest to {@code point} by Euclidean distance, or null when the tree is empty. */
    public synchronized KDNode<T, D> findClosest(IMultidimensional<D> point) {
        return closest(root, point, null);
    }

    private KDNode<T, D> closest(KDNode<T, D> node, IMultidimensional<D> point, KDNode<T, D> best) {
        if (node == null) {
            return best;
        }
        if (!node.removed && (best == null || distanceSq(node.value, point) < distanceSq(best.value, point))) {
            best = node;
        }
        double offset = axis(point, node.axis) - axis(node.value, node.axis);
        best = closest(offset < 0 ? node.left : node.right, point, best);
        // The far side can only hold something closer if the splitting plane is nearer than the best so far.
        if (best == null || offset * offset < distanceSq(best.value, point)) {
            best = closest(offset < 0 ? node.right : node.left, point, best);
        }
        return best;
    }

    private double distanceSq(IMultidimensional<D> a, IMultidimensional<D> b) {
        double sum = 0;
        for (int i = 0; i < dimensions; i++) {
            double d = axis(a, i) - axis(b, i);
            sum += d * d;
        }
        return sum;
    }

    private boolean samePoint(IMultidimensional<D> a, IMultidimensional<D> b) {
        for (int i = 0; i < dimensions; i++) {
            if (!Objects.equals(a.getDimension(i), b.getDimension(i))) {
                return false;
            }
        }
        return true;
    }

    private static double axis(IMultidimensional<? extends Number> point, int index) {
        return point.getDimension(index).doubleValue();
    }

    /** An entry to insert: the stored key and its point. */
    public static final class BuildNode<T, D extends Number> {
        private final T key;
        private final IMultidimensional<D> point;

        private BuildNode(T key, IMultidimensional<D> point) {
            this.key = key;
            this.point = point;
        }

        public static <T, D extends Number> BuildNode<T, D> of(T key, IMultidimensional<D> point) {
            return new BuildNode<>(key, point);
        }
    }

    /** A node of the tree: an entry and the axis it splits space on. */
    public static final class KDNode<T, D extends Number> {
        private final IMultidimensional<D> value;
        private final int axis;
        private T key;
        private boolean removed;
        private KDNode<T, D> left;
        private KDNode<T, D> right;

        private KDNode(BuildNode<T, D> entry, int axis) {
            this.value = entry.point;
            this.axis = axis;
            this.key = entry.key;
        }

        public IMultidimensional<D> value() {
            return value;
        }
    }
}
