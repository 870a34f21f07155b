// Stand-in for Minecraft's MoveControl: moves its mob toward a wanted position, one plain step per tick
// (no physics; written from this mod's calls).
package net.minecraft.world.entity.ai.control;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    /** Blocks moved per tick at speed modifier 1. */
    private static final double BASE_STEP = 0.2;

    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    private boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.hasWanted = true;
    }

    /** Steps toward the wanted position once; the wish must be set again for the next tick (the navigation does). */
    public void tick() {
        if (!hasWanted) {
            mob.setZza(0);
            mob.setSpeed(0);
            return;
        }
        hasWanted = false;
        Vec3 wanted = new Vec3(wantedX, wantedY, wantedZ);
        Vec3 offset = wanted.subtract(mob.position());
        double distance = offset.length();
        double step = BASE_STEP * speedModifier;
        Vec3 next = distance <= step ? wanted : mob.position().lerp(wanted, step / distance);
        // No gravity here, so a mob keeps off edges: from where something holds it, it does not step where nothing would.
        if (standsAt(mob.position()) && !standsAt(next)) {
            mob.setZza(0);
            mob.setSpeed(0);
            return;
        }
        mob.setPos(next);
        if (offset.x != 0 || offset.z != 0) {
            // Minecraft turns the mob at most 90 degrees per tick toward this angle; here it turns
            // at once.
            mob.setYRot((float) Math.toDegrees(Math.atan2(offset.z, offset.x)) - 90.0F);
        }
        // Minecraft multiplies the modifier by the mob's movement-speed attribute; here the
        // modifier alone is the speed.
        mob.setSpeed((float) speedModifier);
        mob.setZza((float) speedModifier);
    }

    /** Whether feet at pos stand on something: a block that blocks motion under them, or an entity others can stand on. */
    private boolean standsAt(Vec3 pos) {
        Level level = mob.level();
        return level.getBlockState(new BlockPos(Mth.floor(pos.x), Mth.floor(pos.y) - 1, Mth.floor(pos.z))).blocksMotion()
                || level.getEntitiesOfClass(Entity.class, new AABB(pos.x, pos.y - 0.1, pos.z, pos.x, pos.y, pos.z)).stream()
                        .anyMatch(Entity::canBeCollidedWith);
    }
}
