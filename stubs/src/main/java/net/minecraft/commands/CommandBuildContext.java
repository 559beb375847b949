// Stand-in for Minecraft's CommandBuildContext: what commands may look up while being built (nothing here).
package net.minecraft.commands;

public class CommandBuildContext {}
