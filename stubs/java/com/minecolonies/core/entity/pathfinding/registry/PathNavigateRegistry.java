// Stand-in for MineColonies' PathNavigateRegistry: the registered (selector, navigator factory) pairs.
package com.minecolonies.core.entity.pathfinding.registry;

import com.minecolonies.api.entity.pathfinding.registry.IPathNavigateRegistry;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

public class PathNavigateRegistry implements IPathNavigateRegistry {
    public static final PathNavigateRegistry INSTANCE = new PathNavigateRegistry();

    private record Entry(Predicate<Mob> selector, Function<Mob, PathNavigation> factory) {
    }

    private final List<Entry> entries = new CopyOnWriteArrayList<>();

    @Override
    public void registerNewPathNavigate(Predicate<Mob> selector, Function<Mob, PathNavigation> factory) {
        entries.add(new Entry(selector, factory));
    }

    @Override
    public PathNavigation getNavigateFor(Mob mob) {
        for (Entry entry : entries) {
            if (entry.selector().test(mob)) {
                return entry.factory().apply(mob);
            }
        }
        return null;
    }
}
