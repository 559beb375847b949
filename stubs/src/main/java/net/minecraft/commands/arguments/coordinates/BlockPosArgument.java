// Stand-in for Minecraft's BlockPosArgument: a block position such as "10 61 ~".
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return BlockPos.containing(context.getArgument(name, Coordinates.class).getPosition(context.getSource()));
    }

    /**
     * Decimals such as 1.5 are accepted and floored later; Minecraft's block position argument
     * expects whole numbers for absolute values.
     */
    @Override public Coordinates parse(StringReader reader) throws CommandSyntaxException { return Coordinates.parse(reader); }
}
