// Stand-in for Minecraft's Level: blocks, entities and their ticking, collision, sounds and particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Keeps blocks in a FlatLevelSource and entities in a list; tickEntities advances game time, then
 * ticks each unmounted entity and, depth-first, its passengers.
 */
public abstract class Level implements BlockGetter {
    protected final FlatLevelSource world;
    protected final RandomSource random = RandomSource.create();
    protected final List<Entity> entities = new ArrayList<>();
    private final TickRateManager tickRateManager = new TickRateManager();
    private long gameTime;

    protected Level(FlatLevelSource world) { this.world = world; }

    /** The block storage, shared by the server's level and the client's copy. */
    public FlatLevelSource world() { return world; }

    public abstract boolean isClientSide();

    public abstract List<? extends Player> players();

    @Override public BlockState getBlockState(BlockPos pos) { return world.get(pos); }

    public void setBlock(BlockPos pos, BlockState state) { world.set(pos, state); }

    public long getGameTime() { return gameTime; }
    public RandomSource getRandom() { return random; }
    public TickRateManager tickRateManager() { return tickRateManager; }

    /** The block colliders touching the area. */
    public List<AABB> blockCollisions(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (int x = Mth.floor(area.minX - 1.0E-7); x <= Mth.floor(area.maxX + 1.0E-7); x++)
            for (int y = Mth.floor(area.minY - 1.0E-7); y <= Mth.floor(area.maxY + 1.0E-7); y++)
                for (int z = Mth.floor(area.minZ - 1.0E-7); z <= Mth.floor(area.maxZ + 1.0E-7); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    AABB b = getBlockState(p).getCollisionShape(this, p).bounds(x, y, z);
                    if (b != null) out.add(b);
                }
        return out;
    }

    /** No block collider overlaps the box. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Only block colliders count and the entity argument is ignored; Minecraft's check also
        // looks at solid entities and the world border.
        AABB in = box.inflate(-1.0E-7, -1.0E-7, -1.0E-7);
        for (AABB b : blockCollisions(in)) if (b.intersects(in)) return false;
        return true;
    }

    public abstract void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound,
                                   SoundSource source, float volume, float pitch);

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public List<Entity> getEntities() { return List.copyOf(entities); }

    public @Nullable Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    /** Called by a discarded entity. */
    public void entityRemoved(Entity e) { entities.remove(e); }

    /** One tick: every entity not riding ticks, then its passengers ride along. */
    public void tickEntities() {
        gameTime++;
        for (Entity e : getEntities()) {
            if (e.isRemoved() || e.isPassenger()) continue;
            e.setOldPosAndRot();
            e.tickCount++;
            e.tick();
            tickPassengers(e);
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : vehicle.getPassengers()) {
            if (p.isRemoved() || p.getVehicle() != vehicle) continue;
            p.setOldPosAndRot();
            p.tickCount++;
            p.rideTick();
            tickPassengers(p);
        }
    }
}
