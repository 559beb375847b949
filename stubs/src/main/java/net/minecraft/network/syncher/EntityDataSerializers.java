// Stand-in for Minecraft's EntityDataSerializers: the serializers the game and the mod use.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Byte> BYTE = v -> v;
}
