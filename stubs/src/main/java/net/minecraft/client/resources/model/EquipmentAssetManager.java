// Stand-in for Minecraft's EquipmentAssetManager: the leather and iron armour looks.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

public class EquipmentAssetManager {
    private static final EquipmentClientInfo EMPTY = new EquipmentClientInfo(Map.of());

    private final Map<ResourceKey<EquipmentAsset>, EquipmentClientInfo> looks = Map.of(
            EquipmentAssets.LEATHER, both(
                    new EquipmentClientInfo.Layer(Identifier.withDefaultNamespace("leather"),
                            Optional.of(new EquipmentClientInfo.Dyeable(Optional.of(0xA06540))), false),
                    new EquipmentClientInfo.Layer(Identifier.withDefaultNamespace("leather_overlay"), Optional.empty(), false)),
            EquipmentAssets.IRON, both(new EquipmentClientInfo.Layer(Identifier.withDefaultNamespace("iron"), Optional.empty(), false)));

    private static EquipmentClientInfo both(EquipmentClientInfo.Layer... layers) {
        return new EquipmentClientInfo(Map.of(EquipmentClientInfo.LayerType.HUMANOID, List.of(layers),
                EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS, List.of(layers)));
    }

    /**
     * Only leather and iron are known and any other key gets empty info; Minecraft loads every
     * equipment asset from the resources.
     */
    public EquipmentClientInfo get(ResourceKey<EquipmentAsset> key) { return looks.getOrDefault(key, EMPTY); }
}
