// Stand-in for Minecraft's Holder: a registry value by reference.
package net.minecraft.core;

public record Holder<T>(T value) {}
