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

    /** Its blocks hold whoever stands on them. */
    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    /** Moving carries along the entities standing on its top (passengers are placed by their vehicle instead). */
    @Override
    public void setPos(double x, double y, double z) {
        if (contraption != null) {
            AABB box = getBoundingBox();
            Vec3 shift = new Vec3(x, y, z).subtract(position());
            for (Entity on : level().getEntitiesOfClass(Entity.class, new AABB(box.minX, box.maxY, box.minZ, box.maxX, box.maxY + 1, box.maxZ))) {
                Vec3 feet = on.position();
                // Only entities whose feet lie exactly on the box's top face, strictly inside its
                // x and z extent, are carried here, while Create collides entities against the
                // contraption's block shapes.
                if (!on.isPassenger() && Math.abs(feet.y - box.maxY) < 1e-6 && box.minX < feet.x && feet.x < box.maxX && box.minZ < feet.z && feet.z < box.maxZ) {
                    on.setPos(feet.add(shift.x, shift.y, shift.z));
                }
            }
        }
        super.setPos(x, y, z);
    }

    /** Contraption-local to world coordinates; rotation is not modelled, so it is a shift by the entity's position. */
    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        Vec3 pos = position();
        return localVec.add(pos.x, pos.y, pos.z);
    }
}
