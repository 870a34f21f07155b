/*
 * Extends the colony pathfinder so citizen path searches can use transit networks. After each
 * constructor it hands the job to TransitPathJob for setup, and after each node visit it asks
 * TransitPathJob to add transit edges. When a path is finalized, TransitPathJob wraps the result
 * and sees each created path point with its source node. Walking on or under track blocks costs
 * more. The job's private search state is exposed through the TransitPathJob.Context accessors,
 * and a job whose entity is not a citizen skips every hook and runs unmodified.
 */
package dev.normebex.transitnetworks.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.entity.pathfinding.MNode;
import com.minecolonies.core.entity.pathfinding.PathPointExtended;
import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllTags;

import dev.normebex.transitnetworks.transit.TransitPathJob;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("all")
@Mixin(value = AbstractPathJob.class, remap = false)
public abstract class AbstractPathJobMixin implements TransitPathJob.Context {
    /**
     * Defaults to -1 until set through the Context setter.
     */
    @Unique
    protected int colonyId = -1;

    /**
     * Stays null until set through the Context setter.
     */
    @Unique
    protected ResourceKey<Level> dimension = null;

    /**
     * Shadowed search internals of the host job, read and written through the Context accessors
     * below so code outside the mixin can reach them.
     */
    @Shadow protected Mob entity;
    @Shadow protected LevelReader world;
    @Shadow protected double heuristicMod;
    @Shadow private Queue<MNode> nodesToVisit;
    @Shadow private Int2ObjectOpenHashMap<MNode> nodes;
    @Shadow private double maxCost;
    @Shadow private int visitedLevel;

    /**
     * Shadow stub whose body is never used; calls run the host job's own createNode.
     */
    @Shadow private MNode createNode(MNode currentNode, int x, int y, int z, double priority, double nodeVisitOffset) {
        return null;
    }
    /**
     * Declared abstract because AbstractPathJob leaves it to its subclasses.
     */
    @Shadow protected abstract double computeHeuristic(int x, int y, int z);

    /**
     * Runs at the end of every constructor, since "<init>*" matches all of them, and captures the
     * Level argument. Non-citizen jobs return before TransitPathJob sees them.
     */
    @Inject(method = "<init>*", at = @At("TAIL"))
    private void transitnetworks$init(final CallbackInfo ci, @Local(argsOnly = true) final Level world) {
        if (!this.transitnetworks$isCitizen()) {
            return;
        }
        TransitPathJob.onInit(this, world);
    }

    /**
     * Wraps only the second PathPointExtended construction in finalizePath and pairs the new point
     * with the second MNode local. This lets TransitPathJob.onPathPointCreated work from the node
     * the point came from, and the point is returned as built.
     */
    @WrapOperation(
            method = "finalizePath",
            at = @At(
                    value = "NEW",
                    target = "Lcom/minecolonies/core/entity/pathfinding/PathPointExtended;",
                    ordinal = 1
            )
    )
    public PathPointExtended transitnetworks$finalizePath(final BlockPos pos, final Operation<PathPointExtended> original, @Local(ordinal = 1) final LocalRef<MNode> nodeRef) {
        if (!this.transitnetworks$isCitizen()) {
            return original.call(pos);
        }
        final var ppe = original.call(pos);
        TransitPathJob.onPathPointCreated(this, ppe, nodeRef.get());
        return ppe;
    }

    /**
     * Wraps the whole of finalizePath and passes the original as a supplier, so TransitPathJob
     * decides whether and when the normal path is built. The point hook above fires only while
     * that supplier runs.
     */
    @WrapMethod(method = "finalizePath")
    private Path transitnetworks$finalizePath(MNode destNode, Operation<Path> original) {
        if (!this.transitnetworks$isCitizen()) {
            return original.call(destNode);
        }
        return TransitPathJob.finalizePath(this, destNode, () -> original.call(destNode));
    }

    @WrapOperation(
            method = "exploreInDirection",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/minecolonies/core/entity/pathfinding/pathjobs/AbstractPathJob;modifyCost(DLcom/minecolonies/core/entity/pathfinding/MNode;ZZIIILnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/state/BlockState;)D"
            )
    )
    private double transitnetworks$addCostPenalty(final AbstractPathJob instance, final double costIn, final MNode currentNode, final boolean verticalU, final boolean verticalD, final int newX, final int newY, final int newZ, final BlockState nextState, final BlockState above, final Operation<Double> original) {
        if (!this.transitnetworks$isCitizen()) {
            return original.call(instance, costIn, currentNode, verticalU, verticalD, newX, newY, newZ, nextState, above);
        }

        // The penalty is added after modifyCost, on top of any adjustment it already made.
        // Example: a step of cost 1.0 onto a track block, or with one above, becomes 6.0, so each
        // such step costs five more than the same step elsewhere.
        var result = original.call(instance, costIn, currentNode, verticalU, verticalD, newX, newY, newZ, nextState, above);
        // Discourage walking along track blocks
        if (this.isTrackLike(nextState) || this.isTrackLike(above)) {
            result += 5.0;
        }
        return result;
    }

    /**
     * A null state counts as not track-like; otherwise a block counts if it carries Create's track
     * tag or is the fake track block.
     */
    @Unique
    private boolean isTrackLike(final BlockState blockState) {
        return blockState != null && (AllTags.AllBlockTags.TRACKS.matches(blockState) || AllBlocks.FAKE_TRACK.has(blockState));
    }

    /**
     * Fires after the normal neighbor exploration of the node, so any transit edges are added on
     * top of the walking moves already queued.
     */
    @Inject(method = "visitNode", at = @At("TAIL"))
    private void transitnetworks$expandTransitEdges(final MNode node, final CallbackInfo ci) {
        if (!this.transitnetworks$isCitizen()) {
            return;
        }
        TransitPathJob.expandTransitEdges(this, node);
    }

    @Override
    public Mob transitnetworks$getEntity() {
        return this.entity;
    }

    @Override
    public int transitnetworks$getColonyId() {
        return this.colonyId;
    }

    @Override
    public void transitnetworks$setColonyId(final int colonyId) {
        this.colonyId = colonyId;
    }

    @Override
    public ResourceKey<Level> transitnetworks$getDimension() {
        return this.dimension;
    }

    @Override
    public void transitnetworks$setDimension(final ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    @Override
    public LevelReader transitnetworks$getWorld() {
        return this.world;
    }

    @Override
    public double transitnetworks$getHeuristicMod() {
        return this.heuristicMod;
    }

    @Override
    public double transitnetworks$computeHeuristic(int x, int y, int z) {
        return this.computeHeuristic(x, y, z);
    }

    @Override
    public Queue<MNode> transitnetworks$getNodesToVisit() {
        return this.nodesToVisit;
    }

    @Override
    public Int2ObjectOpenHashMap<MNode> transitnetworks$getNodes() {
        return this.nodes;
    }

    /**
     * Forwards to the shadowed createNode so code outside the mixin can create search nodes
     * through the host job's own bookkeeping.
     */
    @Override
    public MNode transitnetworks$createNode(final MNode parent, final int x, final int y, final int z, final double priority, final double nodeVisitOffset) {
        return this.createNode(parent, x, y, z, priority, nodeVisitOffset);
    }

    @Override
    public int transitnetworks$getVisitedLevel() {
        return this.visitedLevel;
    }

    @Override
    public double transitnetworks$getMaxCost() {
        return this.maxCost;
    }

    /**
     * Overwrites the host job's maxCost field directly.
     */
    @Override
    public void transitnetworks$setMaxCost(final double maxCost) {
        this.maxCost = maxCost;
    }

    /**
     * A null entity also counts as not a citizen, since instanceof is false for null.
     */
    private boolean transitnetworks$isCitizen() {
        return this.entity instanceof AbstractEntityCitizen;
    }
}
