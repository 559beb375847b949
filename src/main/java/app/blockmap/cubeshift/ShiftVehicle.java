/*
 * A single-seat, player-ridden vehicle that relies on whichever copy is authoritative for its
 * movement. Each server tick it checks that a living player still rides it, packs that player's
 * last input into a synced byte, records how far the vehicle moved, and hands off to
 * Shifting.vehicleTick. The rider's own client runs simulate with the live local input, which may
 * set deltaRotation for positionRider to turn the rider. Other clients zero their motion and
 * follow the interpolated packets. A crash stops simulation until crashRefused clears it.
 */
package app.blockmap.cubeshift;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LinearInterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Base class for single-seat vehicles ridden by a player. The server syncs the
 * rider's keys to everyone; the rider's own client simulates the movement with the
 * local input, while other clients follow the synced position.
 */
public abstract class ShiftVehicle extends Entity {
  /**
   * One byte holds all six K_ bits; the highest combination is 63, so the cast in serverTick never
   * overflows.
   */
  private static final EntityDataAccessor<Byte> DATA_KEYS =
      SynchedEntityData.defineId(ShiftVehicle.class, EntityDataSerializers.BYTE);

  /** Input key bits, as packed by {@link #encode}. */
  public static final int K_FORWARD = 1;
  /**
   * Each bit is a distinct power of two, so bits combine with OR in encode and are tested with AND
   * in key.
   */
  public static final int K_BACK = 2;
  public static final int K_LEFT = 4;
  public static final int K_RIGHT = 8;
  public static final int K_JUMP = 16;
  public static final int K_SPRINT = 32;

  protected static final double GRAVITY = 0.08;

  /** What the local player is holding. */
  public static Supplier<Input> localInput = () -> Input.EMPTY;

  /** Told when a vehicle crashes, with the speed it crashed at. */
  public static CrashReporter crashReporter = (vehicle, speed) -> {};

  /** Whether crashes are allowed; on by default. */
  public static volatile boolean crashesAllowed = true;

  /** Yaw change the simulation requests this tick, applied in {@code positionRider}. */
  protected float deltaRotation;

  /** Server ticks the vehicle has been ridden. */
  protected int age;

  /** True once the vehicle has crashed; it is not simulated after that. */
  protected boolean crashed;

  /**
   * Null until the first measured tick, so that tick records a step of 0.
   */
  @Nullable
  private Vec3 lastServerPos;
  /**
   * A unit vector that stays zero until the vehicle first moves more than 1e-4 in a tick.
   */
  private Vec3 lastServerDir = Vec3.ZERO;
  /**
   * Step lengths of the last four server ticks, newest at index 0.
   */
  private final double[] serverSteps = new double[4];

  protected ShiftVehicle(EntityType<?> type, Level level) {
    super(type, level);
    // Blocks can't be placed into the space the vehicle occupies.
    this.blocksBuilding = true;
  }

  /** What this vehicle is. */
  public abstract Form form();

  /** Whether the rider's yaw turns with the vehicle and is kept within reach of its heading. */
  protected boolean turnsRider() {
    return true;
  }

  /** Height off the ground the rider's eyes sit, for positioning. */
  protected abstract double eyeHeight();

  /** How far forward of the hull centre the eyes sit. */
  protected abstract double eyeForward();

  /** Third-person camera distance while riding. */
  public abstract float cameraDistance();

  /** Drawn size, used for the render distance. */
  protected abstract double drawnSize();

  @Override
  public boolean shouldRenderAtSqrDistance(double distance) {
    // For example, a drawn size of 2 at view scale 1 gives s = 128, so the vehicle renders while
    // the squared distance is below 16384, i.e. within 128 blocks.
    double s = drawnSize() * 64.0 * this.getViewScale();
    return distance < s * s;
  }

  /** One tick of movement, run on the rider's client while the vehicle has not crashed. */
  protected abstract void simulate(Input in);

  /** Client-only per-tick hook. */
  protected void clientTick() {}

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    builder.define(DATA_KEYS, (byte) 0);
  }

  /**
   * The input bits: the local input on the rider's own client, the synced ones
   * everywhere else.
   */
  public int keys() {
    // The rider's client reads its live input rather than the synced byte, which only arrives
    // after a round trip through the server.
    if (level().isClientSide() && isLocalInstanceAuthoritative()) {
      return encode(localInput.get());
    }
    return entityData.get(DATA_KEYS);
  }

  public boolean key(int k) {
    // With a mask of several bits, this is true if any one of them is held.
    return (keys() & k) != 0;
  }

  public static int encode(Input in) {
    // Forward plus sprint, for example, packs to 1 | 32 = 33.
    return (in.forward() ? K_FORWARD : 0)
        | (in.backward() ? K_BACK : 0)
        | (in.left() ? K_LEFT : 0)
        | (in.right() ? K_RIGHT : 0)
        | (in.jump() ? K_JUMP : 0)
        | (in.sprint() ? K_SPRINT : 0);
  }

  /** Linear interpolation over 3 steps. */
  @Override
  protected InterpolationHandler createInterpolationHandler() {
    return LinearInterpolationHandler.create(this, 3);
  }

  @Override
  public void tick() {
    // Cleared before anything else each tick, so a turn that simulate requests is applied by
    // positionRider only for that tick.
    this.deltaRotation = 0;
    super.tick();
    if (level() instanceof ServerLevel) {
      serverTick();
      // serverTick can discard the vehicle, and nothing after this may run on a removed entity.
      if (isRemoved()) return; // discarded once the rider is gone
    }

    if (isLocalInstanceAuthoritative()) {
      // The rider's client simulates with its own input.
      if (level().isClientSide() && !crashed) {
        simulate(localInput.get());
      }
    } else if (level().isClientSide()) {
      // Everyone else waits for the next packet.
      setDeltaMovement(Vec3.ZERO);
    }

    if (level().isClientSide()) clientTick();
  }

  private void serverTick() {
    Entity rider = getFirstPassenger();
    // Without a living player aboard, the vehicle is discarded on the same tick.
    if (rider instanceof ServerPlayer player && player.isAlive()) {
      age++;
      measureMovement();
      entityData.set(DATA_KEYS, (byte) encode(player.getLastClientInput()));
      Shifting.vehicleTick(player, this);
    } else {
      discard();
    }
  }

  /**
   * Measures how far the vehicle moved since the last server tick, keeping the last
   * few steps and the direction of travel. Jumps over 20 blocks count as no movement.
   */
  private void measureMovement() {
    Vec3 here = position();
    double step = 0;
    if (lastServerPos != null) {
      // For example, moving from (0,64,0) to (3,64,4) gives a step of 5 and a direction of
      // (0.6,0,0.8).
      Vec3 m = here.subtract(lastServerPos);
      step = m.length();
      // A jump this large is recorded as no movement and keeps the previous direction.
      if (step > 20.0) step = 0;
      else if (step > 1e-4) lastServerDir = m.scale(1 / step);
    }
    lastServerPos = here;

    // Shifts every entry one place toward the end, dropping the oldest.
    System.arraycopy(serverSteps, 0, serverSteps, 1, serverSteps.length - 1);
    serverSteps[0] = step;
    // The server's motion is twice the recent peak: a peak step of 0.5 along +X gives (1,0,0).
    setDeltaMovement(movement().scale(2));
  }

  /** Peak step of the recent server ticks, along the last direction moved. */
  public Vec3 movement() {
    double peak = 0;
    // Taking the maximum over four ticks keeps one tick without movement from dropping the result
    // to zero.
    for (double s : serverSteps) peak = Math.max(peak, s);
    return lastServerDir.scale(peak);
  }

  /** The authoritative instance keeps its own motion. */
  @Override
  public void lerpMotion(Vec3 movement) {
    // Otherwise incoming velocity packets would overwrite the simulation's own motion.
    if (!isLocalInstanceAuthoritative()) super.lerpMotion(movement);
  }

  /** Reports a crash once and stops the vehicle; {@link #crashRefused} clears it. */
  protected void reportCrash(float speed) {
    // Further crashes are ignored, so the reporter hears of each crash only once until
    // crashRefused.
    if (crashed) return;
    crashed = true;
    setDeltaMovement(Vec3.ZERO);
    crashReporter.crashed(this, speed);
  }

  /** True from a crash until it is refused. */
  public boolean hasCrashed() {
    return crashed;
  }

  /** Clears the crash, so the vehicle can be driven again. */
  public void crashRefused() {
    crashed = false;
  }

  @Override
  @Nullable
  public LivingEntity getControllingPassenger() {
    return getFirstPassenger() instanceof Player p ? p : null;
  }

  @Override
  protected boolean canAddPassenger(Entity passenger) {
    // One seat, for a player.
    return getPassengers().isEmpty() && passenger instanceof Player;
  }

  @Override
  protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
    if (!hasPassenger(passenger)) return;
    // The offset uses the forward vector (-sin, cos) of the yaw, the same as forwardX and
    // forwardZ, so eyeForward moves the rider ahead along the heading.
    float yaw = getYRot() * Mth.DEG_TO_RAD;
    double f = eyeForward();
    // Subtracting the standing eye height puts the rider's eyes, not feet, at eyeHeight above the
    // vehicle.
    double eye = passenger.getEyeHeight(Pose.STANDING);
    moveFunction.accept(
        passenger,
        getX() - Mth.sin(yaw) * f,
        getY() + eyeHeight() - eye,
        getZ() + Mth.cos(yaw) * f);

    if (turnsRider()) {
      // Only the rider's authoritative copy adds the turn; adding it on other copies as well would
      // turn the rider twice.
      if (passenger.isLocalInstanceAuthoritative()) {
        // Turn the rider with the vehicle.
        passenger.setYRot(passenger.getYRot() + deltaRotation);
        passenger.setYHeadRot(passenger.getYHeadRot() + deltaRotation);
      }
      // Keep the rider within 120° of the vehicle's heading.
      clampRotation(passenger);
    }
  }

  private float clampRotation(Entity passenger) {
    // Example: with vehicle yaw 0 and rider yaw 170, delta is 170 and target is 120. The rider's
    // yaw becomes 120 and the method returns -50. The body is always set to the vehicle's heading.
    passenger.setYBodyRot(getYRot());
    float delta = Mth.wrapDegrees(passenger.getYRot() - getYRot());
    float target = Mth.clamp(delta, -120, 120);
    passenger.setYRot(passenger.getYRot() + target - delta);
    return target - delta;
  }

  /**
   * Clamps a turned rider's yaw to the vehicle's heading and shifts {@code yRotO} by
   * the same amount.
   */
  public void onPassengerTurned(Entity passenger) {
    if (!turnsRider()) return;
    float d = clampRotation(passenger);
    // Shifting the previous yaw by the same correction keeps frame interpolation from sweeping
    // through the clamped angle.
    passenger.yRotO += d;
  }

  @Override
  public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
    // Try the vehicle's own position, then a floor at or one block above it, then a
    // safe spot nearby.
    Vec3 here = position();
    if (DismountHelper.canDismountTo(level(), here, passenger, Pose.STANDING)) return here;
    BlockPos at = BlockPos.containing(here);
    for (int dy = 0; dy <= 1; dy++) {
      BlockPos p = at.above(dy);
      // Floor heights that DismountHelper rejects, such as a block with no usable floor, skip that
      // level.
      double floor = level().getBlockFloorHeight(p);
      if (!DismountHelper.isBlockFloorValid(floor)) continue;
      Vec3 spot = new Vec3(here.x, p.getY() + floor, here.z);
      if (DismountHelper.canDismountTo(level(), spot, passenger, Pose.STANDING)) return spot;
    }
    Vec3 found = DismountHelper.findSafeDismountLocation(passenger.getType(), level(), at, true);
    // The superclass location is used only when no safe spot is found.
    return found != null ? found : super.getDismountLocationForPassenger(passenger);
  }

  @Override
  public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
    // Only damage that bypasses invulnerability removes the vehicle; all other damage returns
    // false and leaves it unharmed.
    if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
      discard();
      return true;
    }
    return false;
  }

  @Override
  public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
    // Right-clicking does nothing; mounting is never started from here.
    return InteractionResult.PASS;
  }

  @Override public boolean isPickable() { return false; }
  @Override public boolean isPushable() { return false; }
  @Override public boolean canBeHitByProjectile() { return false; }

  @Override
  protected void checkFallDamage(double ya, boolean onGround, BlockState onState, BlockPos pos) {
    // Fall distance is cleared on every check, so the vehicle never takes fall damage.
    resetFallDistance();
  }

  /**
   * Nothing is saved, so age and crashed start fresh on load.
   */
  @Override
  protected void addAdditionalSaveData(ValueOutput output) {}

  @Override
  protected void readAdditionalSaveData(ValueInput input) {}

  /**
   * Height of the first collider below {@code top}, within {@code depth}: NaN if there
   * is none, infinity if {@code top} is already inside one.
   */
  protected double groundAt(double x, double z, double top, double depth) {
    // Casts straight down from top for depth blocks against block colliders, ignoring fluids.
    Vec3 from = new Vec3(x, top, z);
    Vec3 to = new Vec3(x, top - depth, z);
    BlockHitResult hit =
        level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    if (hit.getType() == HitResult.Type.MISS) return Double.NaN;
    double y = hit.getLocation().y;
    // A hit within 0.002 of the start means the ray began inside a collider. With top = 65 and
    // depth = 10, a block surface at 64 returns 64, and no surface between 55 and 65 returns NaN.
    return y >= top - 0.002 ? Double.POSITIVE_INFINITY : y; // already inside a collider
  }

  /** Friction of the block underfoot. */
  protected float frictionBelow() {
    // Sampling 0.2 below the position reads the block the vehicle rests on, not the space it sits
    // in.
    BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
    return level().getBlockState(below).getBlock().getFriction();
  }

  /** X of the forward unit vector for a yaw in degrees. */
  protected static double forwardX(float yawDeg) {
    // Yaw 0 faces +Z, giving (0, 1); yaw 90 gives (-1, 0).
    return -Mth.sin(yawDeg * Mth.DEG_TO_RAD);
  }

  /** Z of the forward unit vector for a yaw in degrees. */
  protected static double forwardZ(float yawDeg) {
    return Mth.cos(yawDeg * Mth.DEG_TO_RAD);
  }

  /**
   * Its default, set in crashReporter, ignores every crash.
   */
  public interface CrashReporter {
    /** Called with the vehicle and the speed it crashed at. */
    void crashed(ShiftVehicle vehicle, float speed);
  }
}
