// Stand-in for Minecraft's EntityDataSerializer: copies a synced value for the other side.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T copy(T value);
}
