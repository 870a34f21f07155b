// Stand-in for Minecraft's HumanoidModel: the head/body/arms/legs model of humanoid entities. setupAnim poses
// the parts (radians) from the look angles and the walk; this mod's HumanoidModelMixin wraps it.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart head = new ModelPart();
    public final ModelPart body = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightLeg = new ModelPart();
    public final ModelPart leftLeg = new ModelPart();

    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        head.yRot = (float) Math.toRadians(netHeadYaw);
        head.xRot = (float) Math.toRadians(headPitch);
        body.xRot = 0.0F;
        // Unlike Minecraft's model, there are no crouch, riding or attack poses, only one simple
        // sine swing.
        float swing = (float) Math.sin(limbSwing * 0.6F) * limbSwingAmount;
        rightArm.xRot = -swing;
        leftArm.xRot = swing;
        rightArm.zRot = 0.0F;
        leftArm.zRot = 0.0F;
        rightLeg.xRot = swing;
        leftLeg.xRot = -swing;
    }
}
