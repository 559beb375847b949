/*
 * Replaces the vanilla player model with cube drawing during the render submit. beginSubmit must
 * run first for each player: it copies the entity pose and render offset into static fields.
 * submitBody and submitShape read those fields to express part matrices relative to that pose and
 * to place morph targets relative to the player. submitBody returns true when the caller should
 * skip the vanilla model, sending shape morphs to submitShape or submitBlock, stretched bodies to
 * a swarm, and everything else to a plain cube body. The armorInCubes field records which player
 * state had its armor drawn in cubes.
 */
package app.blockmap.cubeshift.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Hooks into player rendering.
 *
 * <p>Three jobs, one pose source:</p>
 * <ol>
 *   <li>remember the entity pose and render offset for the effects;</li>
 *   <li>draw the player as textured cubes through the {@code CubeDraw} render type;</li>
 *   <li>draw the {@linkplain Forms shape morph}s as a swarm of cubes flying between shapes.</li>
 * </ol>
 */
public final class BodyHooks {
    private BodyHooks() {}

    /** Marks a render state as belonging to a player. */
    public static final RenderStateDataKey<Boolean> IS_PLAYER = RenderStateDataKey.create(() -> "cubeshift:is_player");
    /** The armor the player wears, for the cube look. */
    public static final RenderStateDataKey<Armor> ARMOR = RenderStateDataKey.create(() -> "cubeshift:armor");

    /**
     * Set at beginSubmit and shared by human and entityStack; while it is still null, submitBody
     * declines.
     */
    private static PoseStack.Pose entityPose;
    private static double ox, oy, oz;
    /** The player whose armor is drawn in cubes this frame. */
    private static AvatarRenderState armorInCubes;

    /** Remembers the entity pose and render offset for this submit. */
    public static void beginSubmit(AvatarRenderState state, PoseStack poseStack, Vec3 renderOffset) {
        // A copy, so later pushes and transforms on the caller's stack leave the stored frame
        // unchanged.
        entityPose = poseStack.last().copy();
        ox = renderOffset.x; oy = renderOffset.y; oz = renderOffset.z;
        // Cleared on every submit, so a state left over from an earlier player never passes
        // armorInCubes.
        armorInCubes = null;
    }

    /**
     * Draws the player in cubes, or as a shape morph, in place of the vanilla model.
     *
     * @return {@code true} when the cube path drew this player (the caller must cancel)
     */
    public static boolean submitBody(PlayerModel model, AvatarRenderState state, PoseStack poseStack,
                                     SubmitNodeCollector collector, int light, int overlay, int tint) {
        if (!Boolean.TRUE.equals(state.getData(IS_PLAYER)) || entityPose == null) return false;

        Forms.Form form = Forms.get(state.id);

        // A shape morph owns the draw; a vehicle shape draws nothing here.
        if (form != null && !form.plain()) {
            if (!form.to.vehicle()) submitShape(model, state, poseStack, collector, form);
            return true;
        }
        // Invisible players and players outside the config gates keep the vanilla model.
        if (state.isInvisible || !cubesFor(state)) return false;

        // setupAnim must run before partMatrices, which reads the animated part transforms.
        model.setupAnim(state);
        Matrix4f[] parts = partMatrices(model);
        boolean[] ok = {model.head.visible, model.body.visible,
                model.rightArm.visible, model.leftArm.visible, model.rightLeg.visible, model.leftLeg.visible};
        boolean[] over = overlays(model);
        SkinCubes look = look(state);
        // Only a plain form reaches here, since non-plain forms returned above; it gets the live
        // pose recorded on it.
        if (form != null) remember(form, state, poseStack, parts, over);
        if (ClientConfig.get().armor) armorInCubes = state;
        float fill = ClientConfig.get().fill();

        // While the form is stretched, the body is drawn as a swarm.
        float stretch = form != null
                ? form.stretch(Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false)) : 0f;
        // Above a stretch of 0.02 the body is drawn as a swarm whose from and to are both BODY at
        // t = 1, under entityStack, because human expresses the parts relative to entityPose.
        if (stretch > 0.02f) {
            CubeRender.Swarm s = new CubeRender.Swarm();
            s.look = look; s.from = s.to = Forms.Shape.BODY; s.t = 1f;
            s.human = human(poseStack, parts); s.over = over; s.stretch = stretch; s.light = light; s.fill = fill;
            collector.submitCustomGeometry(entityStack(), CubeDraw.renderType(),
                    (pose, vc) -> CubeRender.swarm(vc, pose, s));
            return true;
        }
        // The top byte of tint is the alpha: 0x80FFFFFF gives 128.
        int alpha = tint >>> 24;
        collector.submitCustomGeometry(poseStack, CubeDraw.renderType(),
                (pose, vc) -> CubeRender.body(vc, pose, look, parts, ok, over, light, overlay, alpha, fill));
        return true;
    }

    /** A morph frame: the shape we leave, the shape we reach, at progress {@code t}. */
    private static void submitShape(PlayerModel model, AvatarRenderState state, PoseStack poseStack,
                                    SubmitNodeCollector collector, Forms.Form form) {
        double now = Forms.now();
        float t = Forms.progress(form, now);

        // Block to block: only the real block is drawn.
        if (form.from == Forms.Shape.BLOCK && form.to == Forms.Shape.BLOCK) {
            submitBlock(state, collector, form);
            return;
        }

        model.setupAnim(state);
        Matrix4f[] parts = partMatrices(model);
        CubeRender.Swarm s = new CubeRender.Swarm();
        s.look = look(state);
        s.from = form.from; s.to = form.to;
        // A same-shape form is held at its finished state, t = 1, whatever the progress says.
        s.t = form.from == form.to ? 1f : t;
        s.human = human(poseStack, parts);
        s.over = overlays(model);
        s.light = state.lightCoords;
        s.fill = ClientConfig.get().fill();
        if (form.from.vehicle()) {
            s.flight = CubeRender.Flight.BOAT;
            // Form positions are in world space, so the render offset is added to the state
            // position. With nothing to fly from, this frame draws nothing, and the vanilla model
            // stays cancelled because submitBody already returned true.
            s.vFrom = form.shotAt(state.x + ox, state.y + oy, state.z + oz);
            if (s.vFrom == null) return; // nothing to fly from yet
        }
        // Later branches overwrite flight: a vehicle's BOAT gives way to a pile flight, and any
        // block morph ends with HIDE.
        if (form.involves(Forms.Shape.PILE)) {
            // Into a pile: crash from a vehicle, otherwise splat; out of a pile: rise.
            s.flight = form.to == Forms.Shape.PILE ? (form.from.vehicle() ? CubeRender.Flight.CRASH : CubeRender.Flight.SPLAT)
                    : CubeRender.Flight.RISE;
            // The offset is the world target minus the player's drawn position (state plus render
            // offset), matching the entity-pose space the swarm is drawn in.
            s.pile.set((float) (form.px - state.x - ox),
                    (float) (form.py - state.y - oy),
                    (float) (form.pz - state.z - oz));
            s.pileYaw = form.pileYaw;
        }
        if (form.involves(Forms.Shape.BLOCK)) {
            // Into or out of a block: the cubes fly to the block's cell, relative to the player.
            s.flight = CubeRender.Flight.HIDE;
            s.blockForm = BlockForm.get(s.look.body);
            s.blockColors = form.blockColors;
            s.block.set((float) (form.cell.getX() - state.x - ox),
                    (float) (form.cell.getY() - state.y - oy),
                    (float) (form.cell.getZ() - state.z - oz));
        }
        collector.submitCustomGeometry(entityStack(), CubeDraw.renderType(),
                (pose, vc) -> CubeRender.swarm(vc, pose, s));
    }

    /** The real block, at the entity's draw offset. */
    private static void submitBlock(AvatarRenderState state, SubmitNodeCollector collector, Forms.Form form) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || form.block == null || form.cell == null) return;
        MovingBlockRenderState block = new MovingBlockRenderState();
        block.blockState = form.block;
        block.blockPos = form.cell;
        block.randomSeedPos = form.cell;
        block.biome = level.getBiome(form.cell);
        block.cardinalLighting = level.cardinalLighting();
        block.lightEngine = level.getLightEngine();
        PoseStack at = entityStack();
        // Moves from the player's drawn position to the block cell's corner, so the block lands on
        // its world cell while drawn under the stored entity pose.
        at.translate(form.cell.getX() - state.x - ox, form.cell.getY() - state.y - oy, form.cell.getZ() - state.z - oz);
        collector.submitMovingBlock(at, block, 0);
    }

    /** Stores the current body pose, position and overlays on the form. */
    private static void remember(Forms.Form form, AvatarRenderState state, PoseStack poseStack, Matrix4f[] parts, boolean[] over) {
        Matrix4f[] h = human(poseStack, parts);
        for (int p = 0; p < VoxelBody.PARTS; p++) form.pose[p].set(h[p]);
        form.hx = state.x; form.hy = state.y; form.hz = state.z;
        form.poseAt = Forms.now();
        System.arraycopy(over, 0, form.over, 0, over.length);
    }

    /** Carries the part matrices into the entity pose's space. */
    private static Matrix4f[] human(PoseStack poseStack, Matrix4f[] parts) {
        // toEntity = inverse(entityPose) × current pose, so drawing out[p] under entityStack gives
        // back current pose × part[p].
        Matrix4f toEntity = new Matrix4f(entityPose.pose()).invert().mul(poseStack.last().pose());
        Matrix4f[] out = new Matrix4f[VoxelBody.PARTS];
        for (int p = 0; p < VoxelBody.PARTS; p++) out[p] = new Matrix4f(toEntity).mul(parts[p]);
        return out;
    }

    /** A pose stack at the remembered entity pose. */
    private static PoseStack entityStack() {
        PoseStack at = new PoseStack();
        // Starts from the stored pose rather than the caller's stack, which is what human and the
        // pile and block offsets assume.
        at.last().set(entityPose);
        return at;
    }

    private static SkinCubes look(AvatarRenderState state) {
        Armor armor = state.getData(ARMOR);
        return SkinCubes.get(state.skin.body().texturePath(),
                state.skin.model() == PlayerModelType.SLIM, armor != null ? armor : Armor.NONE);
    }

    /** Each body part's matrix, composed from the model root. */
    static Matrix4f[] partMatrices(PlayerModel model) {
        // The index order head, body, right arm, left arm, right leg, left leg is shared with the
        // ok and overlays arrays and form.pose.
        ModelPart[] parts = {model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
        Matrix4f[] out = new Matrix4f[VoxelBody.PARTS];
        for (int p = 0; p < VoxelBody.PARTS; p++) {
            // A fresh stack per part, so each matrix is the root transform followed by that part
            // alone.
            PoseStack tmp = new PoseStack();
            model.root().translateAndRotate(tmp);
            parts[p].translateAndRotate(tmp);
            out[p] = new Matrix4f(tmp.last().pose());
        }
        return out;
    }

    /** Visibility of the six overlay layers. */
    private static boolean[] overlays(PlayerModel model) {
        return new boolean[] {model.hat.visible, model.jacket.visible, model.rightSleeve.visible,
                model.leftSleeve.visible, model.rightPants.visible, model.leftPants.visible};
    }

    /** Config gates: cubes off, too far from the camera, or only for the local player. */
    private static boolean cubesFor(AvatarRenderState state) {
        ClientConfig cfg = ClientConfig.get();
        if ("off".equals(cfg.cubePlayers)) return false;
        // Compares squared distances: a cubeDistance of 32 admits players up to 1024 squared units
        // away.
        if (state.distanceToCameraSq > (double) cfg.cubeDistance * cfg.cubeDistance) return false;
        // "me" admits only the local player's entity id; any value other than "off" or "me" admits
        // everyone in range.
        return !"me".equals(cfg.cubePlayers) || Minecraft.getInstance().player != null && Minecraft.getInstance().player.getId() == state.id;
    }

    /** Whether a shape morph hides this player. */
    public static boolean hidden(AvatarRenderState state) {
        return Boolean.TRUE.equals(state.getData(IS_PLAYER)) && Forms.hidden(state.id);
    }

    /**
     * @return {@code true} only for the player whose armor {@link #submitBody} put in cubes this frame
     */
    public static boolean armorInCubes(Object state) { return state == armorInCubes && state != null; }
}
