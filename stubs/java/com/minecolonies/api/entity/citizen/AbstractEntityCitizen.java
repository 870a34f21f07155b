// Stand-in for MineColonies' AbstractEntityCitizen: a colony citizen, whose navigator comes from IPathNavigateRegistry.
package com.minecolonies.api.entity.citizen;

import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenColonyHandler;
import com.minecolonies.api.entity.pathfinding.registry.IPathNavigateRegistry;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class AbstractEntityCitizen extends AbstractCivilianEntity {
    protected AbstractEntityCitizen(EntityType<? extends AbstractEntityCitizen> type, Level level) {
        super(type, level);
    }

    public abstract ICitizenColonyHandler getCitizenColonyHandler();

    /** The citizen's colony record, or null while it has none. */
    public abstract CitizenData getCitizenData();

    /** The first registered navigator that accepts this citizen, else MineColonies' own. */
    @Override
    protected PathNavigation createNavigation(Level level) {
        PathNavigation navigation = IPathNavigateRegistry.getInstance().getNavigateFor(this);
        return navigation != null ? navigation : new MinecoloniesAdvancedPathNavigate(this, level);
    }
}
