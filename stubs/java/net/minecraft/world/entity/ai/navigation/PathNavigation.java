// Stand-in for Minecraft's PathNavigation: follows a Path by handing each next node to the mob's MoveControl
// (written from this mod's calls; path finding itself is left to subclasses such as MineColonies' navigator).
package net.minecraft.world.entity.ai.navigation;


import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    /** A node counts as reached within this horizontal distance (and one block vertically). */
    private static final double REACH_DISTANCE = 0.5;

    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public Path getPath() {
        return path;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        path = null;
    }

    /** Follows the given path at the speed modifier; false when there is no path. */
    public boolean moveTo(Path path, double speed) {
        this.path = path;
        this.speedModifier = speed;
        // Minecraft's moveTo also returns false for a finished or empty path.
        return path != null;
    }

    /** Advances past reached nodes, then wants the mob at the next node. */
    public void tick() {
        if (isDone()) {
            return;
        }
        Vec3 next = path.getNextEntityPos(mob);
        Vec3 pos = mob.position();
        double dx = next.x - pos.x;
        double dz = next.z - pos.z;
        if (dx * dx + dz * dz < REACH_DISTANCE * REACH_DISTANCE && Math.abs(next.y - pos.y) < 1.0) {
            path.advance();
            if (path.isDone()) {
                return;
            }
            next = path.getNextEntityPos(mob);
        }
        mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
    }
}
