// Stand-in for MineColonies' IColonyManager: looks colonies up by position, id and dimension (written from this mod's calls).
package com.minecolonies.api.colony;

import com.minecolonies.core.colony.ColonyManager;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface IColonyManager {
    static IColonyManager getInstance() {
        return ColonyManager.INSTANCE;
    }

    /** The colony whose area holds the position in that level's dimension, or null. */
    @Nullable
    IColony getColonyByPosFromWorld(@Nullable Level level, BlockPos pos);

    /** Same lookup as getColonyByPosFromWorld; MineColonies uses it on the client side. */
    @Nullable
    IColony getIColony(@Nullable Level level, BlockPos pos);

    @Nullable
    IColony getColonyByDimension(int id, ResourceKey<Level> dimension);

    List<IColony> getAllColonies();
}
