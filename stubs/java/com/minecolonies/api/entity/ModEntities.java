// Stand-in for MineColonies' ModEntities: the citizen entity type.
package com.minecolonies.api.entity;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.entity.citizen.EntityCitizen;
import net.minecraft.world.entity.EntityType;

public final class ModEntities {
    public static final EntityType<AbstractEntityCitizen> CITIZEN = new EntityType<>(EntityCitizen::new, 0.6F, 1.8F);

    private ModEntities() {
    }
}
