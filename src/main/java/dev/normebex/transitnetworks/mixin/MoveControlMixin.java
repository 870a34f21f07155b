/*
 * Adds a pause switch to mob movement control, flipped through ITransitMoveControl. While the
 * switch is on, each tick zeroes the mob's inputs and skips the normal movement update.
 */
package dev.normebex.transitnetworks.mixin;

import dev.normebex.transitnetworks.ITransitMoveControl;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MoveControl.class)
public class MoveControlMixin implements ITransitMoveControl {
    @Shadow protected Mob mob;

    @Unique
    private boolean paused = false;

    /**
     * Cancelling at HEAD stops the rest of tick from setting new inputs. The zeroing repeats every
     * tick while paused, so inputs left over from before the pause are cleared.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void transitnetworks$stopInputs(CallbackInfo ci) {
        if (this.paused) {
            this.mob.setZza(0);
            this.mob.setXxa(0);
            this.mob.setSpeed(0f);
            ci.cancel();
        }
    }

    @Override
    public void pauseMovement() {
        this.paused = true;
    }

    @Override
    public void resumeMovement() {
        this.paused = false;
    }
}
