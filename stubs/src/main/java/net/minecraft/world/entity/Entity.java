// Stand-in for Minecraft's Entity: position, motion with block collision, riding and synced data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger COUNTER = new AtomicInteger();
    /** How far a box may overlap a collider and still be called touching. */
    private static final double EPS = 1.0E-7;

    private int id = COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean horizontalCollision, verticalCollision, verticalCollisionBelow;
    public Optional<BlockPos> mainSupportingBlockPos = Optional.empty();
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    protected boolean blocksBuilding;
    private final List<Entity> passengers = new ArrayList<>();
    private @Nullable Entity vehicle;
    private boolean removed;
    protected double fallDistance;
    private Pose pose = Pose.STANDING;
    private @Nullable InterpolationHandler interpolation;
    private boolean interpolationMade;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder data = new SynchedEntityData.Builder(this);
        defineSynchedData(data);
        this.entityData = data.build();
        this.bb = type.getDimensions().makeBoundingBox(0, 0, 0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public SynchedEntityData getEntityData() { return entityData; }

    // ---- identity

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    /**
     * The game gives a custom name first, then the type's translated name. This stub gives the
     * registry id as a literal, or "entity" for an unregistered type.
     */
    public Component getName() { return Component.literal(type.toString()); }
    public RandomSource getRandom() { return random; }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    // ---- position and rotation

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return getDimensions(pose).width(); }
    public float getBbHeight() { return getDimensions(pose).height(); }

    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = getDimensions(pose).makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Places the entity with no motion in between: the old position is the new one. */
    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
        setOldPosAndRot();
    }

    public void teleportTo(double x, double y, double z) { snapTo(x, y, z, yRot, xRot); }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYRot(float partialTick) { return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public float getViewYRot(float partialTick) { return getYRot(partialTick); }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot); }
    public float getYHeadRot() { return 0; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}

    /** A turn by the mouse; a ridden vehicle is told. */
    public void turn(double dYaw, double dPitch) {
        // The game scales raw mouse deltas by 0.15 and shifts yRotO and xRotO by the same amount.
        // Here the deltas apply unscaled and the previous rotations stay put.
        setXRot(Mth.clamp(getXRot() + (float) dPitch, -90.0F, 90.0F));
        setYRot(getYRot() + (float) dYaw);
        if (vehicle != null) vehicle.onPassengerTurned(this);
    }

    public void onPassengerTurned(Entity passenger) {}

    public Pose getPose() { return pose; }

    public void setPose(Pose pose) {
        if (this.pose == pose) return;
        this.pose = pose;
        setPos(position);
    }

    public boolean isCrouching() { return pose == Pose.CROUCHING; }
    public float getEyeHeight() { return getDimensions(pose).eyeHeight(); }
    public float getEyeHeight(Pose pose) { return getDimensions(pose).eyeHeight(); }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position()); }

    // ---- motion

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public Vec3 getKnownMovement() { return deltaMovement; }
    public void lerpMotion(Vec3 movement) { setDeltaMovement(movement); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void resetFallDistance() { fallDistance = 0; }
    protected double getDefaultGravity() { return 0; }

    /**
     * Moves by v as far as the block colliders let it: the vertical axis first, then x, then z.
     * Blocked axes lose their motion.
     */
    public void move(MoverType type, Vec3 v) {
        // Unlike the game's Entity, this stub never steps up onto blocks and ignores entity
        // colliders and the world border. It also always clips x before z, whereas the game clips
        // the larger horizontal component first.
        AABB box = getBoundingBox();
        List<AABB> walls = level.blockCollisions(box.expandTowards(v));
        double dy = v.y;
        for (AABB w : walls) dy = clip(w.minX, w.maxX, w.minZ, w.maxZ, box.minX, box.maxX, box.minZ, box.maxZ, w.minY, w.maxY, box.minY, box.maxY, dy);
        box = box.move(0, dy, 0);
        double dx = v.x;
        for (AABB w : walls) dx = clip(w.minY, w.maxY, w.minZ, w.maxZ, box.minY, box.maxY, box.minZ, box.maxZ, w.minX, w.maxX, box.minX, box.maxX, dx);
        box = box.move(dx, 0, 0);
        double dz = v.z;
        for (AABB w : walls) dz = clip(w.minX, w.maxX, w.minY, w.maxY, box.minX, box.maxX, box.minY, box.maxY, w.minZ, w.maxZ, box.minZ, box.maxZ, dz);
        setPos(getX() + dx, getY() + dy, getZ() + dz);

        boolean bx = dx != v.x, bz = dz != v.z;
        horizontalCollision = bx || bz;
        verticalCollision = dy != v.y;
        verticalCollisionBelow = verticalCollision && v.y < 0;
        onGround = verticalCollisionBelow;
        mainSupportingBlockPos = onGround ? supportingBlock() : Optional.empty();
        BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
        checkFallDamage(dy, onGround, level.getBlockState(below), below);
        Vec3 d = getDeltaMovement();
        if (bx || bz || verticalCollision) setDeltaMovement(bx ? 0 : d.x, verticalCollision ? 0 : d.y, bz ? 0 : d.z);
    }

    /**
     * Limits a move d along one axis by a collider w, when the two overlap on the other axes
     * (a0..a1 and b0..b1) and w lies ahead of the box.
     */
    private static double clip(double wa0, double wa1, double wb0, double wb1, double a0, double a1, double b0, double b1,
                               double w0, double w1, double lo, double hi, double d) {
        if (wa1 <= a0 + EPS || wa0 >= a1 - EPS || wb1 <= b0 + EPS || wb0 >= b1 - EPS) return d;
        if (d > 0 && w0 >= hi - EPS) return Math.min(d, w0 - hi);
        if (d < 0 && w1 <= lo + EPS) return Math.max(d, w1 - lo);
        return d;
    }

    /** The block under the feet that holds the entity up, the one nearest its centre. */
    private Optional<BlockPos> supportingBlock() {
        AABB feet = new AABB(bb.minX, bb.minY - 1.0E-6, bb.minZ, bb.maxX, bb.minY, bb.maxZ);
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        int y = Mth.floor(bb.minY - 1.0E-6);
        for (int x = Mth.floor(bb.minX); x <= Mth.floor(bb.maxX); x++) {
            for (int z = Mth.floor(bb.minZ); z <= Mth.floor(bb.maxZ); z++) {
                BlockPos p = new BlockPos(x, y, z);
                AABB s = level.getBlockState(p).getCollisionShape(level, p).bounds(x, y, z);
                if (s == null || !s.intersects(feet.inflate(0, 1.0E-5, 0))) continue;
                double dd = Mth.square(x + 0.5 - getX()) + Mth.square(z + 0.5 - getZ());
                if (dd < bestD) {
                    bestD = dd;
                    best = p;
                }
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * In the game, landing calls fallOn with the block below, which can deal fall damage before
     * the distance resets. This stub only resets it, so no fall damage comes from here.
     */
    protected void checkFallDamage(double ya, boolean onGround, BlockState onState, BlockPos pos) {
        if (onGround) resetFallDistance();
        else if (ya < 0) fallDistance -= ya;
    }

    /** Water reaches into the box. */
    public boolean isInWater() {
        // The game's isInWater reads a flag refreshed once per tick during baseTick. This stub
        // scans the fluid blocks on every call, so the answer follows setPos at once.
        AABB b = getBoundingBox().inflate(-0.001, -0.001, -0.001);
        for (int x = Mth.floor(b.minX); x <= Mth.floor(b.maxX); x++)
            for (int y = Mth.floor(b.minY); y <= Mth.floor(b.maxY); y++)
                for (int z = Mth.floor(b.minZ); z <= Mth.floor(b.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    FluidState f = level.getFluidState(p);
                    if (f.is(FluidTags.WATER) && y + f.getHeight(level, p) >= b.minY) return true;
                }
        return false;
    }

    /** The eyes are below the water surface. */
    public boolean isUnderWater() {
        BlockPos p = BlockPos.containing(getX(), getEyeY(), getZ());
        FluidState f = level.getFluidState(p);
        return f.is(FluidTags.WATER) && getEyeY() < p.getY() + f.getHeight(level, p);
    }

    /**
     * Always false in this stub, while the game reports lava touching the box.
     */
    public boolean isInLava() { return false; }

    // ---- ticking

    public void tick() { baseTick(); }

    /** Client copies that are not driven here step towards the position the server sent. */
    public void baseTick() {
        // The game's baseTick also updates fluid contact, fire and more. In this stub, stepping
        // the client interpolation is its only work.
        if (level.isClientSide() && !isLocalInstanceAuthoritative() && interpolation() != null) interpolation().interpolate();
    }

    /** A passenger's tick: it moves with its vehicle. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    protected @Nullable InterpolationHandler createInterpolationHandler() { return null; }

    public @Nullable InterpolationHandler interpolation() {
        if (!interpolationMade) {
            interpolation = createInterpolationHandler();
            interpolationMade = true;
        }
        return interpolation;
    }

    /** Whether this copy moves itself: the server's, unless a player drives it; on a client the local player's own. */
    public boolean isLocalInstanceAuthoritative() {
        LivingEntity controller = getControllingPassenger();
        return controller != null ? controller.isLocalInstanceAuthoritative() : !level.isClientSide();
    }

    // ---- riding

    public @Nullable Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public @Nullable Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public @Nullable LivingEntity getControllingPassenger() { return null; }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    /** Straight from one vehicle onto another: the old one is left, not dismounted from. */
    public boolean startRiding(Entity v, boolean force, boolean sendEvent) {
        if (v == vehicle || v == this || !v.canAddPassenger(this)) return false;
        removeVehicle();
        setPose(Pose.STANDING);
        vehicle = v;
        v.passengers.add(this);
        return true;
    }

    public void stopRiding() { removeVehicle(); }

    public void removeVehicle() {
        if (vehicle == null) return;
        Entity old = vehicle;
        vehicle = null;
        old.passengers.remove(this);
    }

    public void ejectPassengers() {
        for (Entity p : getPassengers()) p.stopRiding();
    }

    public final void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        moveFunction.accept(passenger, getX(), getY() + getBbHeight(), getZ());
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // ---- life

    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public boolean isSpectator() { return false; }
    /**
     * Fixed false here. In the game it reads an invisibility flag from the synced entity data.
     */
    public boolean isInvisible() { return false; }

    public void discard() {
        if (removed) return;
        removed = true;
        ejectPassengers();
        stopRiding();
        level.entityRemoved(this);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) { return false; }
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) { return InteractionResult.PASS; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeHitByProjectile() { return true; }

    protected void addAdditionalSaveData(ValueOutput output) {}
    protected void readAdditionalSaveData(ValueInput input) {}

    // ---- rendering distance

    public static double getViewScale() { return 1.0; }

    /**
     * The game sizes this from the box's mean edge length, taking 1.0 when that is NaN. This stub
     * uses only the x width.
     */
    public boolean shouldRenderAtSqrDistance(double distance) {
        double s = bb.getXsize() * 64.0 * getViewScale();
        return distance < s * s;
    }

    public boolean shouldRender(double x, double y, double z) {
        return shouldRenderAtSqrDistance(position.distanceToSqr(new Vec3(x, y, z)));
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s#%d[%.2f %.2f %.2f]", type, id, getX(), getY(), getZ());
    }
}
