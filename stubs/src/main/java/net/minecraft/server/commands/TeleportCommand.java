// Stand-in for Minecraft's /tp: tp [targets] x y z [yaw pitch], coordinates absolute or ~relative.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class TeleportCommand {
    private TeleportCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Yaw and pitch here are plain absolute numbers, and there is no entity-destination or
        // facing form; Minecraft's /tp also takes ~relative rotation, another entity as the
        // destination, and facing.
        dispatcher.register(Commands.literal("tp")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("location", Vec3Argument.vec3())
                        .executes(c -> teleport(c, List.of(c.getSource().getPlayerOrException()), false))
                        .then(Commands.argument("yaw", FloatArgumentType.floatArg())
                                .then(Commands.argument("pitch", FloatArgumentType.floatArg(-90, 90))
                                        .executes(c -> teleport(c, List.of(c.getSource().getPlayerOrException()), true)))))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("location", Vec3Argument.vec3())
                                .executes(c -> teleport(c, EntityArgument.getPlayers(c, "targets"), false))
                                .then(Commands.argument("yaw", FloatArgumentType.floatArg())
                                        .then(Commands.argument("pitch", FloatArgumentType.floatArg(-90, 90))
                                                .executes(c -> teleport(c, EntityArgument.getPlayers(c, "targets"), true)))))));
    }

    private static int teleport(CommandContext<CommandSourceStack> c, Collection<ServerPlayer> targets, boolean turn)
            throws CommandSyntaxException {
        Vec3 to = Vec3Argument.getVec3(c, "location");
        for (ServerPlayer p : targets) {
            // Riders are taken off their vehicle first.
            p.stopRiding();
            if (turn) {
                p.setYRot(FloatArgumentType.getFloat(c, "yaw"));
                p.setXRot(FloatArgumentType.getFloat(c, "pitch"));
            }
            p.setDeltaMovement(Vec3.ZERO);
            p.teleportTo(to.x, to.y, to.z);
            // One message is sent per player; Minecraft sends a single message, in the
            // multiple-target form for several targets.
            c.getSource().sendSuccess(() -> Component.translatable("commands.teleport.success.location.single", p.getName(),
                    fmt(to.x), fmt(to.y), fmt(to.z)), true);
        }
        return targets.size();
    }

    private static String fmt(double v) { return String.format(Locale.ROOT, "%.2f", v); }
}
