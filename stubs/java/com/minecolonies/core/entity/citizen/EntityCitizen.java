// Stand-in for MineColonies' EntityCitizen: the concrete citizen; its colony comes from its citizen data.
package com.minecolonies.core.entity.citizen;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenColonyHandler;
import com.minecolonies.core.colony.CitizenData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityCitizen extends AbstractEntityCitizen {
    private CitizenData citizenData;
    private final ICitizenColonyHandler colonyHandler = new ICitizenColonyHandler() {
        @Override
        public IColony getColony() {
            CitizenData data = citizenData;
            return data == null ? null : data.getColony();
        }

        @Override
        public int getColonyId() {
            IColony colony = getColony();
            return colony == null ? -1 : colony.getID();
        }
    };

    public EntityCitizen(EntityType<? extends AbstractEntityCitizen> type, Level level) {
        super(type, level);
    }

    @Override
    public ICitizenColonyHandler getCitizenColonyHandler() {
        return colonyHandler;
    }

    @Override
    public CitizenData getCitizenData() {
        return citizenData;
    }

    /** Makes this entity the given colony citizen (its id and colony). */
    public void setCitizenData(CitizenData citizenData) {
        this.citizenData = citizenData;
    }
}
