/*
 * Registers the mod's entity types and sound events as static fields, so they are created once
 * when the class is first loaded. At startup, onInitialize loads the server config, then registers
 * payload types before the receivers that decode them. Each client packet is forwarded to
 * Shifting, and Shifting.tick runs after every server tick. On join, each player is sent Rules
 * built from ServerConfig, and the /cubeshift command tree is built. typeOf and landType map a
 * Form to the entity type that carries it.
 */
package app.blockmap.cubeshift;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Arrays;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point: registers the shift entities, sounds and payloads, and the
 * {@code /cubeshift} command.
 *
 * <p>{@code /cubeshift boat [on|off]} shows or sets the automatic boat form.
 * {@code /cubeshift form [<form> [players]]} shows the current form or asks for one;
 * naming other players needs gamemaster permission.
 */
public final class Cubeshift implements ModInitializer {
    public static final String MOD_ID = "cubeshift";
    public static final Logger LOG = LoggerFactory.getLogger("Cubeshift");

    public static final ResourceKey<EntityType<?>> BOAT_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("boat"));

    /**
     * Registered during class initialization, like every static field here. noSummon keeps the
     * type out of /summon; the box is 1.375 wide and 0.5625 tall, with the eye at the top.
     */
    public static final EntityType<ShiftBoat> BOAT = Registry.register(BuiltInRegistries.ENTITY_TYPE, BOAT_KEY, EntityType.Builder
            .of(ShiftBoat::new, MobCategory.MISC)
            .noLootTable()
            .noSummon()
            .sized(1.375F, 0.5625F)
            .eyeHeight(0.5625F)
            .clientTrackingRange(10)
            .build(BOAT_KEY));

    /**
     * Each land type comes from the land helper, which takes its size from LandSpec.of and bakes
     * the given Form into the entity factory, so every ShiftLand built for this type knows its
     * form.
     */
    public static final EntityType<ShiftLand> CAR = land("car", Form.CAR);
    public static final EntityType<ShiftLand> MINIVAN = land("minivan", Form.MINIVAN);
    public static final EntityType<ShiftLand> BIKE = land("bike", Form.BIKE);

    private static final ResourceKey<EntityType<?>> KITE_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("kite"));
    /**
     * Same builder settings as the land forms but with fixed sizes: updateInterval(1) sends
     * position every tick and dontTrackDeltas stops velocity from being synced.
     */
    public static final EntityType<ShiftKite> KITE = Registry.register(BuiltInRegistries.ENTITY_TYPE, KITE_KEY, EntityType.Builder
            .of(ShiftKite::new, MobCategory.MISC)
            .noLootTable()
            .noSummon()
            .sized(1.6F, 0.7F)
            .eyeHeight(0.35F)
            .clientTrackingRange(12)
            .updateInterval(1)
            .dontTrackDeltas()
            .build(KITE_KEY));

    /**
     * Each sound is registered in the mod namespace under its own name, for example
     * cubeshift:horn_car.
     */
    public static final SoundEvent SHIFT_SOUND = sound("shift");
    public static final SoundEvent CLACK_SOUND = sound("clack");
    public static final SoundEvent BUMP_SOUND = sound("bump");
    public static final SoundEvent CRASH_SOUND = sound("crash");
    public static final SoundEvent ENGINE_CAR = sound("engine_car");
    public static final SoundEvent ENGINE_VAN = sound("engine_van");
    public static final SoundEvent ENGINE_BIKE = sound("engine_bike");
    public static final SoundEvent SKID_SOUND = sound("skid");
    public static final SoundEvent HORN_CAR = sound("horn_car");
    public static final SoundEvent HORN_BIKE = sound("horn_bike");
    public static final SoundEvent SAIL_SOUND = sound("sail");

    /** Thrown when the command names no form, or names the boat. */
    private static final SimpleCommandExceptionType NOT_A_FORM =
            new SimpleCommandExceptionType(Component.translatable("cubeshift.command.no_form"));

    @Override
    public void onInitialize() {
        // Runs first so that the join handler and the startup log read values from the file rather
        // than the built-in defaults.
        ServerConfig.load();

        // ShiftPrefPayload is registered here and the other types in Net.register; all of them are
        // registered before any receiver below that handles them.
        PayloadTypeRegistry.serverboundPlay().register(ShiftPrefPayload.TYPE, ShiftPrefPayload.CODEC);
        Net.register();

        // The preference packet passes false as the last argument to setAuto, while the boat
        // command passes true.
        ServerPlayNetworking.registerGlobalReceiver(ShiftPrefPayload.TYPE, (payload, ctx) ->
                Shifting.setAuto(ctx.player(), payload.autoBoat(), false));
        ServerPlayNetworking.registerGlobalReceiver(Net.FormRequest.TYPE, (payload, ctx) -> {
            // An id that matches no Form gives null, and the request is dropped without a reply.
            Form form = Form.byId(payload.form());
            if (form != null) Shifting.request(ctx.player(), form);
        });
        // The entity id and speed are the client's own numbers, passed on unchanged.
        ServerPlayNetworking.registerGlobalReceiver(Net.Crash.TYPE, (payload, ctx) ->
                Shifting.crash(ctx.player(), payload.vehicle(), payload.speed()));
        ServerPlayNetworking.registerGlobalReceiver(Net.Horn.TYPE, (payload, ctx) -> Shifting.horn(ctx.player()));
        ServerTickEvents.END_SERVER_TICK.register(Shifting::tick);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerConfig cfg = ServerConfig.get();
            // canSend is true only when the client declared it can receive Rules, so clients
            // without the mod are never sent it. The packet carries the allowed-form bitmask and
            // the crash switch.
            if (ServerPlayNetworking.canSend(handler.getPlayer(), Net.Rules.TYPE)) {
                ServerPlayNetworking.send(handler.getPlayer(), new Net.Rules(cfg.formBits(), cfg.crashes));
            }
        });
        // Hands the leaving player to Shifting.forget.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> Shifting.forget(handler.getPlayer()));

        CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) ->
                dispatcher.register(Commands.literal("cubeshift")
                        .then(Commands.literal("boat")
                                .executes(c -> {
                                    // getPlayerOrException fails the command when the source is
                                    // not a player, such as the console.
                                    boolean on = Shifting.isAuto(c.getSource().getPlayerOrException());
                                    c.getSource().sendSuccess(
                                            () -> Component.translatable(on ? "cubeshift.boat.on" : "cubeshift.boat.off"),
                                            false);
                                    // The result is 1 when the boat form is on and 0 when it is
                                    // off, so it can be read as a command result.
                                    return on ? 1 : 0;
                                })
                                .then(Commands.argument("on", BoolArgumentType.bool())
                                        .executes(c -> {
                                            boolean on = BoolArgumentType.getBool(c, "on");
                                            Shifting.setAuto(c.getSource().getPlayerOrException(), on, true);
                                            return on ? 1 : 0;
                                        })))
                        .then(Commands.literal("form")
                                .executes(c -> {
                                    Form now = Shifting.formOf(c.getSource().getPlayerOrException());
                                    c.getSource().sendSuccess(
                                            () -> Component.translatable("cubeshift.command.form_now", Shifting.name(now)),
                                            false);
                                    // The result is the form's ordinal, for example 0 for BODY and
                                    // 5 for KITE.
                                    return now.ordinal();
                                })
                                .then(Commands.argument("form", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                Arrays.stream(Form.CHOOSABLE).map(Form::id), b))
                                        .executes(c -> {
                                            // Suggestions list the Form.CHOOSABLE ids, so the boat
                                            // is never offered. form(c) throws before request for
                                            // an unknown name or the boat, so neither reaches
                                            // Shifting.
                                            Shifting.request(c.getSource().getPlayerOrException(), form(c));
                                            return 1;
                                        })
                                        .then(Commands.argument("players", EntityArgument.players())
                                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                                .executes(c -> {
                                                    // Only sources with gamemaster permission see or run
                                                    // this players branch. The form is resolved once,
                                                    // before the loop, so a bad name fails before any
                                                    // player is asked. The result is the number of
                                                    // players targeted.
                                                    Form form = form(c);
                                                    var players = EntityArgument.getPlayers(c, "players");
                                                    for (ServerPlayer p : players) Shifting.request(p, form);
                                                    return players.size();
                                                }))))));

        LOG.info("Cubeshift ready (boat form {})", ServerConfig.get().boatForm ? "on" : "off for this server");
    }

    /** The form named by the command; an unknown name or the boat fails with an error. */
    private static Form form(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        // byId matches the lowercase id exactly, so "car" gives CAR while "Car" gives null and
        // fails like an unknown name.
        Form form = Form.byId(StringArgumentType.getString(c, "form"));
        if (form == null || form == Form.BOAT) {
            throw NOT_A_FORM.create();
        }
        return form;
    }

    public static EntityType<? extends ShiftVehicle> typeOf(Form form) {
        // KITE gets its own type; every other form goes through landType, so BODY and BOAT also
        // give the CAR type.
        return form == Form.KITE ? KITE : landType(form);
    }

    public static EntityType<ShiftLand> landType(Form form) {
        // The default arm covers CAR and every non-land form, which all map to the CAR type.
        return switch (form) {
            case MINIVAN -> MINIVAN;
            case BIKE -> BIKE;
            default -> CAR;
        };
    }

    public static Identifier id(String path) {
        // For example, id("boat") gives cubeshift:boat.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    private static EntityType<ShiftLand> land(String name, Form form) {
        // The spec supplies box and eye sizes, for example 1.8 wide, 1.4 tall and eye 1.05 for the
        // car. The lambda captures form so the shared ShiftLand class is told which form it is.
        LandSpec spec = LandSpec.of(form);
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, EntityType.Builder
                .of((type, level) -> new ShiftLand(type, level, form), MobCategory.MISC)
                .noLootTable()
                .noSummon()
                .sized(spec.width(), spec.height())
                .eyeHeight(spec.eye())
                .clientTrackingRange(12)
                .updateInterval(1)
                .dontTrackDeltas()
                .build(key));
    }

    private static SoundEvent sound(String name) {
        // The event is created with the same id it is registered under, as a variable-range sound.
        Identifier id = id(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
