// Stand-in for Catnip's Couple: a pair of two values of the same type.
package net.createmod.catnip.data;

import java.util.function.Consumer;
import java.util.function.Function;

public class Couple<T> extends Pair<T, T> {
    protected Couple(T first, T second) {
        super(first, second);
    }

    public static <T> Couple<T> create(T first, T second) {
        return new Couple<>(first, second);
    }

    public <S> Couple<S> map(Function<T, S> function) {
        return new Couple<>(function.apply(first), function.apply(second));
    }

    public void forEach(Consumer<T> consumer) {
        consumer.accept(first);
        consumer.accept(second);
    }
}
