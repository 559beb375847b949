// Stand-in for Minecraft's HumanoidModel: head, body, arms and legs, posed from a humanoid render state.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;

public class HumanoidModel<S extends HumanoidRenderState> extends Model<S> {
    public final ModelPart head, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /**
     * The head follows the look, arms and legs swing with the walk, a crouch bends the body
     * forward, a swing raises the right arm, a rider sits with its legs forward.
     */
    @Override
    public void setupAnim(S s) {
        head.yRot = s.yRot * Mth.DEG_TO_RAD;
        head.xRot = s.xRot * Mth.DEG_TO_RAD;
        float swing = Mth.cos(s.walkAnimationPos * 0.6662F) * s.walkAnimationSpeed;
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
        rightLeg.xRot = -swing * 1.4F;
        leftLeg.xRot = swing * 1.4F;
        rightLeg.yRot = leftLeg.yRot = 0;
        if (s.isPassenger) {
            rightArm.xRot = leftArm.xRot = -0.6F;
            rightLeg.xRot = leftLeg.xRot = -1.4F;
            rightLeg.yRot = 0.3F;
            leftLeg.yRot = -0.3F;
        }
        if (s.attackTime > 0) rightArm.xRot = -1.5F * Mth.sin(s.attackTime * (float) Math.PI);
        boolean crouch = s.isCrouching;
        body.xRot = crouch ? 0.5F : 0;
        body.y = crouch ? 3 : 0;
        head.y = crouch ? 4 : 0;
        rightArm.y = leftArm.y = crouch ? 5 : 2;
        rightLeg.z = leftLeg.z = crouch ? 4 : 0;
        if (crouch) {
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
        }
    }
}
