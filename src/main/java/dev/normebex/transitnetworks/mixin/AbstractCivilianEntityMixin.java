/*
 * Lets colony civilians board Create contraptions. A ride request whose vehicle is a contraption
 * skips the civilian class's own startRiding logic, and every other vehicle still goes through
 * that logic unchanged.
 */
package dev.normebex.transitnetworks.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.minecolonies.api.entity.citizen.AbstractCivilianEntity;
import com.minecolonies.api.entity.other.AbstractFastMinecoloniesEntity;
import com.mojang.logging.LogUtils;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(AbstractCivilianEntity.class)
public abstract class AbstractCivilianEntityMixin extends AbstractFastMinecoloniesEntity {
    @Unique
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Exists so the mixin compiles as a subclass of the fast entity base type.
     */
    public AbstractCivilianEntityMixin(EntityType<? extends PathfinderMob> type, Level worldIn) {
        super(type, worldIn);
    }

    @WrapMethod(method = "startRiding")
    private boolean transitnetworks$startRiding(Entity entityIn, boolean force, Operation<Boolean> original) {
        // Contraptions bypass the civilian-specific riding rules
        if (entityIn instanceof AbstractContraptionEntity) {
            // Inside a mixin, super resolves to the superclass of the civilian class, so this
            // bypasses the civilian override entirely instead of re-entering this wrapper.
            return super.startRiding(entityIn, force);
        }
        return original.call(entityIn, force);
    }
}
