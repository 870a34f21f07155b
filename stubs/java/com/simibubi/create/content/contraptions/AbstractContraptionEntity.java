// Stand-in for Create's AbstractContraptionEntity: the entity carrying a contraption and seating passengers.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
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

    /** Contraption-local to world coordinates; rotation is not modelled, so it is a shift by the entity's position. */
    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        Vec3 pos = position();
        return localVec.add(pos.x, pos.y, pos.z);
    }
}
