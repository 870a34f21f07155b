// Stand-in for DataFixerUpper's Codec: encodes a value into a serialized format and parses it back.
package com.mojang.serialization;

import java.util.function.Function;

/**
 * Here encodeStart and parse are abstract, whereas in DataFixerUpper they are defaults built on
 * encode and decode.
 */
public interface Codec<A> {
    /** Hands a serialized value through unchanged, as a Dynamic. */
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Dynamic<?> input) {
            return DataResult.success(input.convert(ops).getValue());
        }

        @Override
        public <T> DataResult<Dynamic<?>> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(new Dynamic<>(ops, input));
        }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** A codec of S that goes through this codec: {@code to} may fail while decoding, {@code from} always encodes. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> inner = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return inner.encodeStart(ops, from.apply(input));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return inner.parse(ops, input).flatMap(to);
            }
        };
    }
}
