// Stand-in for Minecraft's ClientLevel: the client's copy of the world and its entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.FlatLevelSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level implements BlockAndTintGetter {
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    /** Particles spawned, per particle type. */
    private final Map<String, Integer> particles = new HashMap<>();

    public ClientLevel(FlatLevelSource world) { super(world); }

    @Override public boolean isClientSide() { return true; }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    public Iterable<Entity> entitiesForRendering() { return getEntities(); }

    public void addEntity(Entity e) {
        entities.add(e);
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(e, this);
    }

    /** A copy the server no longer has. */
    public void removeEntity(Entity e) {
        e.discard();
        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(e, this);
    }

    public Holder<Biome> getBiome(BlockPos pos) { return new Holder<>(Biome.PLAINS); }
    public CardinalLighting cardinalLighting() { return CardinalLighting.DEFAULT; }
    public LevelLightEngine getLightEngine() { return lightEngine; }
    public Map<String, Integer> particleCounts() { return particles; }

    /** Played here only when the local player made it (the server sends it to everyone else). */
    @Override
    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (except == Minecraft.getInstance().player) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        Minecraft.getInstance().print(String.format(Locale.ROOT, "[sound] %s %s volume %.2f pitch %.2f at %.1f %.1f %.1f",
                sound.location(), source.name().toLowerCase(Locale.ROOT), volume, pitch, x, y, z));
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.merge(particle.getType().toString(), 1, Integer::sum);
    }
}
