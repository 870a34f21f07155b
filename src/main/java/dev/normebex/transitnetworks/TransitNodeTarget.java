/*
 * Defines where a transit node points: a block offset from the node, a type and a side, with one
 * subclass per transit type. Instances are stored as NBT through write and read, and CODEC wraps
 * those two methods for codec-based serialization. read picks the subclass from the stored type
 * name, and each subclass adds its own fields through writeInternal and readInternal. The node
 * block entity drives the setup, register and deregister hooks. Only the chain conveyor subclass
 * overrides them, to add and remove its port entries in the conveyor's routing data.
 */
package dev.normebex.transitnetworks;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;

import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.transit.TransitSide;
import dev.normebex.transitnetworks.transit.TransitType;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Represents the target of a {@link dev.normebex.transitnetworks.block.TransitNodeBlockEntity} - it's side (or non-side) and the target block/entity/etc
 */
public abstract class TransitNodeTarget {
	private static final Logger LOGGER = LogUtils.getLogger();
	
	/**
	 * The max range in blocks that a {@link TransitNodeTarget} can be relative to its {@link TransitNodeBlockEntity}'s position
	 */
	public static int MAX_RANGE = 6;
	
	/**
	 * Decoding turns any input into NBT and accepts only a compound tag, which it hands to read; a
	 * null from read becomes an error result. Encoding wraps the tag from write in an NBT-backed
	 * Dynamic.
	 */
	public static final Codec<TransitNodeTarget> CODEC = Codec.PASSTHROUGH.comapFlatMap(
			(dynamic) -> {
				final Tag tag = dynamic.convert(NbtOps.INSTANCE).getValue();
				if (tag instanceof CompoundTag compoundTag) {
					final TransitNodeTarget target = TransitNodeTarget.read(compoundTag);
					return target != null ? DataResult.success(target) : DataResult.error(() -> "Failed to read TransitNodeTarget from NBT");
				}
				
				return DataResult.error(() -> "Expected CompoundTag");
			},
			(target) -> {
				final CompoundTag tag = target.write();
				return new Dynamic<>(NbtOps.INSTANCE, tag);
			}
	);
	
	/**
	 * The position of the target block, relative to the {@link TransitNodeBlockEntity}'s position
	 */
	public BlockPos relativePos;
	
	private TransitType type;
	private TransitSide side;
	
	public TransitNodeTarget(TransitType type, TransitSide side, BlockPos relativePos) {
		this.type = type;
		this.side = side;
		
		this.relativePos = relativePos;
	}
	
	public void setup(TransitNodeBlockEntity tnbe, LevelAccessor level, BlockPos nodePos) {}
	
	public void register(TransitNodeBlockEntity tnbe, LevelAccessor level, BlockPos nodePos) {}
	public void deregister(TransitNodeBlockEntity tnbe, LevelAccessor level, BlockPos nodePos) {}
	
	public abstract Vec3 getExactTargetLocation(TransitNodeBlockEntity tnbe, LevelAccessor level, BlockPos nodePos);
	/**
	 * Turns the stored offset into an absolute position, e.g. node at (10, 64, 10) with offset (2,
	 * 0, -1) gives (12, 64, 9).
	 */
	public BlockPos getTargetLocation(BlockPos nodePos) {
		return nodePos.offset(relativePos);
	}
	
	public abstract ItemStack getIcon();
	
	public TransitType getType() {
		return this.type;
	}
	
	@Override
	public String toString() {
		return "TransitNodeTarget{" +
				"type='" + type + '\'' +
				", relativePos=" + relativePos +
				'}';
	}
	
	/**
	 * Subclass keys are written first, so the shared Type, Side and RelativePos keys are put last
	 * and replace any subclass key with the same name.
	 */
	public CompoundTag write() {
		// subclass variables
		final CompoundTag tag = new CompoundTag();
		writeInternal(tag);
		
		tag.putString("Type", this.type.getSerializedName());
		tag.putString("Side", this.side.getSerializedName());
		tag.put("RelativePos", NbtUtils.writeBlockPos(this.relativePos));
		
		return tag;
	}
	
	@Nullable
	public static TransitNodeTarget read(CompoundTag tag) {
		// An empty tag means no target was saved, so it reads as null rather than as a target at
		// offset zero.
		if (tag.isEmpty()) return null;
		
		// A missing offset falls back to the node's own position instead of failing.
		final BlockPos relativePos = NbtUtils.readBlockPos(tag, "RelativePos").orElse(BlockPos.ZERO);
		final TransitSide side = TransitSide.fromSerializedName(tag.getString("Side"));
		final TransitType type = TransitType.fromSerializedName(tag.getString("Type"));
		// An unrecognised type name makes the whole target unreadable, and read returns null.
		if (type == null) return null;
		
		// The switch covers every TransitType, so a new type needs a case here.
		final TransitNodeTarget target = switch (type) {
			// chainPos and connection are placeholders here; readInternal below replaces them with
			// the stored values.
			case CHAIN_CONVEYOR -> new ChainConveyorTarget(relativePos, 0, null);
			case RAIL -> new RailTarget(relativePos);
			case CONTRAPTION_TARGET -> new ContraptionTarget(side, relativePos);
			case TRAIN -> new TrainTarget(relativePos);
		};
		
		
		target.readInternal(tag);
		return target;
	}
	protected abstract void writeInternal(CompoundTag tag);
	protected abstract void readInternal(CompoundTag tag);
	
	/**
	 * Inside a full Level, an unloaded target position gives null without asking for the block
	 * entity there. Any other LevelAccessor is queried directly.
	 */
	public BlockEntity be(LevelAccessor level, BlockPos nodePos) {
		if (level instanceof Level world && !world.isLoaded(nodePos.offset(this.relativePos))) return null;
		
		return level.getBlockEntity(nodePos.offset(this.relativePos));
	}
	
	
	/**
	 * Links a node to a point on a Create chain conveyor. It is either a point on the conveyor's
	 * loop (connection null) or a point along the chain toward another conveyor (connection set).
	 */
	public static class ChainConveyorTarget extends TransitNodeTarget {
		/**
		 * The position on the chain conveyor that this target is connected to
		 */
		public float chainPos;
		
		/**
		 * The position of the connection to the chain conveyor, relative to the {@link ChainConveyorBlockEntity}'s position
		 */
		public BlockPos connection;
		
		/**
		 * Records whether the conveyor ran in reverse (negative speed) when this target was set up
		 * or last flipped. register compares it with the current speed to detect a reversal.
		 */
		public boolean flipped;
		
		public ChainConveyorTarget(BlockPos relativePos, float chainPos, BlockPos connection) {
			super(TransitType.CHAIN_CONVEYOR, TransitSide.BOTH, relativePos);
			
			this.chainPos = chainPos;
			this.connection = connection;
		}
		
		public ItemStack getIcon() {
			return AllBlocks.CHAIN_CONVEYOR.asStack();
		}
		
		@Override
		public void setup(TransitNodeBlockEntity tnbe, LevelAccessor level, BlockPos nodePos) {
			if (!(this.be(level, nodePos) instanceof ChainConveyorBlockEntity clbe)) return;
			this.flipped = clbe.getSpeed() < 0;
		}
		
		@Override
		public void register(TransitNodeBlockEntity tnbe, LevelAccessor level, BlockPos nodePos) {
			if (!(this.be(level, nodePos) instanceof ChainConveyorBlockEntity clbe)) return;
			ChainConveyorBlockEntity actualBe = clbe;
			
			// A change in the speed's sign since setup moves the port to the other end of the same
			// chain. The old entries are removed first, because they are keyed by the current
			// relativePos, which changes below.
			if (this.connection != null && (clbe.getSpeed() < 0) != this.flipped) {
				// flip chain conveyor direction
				deregister(tnbe, level, nodePos);
				
				actualBe = AllBlocks.CHAIN_CONVEYOR.get()
						.getBlockEntity(level, clbe.getBlockPos().offset(this.connection));
				if (actualBe == null) {
					LOGGER.warn("Actual chain conveyor block entity not found at {}", relativePos);
					return;
				}
				
				// Chain lengths are read only after prepareStats. The position is mirrored along
				// the chain, e.g. length 10 and chainPos 3 gives 7.
				clbe.prepareStats();
				final ChainConveyorBlockEntity.ConnectionStats stats = clbe.connectionStats.get(this.connection);
				if (stats != null) {
					this.chainPos = stats.chainLength() - this.chainPos;
				}
				
				// The connection points from the old conveyor to the new one, so seen from the new
				// conveyor it is the negated offset.
				this.connection = this.connection.multiply(-1);
				this.flipped = !this.flipped;
				
				// The target now points at the other conveyor. notifyUpdate lets the node block
				// entity react to the changed target.
				this.relativePos = actualBe.getBlockPos().subtract(nodePos);
				tnbe.notifyUpdate();
			}
			
			// A connection the conveyor no longer has gets no port, so no entry is registered for
			// a chain that is gone.
			if (this.connection != null && !actualBe.connections.contains(this.connection)) return;
			
			final String portFilter = tnbe.getFilterString();
			actualBe.routingTable.receivePortInfo(portFilter, this.connection == null ? BlockPos.ZERO : this.connection);
			
			final Map<BlockPos, ChainConveyorBlockEntity.ConnectedPort> portMap = this.connection == null ? actualBe.loopPorts : actualBe.travelPorts;
			// Loop ports and travel ports live in separate maps, both keyed by the node's offset
			// from the conveyor, which is the negated relativePos.
			portMap.put(this.relativePos.multiply(-1), new ChainConveyorBlockEntity.ConnectedPort(this.chainPos, this.connection, portFilter));
		}
		
		@Override
		public void deregister(TransitNodeBlockEntity tnbe, LevelAccessor level, BlockPos nodePos) {
			if (!(this.be(level, nodePos) instanceof ChainConveyorBlockEntity clbe)) return;
			
			// The entry is removed from both maps, so it does not matter which kind of port was
			// registered.
			clbe.loopPorts.remove(this.relativePos.multiply(-1));
			clbe.travelPorts.remove(this.relativePos.multiply(-1));
			
			final String portFilter = tnbe.getFilterString();
			// Only end-of-route entries for this node's filter string are dropped. Setting changed
			// marks the routing table as modified.
			clbe.routingTable.entriesByDistance.removeIf(e -> e.endOfRoute() && e.port().equals(portFilter));
			clbe.routingTable.changed = true;
		}
		
		@Override
		public Vec3 getExactTargetLocation(TransitNodeBlockEntity tnbe, LevelAccessor level, BlockPos nodePos) {
			// With no conveyor found, the location falls back to the world origin rather than
			// null.
			if (!(this.be(level, nodePos) instanceof ChainConveyorBlockEntity clbe)) return Vec3.ZERO;
			
			return clbe.getPackagePosition(this.chainPos, this.connection);
		}
		
		@Override
		protected void writeInternal(CompoundTag tag) {
			tag.putFloat("ChainPos", this.chainPos);
			// Connection and Flipped are written only for chain targets. A loop target reads back
			// with a null connection and flipped false.
			if (this.connection != null) {
				tag.put("Connection", NbtUtils.writeBlockPos(this.connection));
				tag.putBoolean("Flipped", this.flipped);
			}
		}
		
		@Override
		protected void readInternal(CompoundTag tag) {
			this.chainPos = tag.getFloat("ChainPos");
			if (tag.contains("Connection")) {
				this.connection = NbtUtils.readBlockPos(tag, "Connection").orElse(null);
				this.flipped = tag.getBoolean("Flipped");
			}
		}
	}
	
	public static class RailTarget extends TransitNodeTarget {
		public RailTarget(BlockPos relativePos) {
			super(TransitType.RAIL, TransitSide.BOTH, relativePos);
		}
		
		@Override
		public ItemStack getIcon() {
			return new ItemStack(Items.RAIL);
		}
		
		@Override
		public Vec3 getExactTargetLocation(TransitNodeBlockEntity tnbe, LevelAccessor level, BlockPos nodePos) {
			// The target is the centre of the offset block, e.g. offset (1, 0, 0) from node (0,
			// 64, 0) gives (1.5, 64.5, 0.5).
			return Vec3.atCenterOf(nodePos.offset(this.relativePos));
		}
		
		/**
		 * No extra state beyond the shared keys.
		 */
		@Override
		protected void writeInternal(CompoundTag tag) {}
		@Override
		protected void readInternal(CompoundTag tag) {}
	}
	
	public static class ContraptionTarget extends TransitNodeTarget {
		public ContraptionTarget(TransitSide side, BlockPos pos) {
			super(TransitType.CONTRAPTION_TARGET, TransitSide.BOTH, pos);
		}
		
		@Override
		public ItemStack getIcon() {
			return ItemStack.EMPTY;
		}
		
		@Override
		public Vec3 getExactTargetLocation(TransitNodeBlockEntity tnbe, LevelAccessor level, BlockPos nodePos) {
			// Same block-centre location as the rail target.
			return Vec3.atCenterOf(nodePos.offset(this.relativePos));
		}
		
		@Override
		protected void writeInternal(CompoundTag tag) {}
		@Override
		protected void readInternal(CompoundTag tag) {}
	}
	
	public static class TrainTarget extends TransitNodeTarget {
		public TrainTarget(BlockPos relativePos) {
			super(TransitType.TRAIN, TransitSide.BOTH, relativePos);
		}
		
		@Override
		public ItemStack getIcon() {
			return AllBlocks.TRACK_STATION.asStack();
		}
		
		@Override
		public Vec3 getExactTargetLocation(TransitNodeBlockEntity tnbe, LevelAccessor level, BlockPos nodePos) {
			// Same block-centre location as the rail target.
			return Vec3.atCenterOf(nodePos.offset(this.relativePos));
		}
		
		@Override
		protected void writeInternal(CompoundTag tag) {}
		@Override
		protected void readInternal(CompoundTag tag) {}
	}
}
