// Stand-in for MineColonies' AbstractFastMinecoloniesEntity: the base of MineColonies' pathfinding entities.
package com.minecolonies.api.entity.other;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class AbstractFastMinecoloniesEntity extends PathfinderMob {
    protected AbstractFastMinecoloniesEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Plain riding, as for any entity; AbstractCivilianEntity narrows it. */
    @Override
    public boolean startRiding(Entity vehicle, boolean force) {
        return super.startRiding(vehicle, force);
    }
}
