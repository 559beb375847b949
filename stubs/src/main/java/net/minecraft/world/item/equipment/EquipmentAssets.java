// Stand-in for Minecraft's EquipmentAssets: the keys of the armour looks.
package net.minecraft.world.item.equipment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Holds two keys in the equipment-asset registry, under the default namespace.
 */
public final class EquipmentAssets {
    private EquipmentAssets() {}

    public static final ResourceKey<EquipmentAsset> LEATHER = key("leather");
    public static final ResourceKey<EquipmentAsset> IRON = key("iron");

    private static ResourceKey<EquipmentAsset> key(String name) {
        return ResourceKey.create(Registries.EQUIPMENT_ASSET, Identifier.withDefaultNamespace(name));
    }
}
