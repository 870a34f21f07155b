// Stand-in for Minecraft's Entity: position, identity, riding and ticking of a world object, without physics
// (written from this mod's calls).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final Level level;
    private final float bbWidth;
    private final float bbHeight;

    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    public float yRotO;
    public int tickCount;
    public float fallDistance;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Pose pose = Pose.STANDING;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean removed;

    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.level = level;
        // A null type gives a 0.6 by 1.8 box here, while Minecraft always reads the size from the
        // entity type.
        this.bbWidth = type != null ? type.width : 0.6F;
        this.bbHeight = type != null ? type.height : 1.8F;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    /** One tick of this entity; the level calls it. The plain world has no physics, so the base does nothing. */
    public void tick() {
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        // Minecraft's teleportTo also moves passengers along on the server; here only this entity
        // moves.
        setPos(x, y, z);
    }

    /** Moves by the offset; the plain world has no collisions. */
    public void move(MoverType type, Vec3 offset) {
        setPos(position().add(offset.x, offset.y, offset.z));
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public float getBbHeight() {
        return bbHeight;
    }

    /** The box around the entity: bbWidth wide, bbHeight tall, standing on its position. */
    public AABB getBoundingBox() {
        double half = bbWidth / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    /** Whether others can stand on it as on a block; plain entities cannot. */
    public boolean canBeCollidedWith() {
        return false;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public void resetFallDistance() {
        this.fallDistance = 0;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Removes the entity from the world: it stops riding, and its level forgets it. */
    public void discard() {
        unRide();
        removed = true;
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    /** The passenger has left this vehicle. */
    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    /** Drops all passengers and leaves the vehicle. */
    public void unRide() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
        stopRiding();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    /** Places a passenger at its riding position, shifted by the passenger's own attachment point. */
    public void positionRider(Entity passenger) {
        Vec3 seat = getPassengerRidingPosition(passenger);
        Vec3 attachment = passenger.getVehicleAttachmentPoint(this);
        // Minecraft subtracts the passenger's attachment point from the seat, while this stub adds
        // it.
        passenger.setPos(seat.add(attachment.x, attachment.y, attachment.z));
    }

    /** Where the passenger sits: on top of this entity. */
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(0, bbHeight, 0);
    }

    /** How far this entity sits from the vehicle's riding position when riding it (positive y: higher). */
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return Vec3.ZERO;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", pos=" + position() + "]";
    }
}
