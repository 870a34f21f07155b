// Stand-in for DataFixerUpper's MapCodec: the codec a block type is described by. This mod only names the type, and
// blocks here save no fields, so a block's MapCodec is a unit codec that only knows how to make the block.
package com.mojang.serialization;

import java.util.function.Supplier;

public final class MapCodec<A> {
    private final Supplier<A> factory;

    private MapCodec(Supplier<A> factory) {
        this.factory = factory;
    }

    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>(factory);
    }
}
