// Stand-in for MineColonies' Colony: a plain colony covering a square area of fixed radius around its centre; its
// permissions name its owner (none at first).
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.permissions.Permissions;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Colony implements IColony {
    private final int id;
    private final String name;
    private Level world;
    private final BlockPos center;
    private final int radius;
    private final Permissions permissions = new Permissions();

    /** A colony claims every block whose x and z lie within radius blocks of the centre, at any height. */
    public Colony(int id, String name, Level world, BlockPos center, int radius) {
        this.id = id;
        this.name = name;
        this.world = world;
        this.center = center.immutable();
        this.radius = radius;
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Level getWorld() {
        return world;
    }

    /** The colony's world was (re)loaded, as when a server starts again on the save: the colony now lives in it. */
    public void onWorldLoad(Level world) {
        this.world = world;
    }

    @Override
    public ResourceKey<Level> getDimension() {
        return world.dimension();
    }

    @Override
    public BlockPos getCenter() {
        return center;
    }

    @Override
    public boolean isCoordInColony(Level level, BlockPos pos) {
        // Only a square of blocks around the centre, in the colony's dimension, counts here;
        // MineColonies' Colony instead checks whether the position's chunk is claimed by this
        // colony.
        return level != null && level.dimension().equals(getDimension())
                && Math.abs(pos.getX() - center.getX()) <= radius
                && Math.abs(pos.getZ() - center.getZ()) <= radius;
    }

    @Override
    public Permissions getPermissions() {
        return permissions;
    }

    /** Every player in the colony's world is told. */
    @Override
    public List<? extends Player> getMessagePlayerEntities() {
        return world.players();
    }

    @Override
    public String toString() {
        return "Colony{" + id + " '" + name + "' " + getDimension().location() + " " + center + " r=" + radius + "}";
    }
}
