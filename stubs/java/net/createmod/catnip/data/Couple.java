// Stand-in for Catnip's Couple: a pair of two values of the same type.
package net.createmod.catnip.data;

public class Couple<T> extends Pair<T, T> {
    protected Couple(T first, T second) {
        super(first, second);
    }

    /**
     * Lacks Catnip's get(boolean), map and forEach.
     */
    public static <T> Couple<T> create(T first, T second) {
        return new Couple<>(first, second);
    }
}
