/*
 * Renders the shift boat entity. When its player rider's form is heading to the boat shape, the
 * hull and two oars are drawn from the rider's skin cubes. extractRenderState copies the boat's
 * motion and the rider's identity, skin and armor into State. submit then builds a hull frame and
 * two oar frames from the shared boat pose, hands them to VehicleDraw, and once the form is
 * settled or almost done adds a water-mask volume. Whatever the branch, the base renderer's submit
 * runs last.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.ShiftBoat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.PlayerModelType;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The shift boat: while its rider's form is a boat, the boat is drawn
 * from the rider's cubes.
 */
public class ShiftBoatRenderer extends EntityRenderer<ShiftBoat, ShiftBoatRenderer.State> {

  /** State carries the rider's identity so submit() can look their form
   *  up. riderId < 0 = no rider. */
  public static class State extends BoatRenderState {
    /**
     * Both riderId and skin must be set for the cube path to be taken.
     */
    int riderId = -1;
    Identifier skin;
    boolean slim;
    Armor armor = Armor.NONE;
  }

  public ShiftBoatRenderer(EntityRendererProvider.Context context) {
    super(context);
    this.shadowRadius = 0.8F;
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public void extractRenderState(ShiftBoat boat, State state, float partialTicks) {
    super.extractRenderState(boat, state, partialTicks);
    state.yRot = boat.getYRot(partialTicks);
    state.bubbleAngle = boat.getBubbleAngle(partialTicks);
    state.isUnderWater = boat.isUnderWater();
    state.rowingTimeLeft = boat.getRowingTime(0, partialTicks);
    state.rowingTimeRight = boat.getRowingTime(1, partialTicks);

    Entity rider = boat.getFirstPassenger();
    if (rider instanceof AbstractClientPlayer player) {
      state.riderId = player.getId();
      state.skin = player.getSkin().body().texturePath();
      state.slim = player.getSkin().model() == PlayerModelType.SLIM;
      state.armor = Armor.of(
          player.getItemBySlot(EquipmentSlot.HEAD),
          player.getItemBySlot(EquipmentSlot.CHEST),
          player.getItemBySlot(EquipmentSlot.LEGS),
          player.getItemBySlot(EquipmentSlot.FEET));
    } else {
      // Cleared so that a state previously filled for a player rider cannot pass submit's riderId
      // and skin checks.
      state.riderId = -1;
      state.skin = null;
    }
  }

  @Override
  public void submit(
      State state,
      PoseStack poseStack,
      SubmitNodeCollector collector,
      CameraRenderState camera) {
    // If the rider has no form, or the form is not heading to BOAT, no cubes are drawn here.
    Forms.Form form = state.riderId >= 0 ? Forms.get(state.riderId) : null;
    if (form != null && state.skin != null && form.to == Forms.Shape.BOAT) {
      double now = Forms.now();
      // Feed the boat's rowing phases into the form.
      form.rowLeft = state.rowingTimeLeft;
      form.rowRight = state.rowingTimeRight;
      SkinCubes look = SkinCubes.get(state.skin, state.slim, state.armor);
      BoatLayout bl = BoatLayout.get(look.body);
      // One hull pose shared by hull and oars. Under water the bubble
      // wobble is left out.
      Quaternionf boatRot = new Quaternionf();
      Vector3f origin = new Vector3f();
      CubeRender.boatPose(state.yRot, state.isUnderWater ? 0f : state.bubbleAngle,
          now, boatRot, origin);
      VShape v = new VShape(Forms.Shape.BOAT, bl);
      // The 0.0625 scale lets layout and oarlock coordinates be given in sixteenths of a block.
      Matrix4f base = new Matrix4f().translation(origin).rotate(boatRot).scale(0.0625f);
      // The right oar sits at oarlock[0..2] and the left oar at oarlock[3..5]. The rots entries
      // hold the same rotations without translation or scale.
      v.frames[BoatLayout.HULL].set(base);
      v.rots[BoatLayout.HULL].set(boatRot);
      Quaternionf oarR = new Quaternionf(), oarL = new Quaternionf();
      CubeRender.oar(state.rowingTimeRight, true, oarR);
      CubeRender.oar(state.rowingTimeLeft, false, oarL);
      v.frames[BoatLayout.OAR_RIGHT].set(base).translate(bl.oarlock[0], bl.oarlock[1], bl.oarlock[2]).rotate(oarR);
      v.rots[BoatLayout.OAR_RIGHT].set(boatRot).mul(oarR);
      v.frames[BoatLayout.OAR_LEFT].set(base).translate(bl.oarlock[3], bl.oarlock[4], bl.oarlock[5]).rotate(oarL);
      v.rots[BoatLayout.OAR_LEFT].set(boatRot).mul(oarL);

      VehicleDraw.Rider rider = new VehicleDraw.Rider(
          state.riderId, state.skin, state.slim, state.armor);
      // The returned swarm may be null, and in that case no mask is added.
      CubeRender.Swarm s = VehicleDraw.submit(
          poseStack, collector, state.lightCoords, rider, v, state.x, state.y, state.z, state.yRot);
      // Above water, keep water out of the hull once the boat form is
      // settled or nearly complete.
      boolean settled = form.from == Forms.Shape.BOAT;
      // Here t is the swarm's progress toward the target shape. Past 0.85 the mask is added even
      // while still changing shape.
      if (s != null && !state.isUnderWater && (settled || s.t > 0.85f)) {
        // The callback is given its own copies of the pose, separate from the locals built above.
        var rot = new Quaternionf(boatRot);
        var at = new Vector3f(origin);
        collector.submitCustomGeometry(poseStack, RenderTypes.waterMask(),
            (pose, vc) -> waterMask(vc, pose, rot, at));
      }
    }
    super.submit(state, poseStack, collector, camera);
  }

  /** Two boxes covering the hull's interior, drawn into the water mask. */
  private static void waterMask(
      VertexConsumer vc,
      PoseStack.Pose pose,
      Quaternionf rot,
      Vector3f origin) {
    // The boxes are given in sixteenths of a block in hull space. The first covers the main hull,
    // and the second extends it along +z up to 10.5.
    box(vc, pose, rot, origin, -8.4f, 5.5f, -13.6f, 8.4f, 9.2f, 6.0f);
    box(vc, pose, rot, origin, -5.6f, 5.5f, 6.0f, 5.6f, 9.6f, 10.5f);
  }

  private static void box(
      VertexConsumer vc,
      PoseStack.Pose pose,
      Quaternionf rot,
      Vector3f origin,
      float x0, float y0, float z0, float x1, float y1, float z1) {
    Vector3f[] c = new Vector3f[8];
    for (int i = 0; i < 8; i++) {
      // Bits 0, 1 and 2 of i choose the x, y and z bounds, so i = 5 is (x1, y0, z1). Each corner
      // is scaled to blocks, rotated by the hull rotation and offset to the hull origin.
      c[i] = rot.transform(new Vector3f(
              (i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1)
          .div(16f)).add(origin);
    }
    // Six quads, one per side of the box, each listed as four corner indices.
    int[][] faces = {
      {0, 4, 6, 2}, {1, 3, 7, 5}, {0, 1, 5, 4},
      {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}
    };
    // Only positions are written, one vertex per quad corner, with no colour, UV or normal.
    for (int[] f : faces) for (int k : f) vc.addVertex(pose, c[k].x, c[k].y, c[k].z);
  }

  @Override
  protected boolean affectedByCulling(ShiftBoat boat) {
    // The boat is always subject to frustum culling.
    return true;
  }
}
