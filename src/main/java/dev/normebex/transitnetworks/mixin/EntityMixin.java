/*
 * Raises civilians riding a Create contraption by 0.6 blocks at their attachment point. Every
 * other rider and vehicle pair keeps the point the original computes.
 */
package dev.normebex.transitnetworks.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.minecolonies.api.entity.citizen.AbstractCivilianEntity;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = Entity.class, remap = false)
public class EntityMixin {

    @WrapMethod(method = "getVehicleAttachmentPoint")
    public Vec3 transitnetworks$getVehicleAttachmentPoint(final Entity vehicle, final Operation<Vec3> original) {
        final var vec3 = original.call(vehicle);
        // Raise civilians riding a contraption
        if (vehicle instanceof AbstractContraptionEntity
                && (Object) this instanceof AbstractCivilianEntity) {
            return vec3.add(0, 0.6, 0);
        }
        return vec3;
    }
}
