// Stand-in for MineColonies' IPathNavigateRegistry: lets mods choose the navigator new MineColonies mobs get.
package com.minecolonies.api.entity.pathfinding.registry;

import com.minecolonies.core.entity.pathfinding.registry.PathNavigateRegistry;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import org.jetbrains.annotations.Nullable;

public interface IPathNavigateRegistry {
    static IPathNavigateRegistry getInstance() {
        return PathNavigateRegistry.INSTANCE;
    }

    void registerNewPathNavigate(Predicate<Mob> selector, Function<Mob, PathNavigation> factory);

    /** A navigator from the first registration (in registration order) whose selector accepts the mob, or null. */
    @Nullable
    PathNavigation getNavigateFor(Mob mob);
}
