// Stand-in for MineColonies' AbstractCivilianEntity: a colony civilian, which only boards vehicles when forced to.
package com.minecolonies.api.entity.citizen;

import com.minecolonies.api.entity.other.AbstractFastMinecoloniesEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class AbstractCivilianEntity extends AbstractFastMinecoloniesEntity {
    protected AbstractCivilianEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Civilians do not climb onto vehicles by themselves: riding needs force. */
    @Override
    public boolean startRiding(Entity vehicle, boolean force) {
        return force && super.startRiding(vehicle, true);
    }
}
