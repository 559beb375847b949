// Stand-in for Minecraft's EntityRenderState: what a renderer needs of an entity this frame.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x, y, z;
    public float ageInTicks;
    public int lightCoords;
    public double distanceToCameraSq;
    public boolean isInvisible;
    public float shadowRadius;
    public @Nullable Component nameTag;
    private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getData(RenderStateDataKey<T> key) { return (T) data.get(key); }

    public <T> void setData(RenderStateDataKey<T> key, @Nullable T value) { data.put(key, value); }
}
