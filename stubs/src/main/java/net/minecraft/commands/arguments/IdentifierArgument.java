// Stand-in for Minecraft's IdentifierArgument: a name such as "stone" or "minecraft:iron_chestplate".
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.resources.Identifier;

public class IdentifierArgument implements ArgumentType<Identifier> {
    public static IdentifierArgument id() { return new IdentifierArgument(); }

    public static Identifier getId(CommandContext<?> context, String name) { return context.getArgument(name, Identifier.class); }

    @Override
    public Identifier parse(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':')) reader.skip();
        return Identifier.parse(reader.getString().substring(start, reader.getCursor()));
    }
}
