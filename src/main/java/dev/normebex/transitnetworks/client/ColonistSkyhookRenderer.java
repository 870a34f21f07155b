/*
 * Keeps the set of citizen UUIDs the server reports as riding, and uses it to bend a humanoid
 * model's pose on both sides of the model's own animation step. beforeSetupAnim zeroes the tilts,
 * and afterSetupAnim then forces the hanging pose. Citizens outside the set are left untouched by
 * both calls.
 */
package dev.normebex.transitnetworks.client;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.model.HumanoidModel;

/**
 * Poses citizens that ride a chain conveyor as hanging from the chain: both arms raised above the
 * head, legs hanging straight. The server sends the full list of riders whenever it changes.
 */
public class ColonistSkyhookRenderer {
    /**
     * Holds only the latest list, so a citizen missing from a later update stops hanging.
     */
    private static final Set<UUID> hangingCitizens = new HashSet<>();

    /**
     * Replaces the riders with the server's current list.
     */
    public static void updateHangingCitizens(Collection<UUID> uuids) {
        hangingCitizens.clear();
        hangingCitizens.addAll(uuids);
    }

    /**
     * Clears the sideways arm and body tilt so the model's own animation starts from a neutral pose.
     */
    public static void beforeSetupAnim(AbstractEntityCitizen citizen, HumanoidModel<?> model) {
        if (!hangingCitizens.contains(citizen.getUUID())) {
            return;
        }
        model.rightArm.zRot = 0;
        model.leftArm.zRot = 0;
        model.body.xRot = 0;
    }

    /**
     * Runs after the animation so these angles win. Arms at π about x point straight up and are
     * spread ±0.15 rad to the sides, with arm yaw and leg swing cleared.
     */
    public static void afterSetupAnim(AbstractEntityCitizen citizen, HumanoidModel<?> model) {
        if (!hangingCitizens.contains(citizen.getUUID())) {
            return;
        }
        model.rightArm.xRot = (float) Math.PI;
        model.leftArm.xRot = (float) Math.PI;
        model.rightArm.yRot = 0;
        model.leftArm.yRot = 0;
        model.rightArm.zRot = 0.15f;
        model.leftArm.zRot = -0.15f;
        model.rightLeg.xRot = 0;
        model.leftLeg.xRot = 0;
    }
}
