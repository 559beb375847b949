// Stand-in for Minecraft's /fill: fill x1 y1 z1 x2 y2 z2 <block>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class FillCommand {
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK =
            new DynamicCommandExceptionType(id -> Component.translatable("argument.block.id.invalid", id));
    private static final DynamicCommandExceptionType TOO_BIG =
            new DynamicCommandExceptionType(n -> Component.translatable("commands.fill.toobig", 32768, n));

    private FillCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        Block air = Blocks.AIR; // the block registry is filled before names are looked up
        dispatcher.register(Commands.literal("fill")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("from", BlockPosArgument.blockPos())
                        .then(Commands.argument("to", BlockPosArgument.blockPos())
                                .then(Commands.argument("block", IdentifierArgument.id())
                                        .executes(c -> {
                                            BlockPos a = BlockPosArgument.getBlockPos(c, "from"), b = BlockPosArgument.getBlockPos(c, "to");
                                            var id = IdentifierArgument.getId(c, "block");
                                            // Only a bare block name is accepted here, placed in
                                            // its default state; Minecraft's /fill takes a block
                                            // state with properties and data, plus modes such as
                                            // hollow or replace.
                                            Block block = BuiltInRegistries.BLOCK.getOptional(id).orElseThrow(() -> UNKNOWN_BLOCK.create(id));
                                            int n = (Math.abs(a.getX() - b.getX()) + 1) * (Math.abs(a.getY() - b.getY()) + 1) * (Math.abs(a.getZ() - b.getZ()) + 1);
                                            if (n > 32768) throw TOO_BIG.create(n);
                                            for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
                                                for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                                                    for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                                                        c.getSource().getLevel().setBlock(new BlockPos(x, y, z), block.defaultBlockState());
                                            c.getSource().sendSuccess(() -> Component.translatable("commands.fill.success", n), true);
                                            // The result is the whole volume, including blocks
                                            // that were already this block; Minecraft counts only
                                            // blocks it changed and fails when none change.
                                            return n;
                                        })))));
    }
}
