// Stand-in for Minecraft's Boat: paddled by its rider's keys, floating on water, sliding on land.
package net.minecraft.world.entity.vehicle.boat;

import java.util.function.Supplier;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class Boat extends Entity {
    private static final float PADDLE_STEP = (float) (Math.PI / 8);

    private final Supplier<Item> dropItem;
    private float deltaRotation;
    private final float[] paddle = new float[2], paddleO = new float[2];

    public Boat(EntityType<? extends Boat> type, Level level, Supplier<Item> dropItem) {
        super(type, level);
        this.dropItem = dropItem;
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof LivingEntity l ? l : null;
    }

    protected int getMaxPassengers() { return 2; }
    @Override protected boolean canAddPassenger(Entity passenger) { return getPassengers().size() < getMaxPassengers(); }

    /** What gets through destroys it. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        discard();
        return true;
    }

    /**
     * The copy that drives itself: the rider's keys paddle it along its yaw or turn it, it floats
     * just under the water surface or falls, and moves with collision, so it runs aground.
     */
    @Override
    public void tick() {
        super.tick();
        paddleO[0] = paddle[0];
        paddleO[1] = paddle[1];
        if (!isLocalInstanceAuthoritative()) return;
        Input keys = keysOf(getControllingPassenger());
        double surface = waterSurface();
        Vec3 v = getDeltaMovement();
        double vy;
        double keep;
        if (!Double.isNaN(surface)) {
            vy = (surface - 0.1 - getY()) * 0.5;
            keep = 0.9;
        } else {
            vy = (v.y - 0.04) * 0.98;
            keep = onGround() ? 0.5 : 0.9;
        }
        if (keys.left()) deltaRotation -= 1.0F;
        if (keys.right()) deltaRotation += 1.0F;
        deltaRotation *= 0.8F;
        setYRot(getYRot() + deltaRotation);
        float push = keys.forward() ? 0.04F : keys.backward() ? -0.005F : 0;
        double yaw = getYRot() * Mth.DEG_TO_RAD;
        setDeltaMovement(v.x * keep - Math.sin(yaw) * push, vy, v.z * keep + Math.cos(yaw) * push);
        move(MoverType.SELF, getDeltaMovement());
        boolean rowing = keys.forward() || keys.backward();
        row(0, rowing || keys.right());
        row(1, rowing || keys.left());
    }

    private void row(int side, boolean active) {
        paddle[side] = active ? (paddle[side] + PADDLE_STEP) % (float) (Math.PI * 2) : 0;
    }

    private static Input keysOf(LivingEntity rider) {
        if (rider instanceof LocalPlayer p) return p.input.keyPresses;
        if (rider instanceof ServerPlayer p) return p.getLastClientInput();
        return Input.EMPTY;
    }

    /** The top of the water the boat sits in or on, or NaN. */
    private double waterSurface() {
        BlockPos p = BlockPos.containing(getX(), getBoundingBox().minY, getZ());
        if (!level().getFluidState(p).is(FluidTags.WATER)) p = p.below();
        if (!level().getFluidState(p).is(FluidTags.WATER)) return Double.NaN;
        while (level().getFluidState(p.above()).is(FluidTags.WATER)) p = p.above();
        FluidState f = level().getFluidState(p);
        return p.getY() + f.getHeight(level(), p);
    }

    /** The rider sits in the hull and turns with it. */
    @Override
    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        moveFunction.accept(passenger, getX(), getY() + 0.1, getZ());
        if (passenger.isLocalInstanceAuthoritative()) {
            passenger.setYRot(passenger.getYRot() + deltaRotation);
            passenger.setYHeadRot(passenger.getYHeadRot() + deltaRotation);
        }
    }

    /** The paddle's phase, in radians, between the last tick and this one; 0 at rest. */
    public float getRowingTime(int side, float partialTick) { return Mth.lerp(partialTick, paddleO[side], paddle[side]); }

    /** No bubble columns here. */
    public float getBubbleAngle(float partialTick) { return 0; }
}
