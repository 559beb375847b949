// Stand-in for Minecraft's Item: one kind of item with its default data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public class Item {
    private final String id;
    final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public Item(String id) { this.id = id; }

    public <T> Item component(DataComponentType<T> type, T value) {
        components.put(type, value);
        return this;
    }

    public String id() { return id; }

    @Override public String toString() { return "minecraft:" + id; }
}
