// Stand-in for Minecraft's /item: item replace entity <targets> <slot> with <item>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ItemCommands {
    /**
     * Only these six slot names are known here; Minecraft's slot argument also accepts inventory,
     * container and other slots.
     */
    private static final Map<String, EquipmentSlot> SLOTS = Map.of(
            "weapon.mainhand", EquipmentSlot.MAINHAND, "weapon.offhand", EquipmentSlot.OFFHAND,
            "armor.head", EquipmentSlot.HEAD, "armor.chest", EquipmentSlot.CHEST,
            "armor.legs", EquipmentSlot.LEGS, "armor.feet", EquipmentSlot.FEET);
    private static final DynamicCommandExceptionType UNKNOWN_SLOT =
            new DynamicCommandExceptionType(s -> Component.translatable("slot.unknown", s));
    private static final DynamicCommandExceptionType UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> Component.translatable("argument.item.id.invalid", id));

    private ItemCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        Item air = Items.AIR; // the item registry is filled before names are looked up
        dispatcher.register(Commands.literal("item")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("replace").then(Commands.literal("entity")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("slot", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(SLOTS.keySet().stream().sorted(), b))
                                        .then(Commands.literal("with")
                                                .then(Commands.argument("item", IdentifierArgument.id())
                                                        .executes(c -> {
                                                            String name = StringArgumentType.getString(c, "slot");
                                                            EquipmentSlot slot = SLOTS.get(name);
                                                            if (slot == null) throw UNKNOWN_SLOT.create(name);
                                                            var id = IdentifierArgument.getId(c, "item");
                                                            // The item is a bare name with no components or
                                                            // count, and it is set as a one-item stack.
                                                            Item item = BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> UNKNOWN_ITEM.create(id));
                                                            // Only players can be targets here, whereas
                                                            // Minecraft's /item accepts any entity.
                                                            var targets = EntityArgument.getPlayers(c, "targets");
                                                            for (ServerPlayer p : targets) {
                                                                p.setItemSlot(slot, new ItemStack(item));
                                                                // One message is sent per player and names the item
                                                                // by its id; Minecraft sends one message, in the
                                                                // multiple-target form when several are hit.
                                                                c.getSource().sendSuccess(() -> Component.translatable(
                                                                        "commands.item.entity.set.success.single", p.getName(), id.toString()), true);
                                                            }
                                                            return targets.size();
                                                        }))))))));
    }
}
