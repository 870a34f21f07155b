// Stand-in for MineColonies' IColony: a colony with an id, a world, a centre, an area and permissions (written from
// this mod's calls).
package com.minecolonies.api.colony;

import com.minecolonies.api.colony.permissions.IPermissions;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface IColony {
    int getID();

    String getName();

    Level getWorld();

    ResourceKey<Level> getDimension();

    BlockPos getCenter();

    /** Whether the position lies inside this colony's area (in the colony's own dimension). */
    boolean isCoordInColony(Level level, BlockPos pos);

    /** Which players may do what in the colony. */
    IPermissions getPermissions();

    /** The players colony messages are sent to. */
    List<? extends Player> getMessagePlayerEntities();
}
