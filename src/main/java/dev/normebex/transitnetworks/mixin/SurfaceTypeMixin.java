/*
 * Makes colony pathfinding treat Create belts, crushing wheels and crushing wheel controllers as
 * impassable surfaces. Every other block state is classified by the original method.
 */
package dev.normebex.transitnetworks.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.minecolonies.core.entity.pathfinding.PathingOptions;
import com.minecolonies.core.entity.pathfinding.SurfaceType;
import com.simibubi.create.AllBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = SurfaceType.class, remap = false)
public class SurfaceTypeMixin {
    @WrapMethod(method = "getSurfaceType(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;Lcom/minecolonies/core/entity/pathfinding/PathingOptions;)Lcom/minecolonies/core/entity/pathfinding/SurfaceType;")
    private static SurfaceType transitnetworks$blockBeltsAndCrushingWheels(final BlockGetter world, final BlockState blockState, final BlockPos pos, @Nullable final PathingOptions pathingOptions, final Operation<SurfaceType> original) {
        // These checks run before the original, so its own rules never see these blocks. The
        // pathingOptions argument may be null and is passed on as given.
        if (blockState.is(AllBlocks.BELT.get())) {
            return SurfaceType.NOT_PASSABLE;
        }
        else if (blockState.is(AllBlocks.CRUSHING_WHEEL.get()) || blockState.is(AllBlocks.CRUSHING_WHEEL_CONTROLLER.get())) {
            return SurfaceType.NOT_PASSABLE;
        }
        return original.call(world, blockState, pos, pathingOptions);
    }
}
