// Stand-in for Create's AbstractContraptionEntity: the entity carrying a contraption and seating passengers.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    protected Contraption contraption;

    protected AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Contraption getContraption() {
        return contraption;
    }

    /** Seats passenger in the seat with that index and makes it ride this entity. */
    public void addSittingPassenger(Entity passenger, int seatIndex) {
        contraption.getSeatMapping().put(passenger.getUUID(), seatIndex);
        passenger.startRiding(this, true);
    }

    /** A passenger leaving frees its seat. */
    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        contraption.getSeatMapping().remove(passenger.getUUID());
    }

    /** Seated passengers sit in their seat block. */
    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        Integer seat = contraption.getSeatMapping().get(passenger.getUUID());
        return seat == null ? super.getPassengerRidingPosition(passenger)
                : toGlobalVector(Vec3.atBottomCenterOf(contraption.getSeats().get(seat)), 1.0f);
    }

    /** The contraption's bounds where the entity stands now. */
    @Override
    public AABB getBoundingBox() {
        AABB b = contraption.bounds;
        return new AABB(toGlobalVector(new Vec3(b.minX, b.minY, b.minZ), 1.0f), toGlobalVector(new Vec3(b.maxX, b.maxY, b.maxZ), 1.0f));
    }

    /** Contraption-local to world coordinates; rotation is not modelled, so it is a shift by the entity's position. */
    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        Vec3 pos = position();
        return localVec.add(pos.x, pos.y, pos.z);
    }
}
