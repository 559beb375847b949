// Stand-in for Minecraft's EntityType: how to create an entity, and its size.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class EntityType<T extends Entity> {
    /** Players are made by the server and the client themselves, not by a factory. */
    public static final EntityType<Player> PLAYER = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("player")),
            new EntityType<>(null, new EntityDimensions(0.6F, 1.8F, 1.62F), 32));

    private final @Nullable EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;

    private EntityType(@Nullable EntityFactory<T> factory, EntityDimensions dimensions, int range) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.clientTrackingRange = range;
    }

    public @Nullable T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public int clientTrackingRange() { return clientTrackingRange; }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity" : id.toString();
    }

    /** The type is passed raw, so a factory lambda's entity class alone decides T. */
    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;
        private float eye = -1;
        private int range = 5;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category is dropped here. The game's builder stores it on the type, where spawning
         * and despawning rules read it.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        /**
         * These three are no-ops in this stub. In the game they set flags on the built type: no
         * loot table, not summonable by command, and no delta tracking.
         */
        public Builder<T> noLootTable() { return this; }
        public Builder<T> noSummon() { return this; }
        public Builder<T> dontTrackDeltas() { return this; }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eye) {
            this.eye = eye;
            return this;
        }

        /** In chunks. */
        public Builder<T> clientTrackingRange(int range) {
            this.range = range;
            return this;
        }

        /** Positions go to the clients every tick here. */
        public Builder<T> updateInterval(int interval) { return this; }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            // Without an eye height the eye sits at 85% of the height.
            return new EntityType<>(factory, new EntityDimensions(width, height, eye < 0 ? height * 0.85F : eye), range);
        }
    }
}
