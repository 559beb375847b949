// Stand-in for Minecraft's EquipmentClientInfo: the texture layers of an armour look, per layer type.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public record EquipmentClientInfo(Map<LayerType, List<Layer>> layers) {
    public List<Layer> getLayers(LayerType type) { return layers.getOrDefault(type, List.of()); }

    public enum LayerType {
        HUMANOID, HUMANOID_LEGGINGS;

        public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    /** A texture, dyeable or not; a player-texture layer would use the wearer's skin. */
    public record Layer(Identifier textureId, Optional<Dyeable> dyeable, boolean usePlayerTexture) {
        /** textures/entity/equipment/<layer type>/<name>.png */
        public Identifier getTextureLocation(LayerType type) {
            return textureId.withPath(p -> "textures/entity/equipment/" + type.getSerializedName() + "/" + p + ".png");
        }
    }

    public record Dyeable(Optional<Integer> colorWhenUndyed) {}
}
