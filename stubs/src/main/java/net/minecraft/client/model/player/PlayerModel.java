// Stand-in for Minecraft's PlayerModel: the humanoid parts plus the skin's outer layer.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart hat, jacket, rightSleeve, leftSleeve, rightPants, leftPants;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        hat = head.getChild("hat");
        jacket = body.getChild("jacket");
        rightSleeve = rightArm.getChild("right_sleeve");
        leftSleeve = leftArm.getChild("left_sleeve");
        rightPants = rightLeg.getChild("right_pants");
        leftPants = leftLeg.getChild("left_pants");
    }

    /** The humanoid pose; the outer layer shows as the skin settings say. */
    @Override
    public void setupAnim(AvatarRenderState s) {
        super.setupAnim(s);
        hat.visible = s.showHat;
        jacket.visible = s.showJacket;
        rightSleeve.visible = s.showRightSleeve;
        leftSleeve.visible = s.showLeftSleeve;
        rightPants.visible = s.showRightPants;
        leftPants.visible = s.showLeftPants;
    }
}
