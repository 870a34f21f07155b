/*
 * Hooks the vanilla humanoid model's pose setup so that, when the entity being posed is a
 * MineColonies citizen, ColonistSkyhookRenderer is called once at the start of setup and once at
 * its end, each time with the model itself; every other entity is posed untouched.
 */
package dev.normebex.transitnetworks.mixin.client;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import dev.normebex.transitnetworks.client.ColonistSkyhookRenderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public class HumanoidModelMixin<T extends LivingEntity>
{
    @Final
    @Shadow
    public ModelPart body;

    /**
     * Runs at RETURN, after vanilla has written every part's rotation, so anything the renderer
     * sets here is what gets drawn for this frame.
     */
    @Inject(method = "setupAnim*", at = @At("RETURN"))
    private void transitnetworks$afterSetupAnim(T pEntity, float pLimbSwing, float pLimbSwingAmount, float pAgeInTicks, float pNetHeadYaw, float pHeadPitch, CallbackInfo callbackInfo)
    {
        if (pEntity instanceof AbstractEntityCitizen citizen)
        {
            // The cast through Object is needed because the compiler types this as the mixin
            // class; at run time it is the model instance.
            ColonistSkyhookRenderer.afterSetupAnim(citizen, (HumanoidModel<T>)(Object) this);
        }
    }

    @Inject(method = "setupAnim*", at = @At("HEAD"))
    private void transitnetworks$beforeSetupAnim(T pEntity, float pLimbSwing, float pLimbSwingAmount, float pAgeInTicks, float pNetHeadYaw, float pHeadPitch, CallbackInfo callbackInfo)
    {
        if (pEntity instanceof AbstractEntityCitizen citizen)
        {
            ColonistSkyhookRenderer.beforeSetupAnim(citizen, (HumanoidModel<T>)(Object) this);
        }
    }

}
