// Stand-in for Minecraft's LivingEntityRenderState: body and head turn, walk cycle, posture.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot;
    public float walkAnimationPos, walkAnimationSpeed;
    public boolean isCrouching;
    public float attackTime;
}
