// Stand-in for Create's Carriage: one train carriage, with its entity in each dimension it is present in.
package com.simibubi.create.content.trains.entity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class Carriage {
    public final Map<ResourceKey<Level>, DimensionalCarriageEntity> entities = new HashMap<>();

    /** The carriage's presence in that dimension, or null. */
    public DimensionalCarriageEntity getDimensionalIfPresent(ResourceKey<Level> dimension) {
        return entities.get(dimension);
    }

    public static class DimensionalCarriageEntity {
        public WeakReference<CarriageContraptionEntity> entity = new WeakReference<>(null);
    }
}
