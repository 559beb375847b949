// Stand-in for Minecraft's EquipmentAsset: the registry kind of equipment looks.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {}
