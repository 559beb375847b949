/*
 * Runs the server side of a one-rider boat. Each tick it checks that a living player rides it,
 * counts ticks aground and ticks with shore in the driving direction, and hands the rider to
 * Shifting.reform when either count is reached. shoreSpot scans a few block columns ahead or
 * behind, and standOn decides whether a player could stand in a given block.
 */
package app.blockmap.cubeshift;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The boat form: a boat carrying exactly one player.
 *
 * <p>On the server it reforms its rider once it has been aground for a few ticks, or once
 * the rider's forward or back key has pointed at standable shore for two ticks. Without a
 * living player aboard it removes itself.
 */
public class ShiftBoat extends Boat {
    /**
     * age counts server ticks with a living rider. landTicks and shoreTicks count consecutive
     * ticks and reset to zero when their condition lapses.
     */
    private int age;
    private int landTicks;
    private int shoreTicks;

    public ShiftBoat(EntityType<? extends ShiftBoat> type, Level level) {
        super(type, level, () -> Items.AIR);
    }

    @Override
    public void tick() {
        // Vanilla boat movement runs first, so the ground and water checks below see this tick's
        // position.
        super.tick();

        if (!(level() instanceof ServerLevel) || isRemoved()) return;
        if (!(getFirstPassenger() instanceof ServerPlayer player) || !player.isAlive()) {
            discard(); // no living player aboard
            return;
        }

        age++;
        boolean onLand = onGround() && !isInWater();
        landTicks = onLand ? landTicks + 1 : 0;
        Input keys = player.getLastClientInput();
        // Shore is looked for only when exactly one of forward and back is held; both or neither
        // gives null and resets shoreTicks. Holding back searches behind the boat.
        Vec3 shore = (keys.forward() != keys.backward()) ? shoreSpot(keys.backward()) : null;
        shoreTicks = shore != null ? shoreTicks + 1 : 0;

        /* Aground for four ticks: reform where the boat is, passing whether it is still
           young (under 15 ticks). */
        if (landTicks >= 4) {
            // The aground check wins when both counts are due. The young flag is true for a boat
            // under 15 ticks of age.
            Shifting.reform(player, this, null, age < 15, false);
        } else if (shoreTicks >= 2) {
            /* Shore found in the driving direction for two ticks in a row: reform onto it. */
            Shifting.reform(player, this, shore, false, false);
        }
    }

    /**
     * Standable ground ahead (or behind when backing), straight or 35 degrees to either
     * side, about one to one and a half blocks out; null if there is none.
     */
    private @Nullable Vec3 shoreSpot(boolean back) {
        Level level = level();
        // base sits 0.3 above the hull, so a boat at y 62.8 searches from block 63 (floor of 63.1)
        // upward.
        int base = Mth.floor(getY() + 0.3);
        for (float turn : new float[]{0.0F, 35.0F, -35.0F}) {
            // Search order is straight, then 35 degrees to each side, each at 1.05 then 1.45
            // blocks and from base up two blocks; the first standable spot wins and is returned at
            // the block's centre. Forward is (-sin, cos) of the yaw.
            float yaw = (getYRot() + turn + (back ? 180.0F : 0.0F)) * Mth.DEG_TO_RAD;
            double fx = -Mth.sin(yaw);
            double fz = Mth.cos(yaw);
            for (double d : new double[]{1.05, 1.45}) {
                int bx = Mth.floor(getX() + fx * d);
                int bz = Mth.floor(getZ() + fz * d);
                for (int dy = 0; dy <= 2; dy++) {
                    BlockPos feet = new BlockPos(bx, base + dy, bz);
                    double floor = standOn(level, feet);
                    if (!Double.isNaN(floor)) return new Vec3(bx + 0.5, floor, bz + 0.5);
                }
            }
        }
        return null;
    }

    /** The floor of the spot you would stand in, or NaN if it would not hold you. */
    private static double standOn(Level level, BlockPos feet) {
        BlockPos head = feet.above();
        // Fluid in the feet or head block, or anything solid in the head block, rejects the spot.
        if (!level.getFluidState(feet).isEmpty() || !level.getFluidState(head).isEmpty()) return Double.NaN;
        if (!level.getBlockState(head).getCollisionShape(level, head).isEmpty()) return Double.NaN;
        /* Something low in the feet block, such as a slab, can be stood on if there is headroom above. */
        VoxelShape inFeet = level.getBlockState(feet).getCollisionShape(level, feet);
        if (!inFeet.isEmpty()) {
            double top = inFeet.max(Direction.Axis.Y);
            if (top > 0.6) return Double.NaN; // too tall to step onto
            // A low shape also needs a clear block two above the feet; for example, a bottom slab
            // at feet y 64 gives floor 64.5.
            return level.getBlockState(feet.above(2)).getCollisionShape(level, feet.above(2)).isEmpty()
                    ? feet.getY() + top : Double.NaN;
        }
        BlockPos below = feet.below();
        VoxelShape under = level.getBlockState(below).getCollisionShape(level, below);
        if (under.isEmpty()) return Double.NaN;
        double top = under.max(Direction.Axis.Y);
        // The block below must reach a height between 0.5 and 1.0. A full block at y 63 gives
        // floor 64.0, while a carpet-height shape is rejected.
        if (top < 0.5 || top > 1.0) return Double.NaN;
        return below.getY() + top;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Only damage that bypasses invulnerability, such as the void or /kill, gets through.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurtServer(level, source, damage);
        }
        return false;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        /* A single player rider only. */
        return getPassengers().isEmpty() && passenger instanceof Player;
    }

    @Override
    protected int getMaxPassengers() {
        return 1;
    }

    /** Right-click does nothing. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so the boat cannot be targeted with the crosshair.
        return false;
    }
}
