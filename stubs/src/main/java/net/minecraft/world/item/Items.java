// Stand-in for Minecraft's Items: block items of the world's blocks and two armour sets.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers air, seven block items and eight armour pieces in BuiltInRegistries.ITEM while the
 * class initialises, in field order.
 */
public final class Items {
    private Items() {}

    public static final Item AIR = register(new Item("air"));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item SLIME_BLOCK = block(Blocks.SLIME_BLOCK);
    public static final Item RED_BED = block(Blocks.RED_BED);
    public static final Item LEATHER_HELMET = armour("leather_helmet", EquipmentSlot.HEAD, EquipmentAssets.LEATHER);
    public static final Item LEATHER_CHESTPLATE = armour("leather_chestplate", EquipmentSlot.CHEST, EquipmentAssets.LEATHER);
    public static final Item LEATHER_LEGGINGS = armour("leather_leggings", EquipmentSlot.LEGS, EquipmentAssets.LEATHER);
    public static final Item LEATHER_BOOTS = armour("leather_boots", EquipmentSlot.FEET, EquipmentAssets.LEATHER);
    public static final Item IRON_HELMET = armour("iron_helmet", EquipmentSlot.HEAD, EquipmentAssets.IRON);
    public static final Item IRON_CHESTPLATE = armour("iron_chestplate", EquipmentSlot.CHEST, EquipmentAssets.IRON);
    public static final Item IRON_LEGGINGS = armour("iron_leggings", EquipmentSlot.LEGS, EquipmentAssets.IRON);
    public static final Item IRON_BOOTS = armour("iron_boots", EquipmentSlot.FEET, EquipmentAssets.IRON);

    private static Item block(Block b) { return register(new BlockItem(b)); }

    /**
     * Armour here carries only an Equippable component naming its slot and look; Minecraft's
     * armour items also carry durability and attribute components.
     */
    private static Item armour(String id, EquipmentSlot slot, ResourceKey<EquipmentAsset> asset) {
        return register(new Item(id).component(DataComponents.EQUIPPABLE, new Equippable(slot, Optional.of(asset))));
    }

    private static Item register(Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(item.id()), item);
    }
}
