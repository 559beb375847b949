// Stand-in for Minecraft's world coordinates argument value: three numbers, each absolute or ~relative to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public record Coordinates(boolean[] relative, double[] value) {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(Component.translatable("argument.pos3d.incomplete"));

    static Coordinates parse(StringReader reader) throws CommandSyntaxException {
        boolean[] rel = new boolean[3];
        double[] val = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw INCOMPLETE.createWithContext(reader);
                reader.skip();
            }
            if (!reader.canRead()) throw INCOMPLETE.createWithContext(reader);
            // Only absolute and ~ values are read; Minecraft also accepts ^ local coordinates,
            // which this stub rejects.
            if (reader.peek() == '~') {
                rel[i] = true;
                reader.skip();
                if (reader.canRead() && reader.peek() != ' ') val[i] = reader.readDouble();
            } else {
                val[i] = reader.readDouble();
            }
        }
        return new Coordinates(rel, val);
    }

    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 at = source.getPosition();
        return new Vec3(rel(0, at.x), rel(1, at.y), rel(2, at.z));
    }

    private double rel(int i, double base) { return relative[i] ? base + value[i] : value[i]; }
}
