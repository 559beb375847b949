/*
 * Sets up the client side at startup. It loads the config, registers entity renderers and four key
 * mappings, and installs the input supplier and crash reporter hooks on ShiftVehicle. An
 * end-of-tick handler drains each key's queued clicks and then ticks Forms. On join, connection
 * events clear Forms and ClientRules, rebuild render caches and resend the boat preference; on
 * disconnect they only clear Forms and ClientRules. Every packet is sent only when its payload
 * type can be sent, so a server unable to receive it gets nothing.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.Cubeshift;
import app.blockmap.cubeshift.Form;
import app.blockmap.cubeshift.Net;
import app.blockmap.cubeshift.ShiftLand;
import app.blockmap.cubeshift.ShiftPrefPayload;
import app.blockmap.cubeshift.ShiftVehicle;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Input;

/// Client half:
///
/// - renderers for our entity types;
/// - the keys, and the local input fed to [ShiftVehicle#localInput];
/// - a crash reporter, routing the verdict to the server.
public final class CubeshiftClient implements ClientModInitializer {

	/// Logs vehicle loads and unloads on the client. Set with `-Dcubeshift.debug=true`.
	static final boolean DEBUG = Boolean.getBoolean("cubeshift.debug");

	/// Key category for all Cubeshift keys.
	private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Cubeshift.id("main"));

	/// Toggles the boat riding preference and sends it to the server.
	private static KeyMapping toggleKey;

	/// Toggles the disguise (see [ClientConfig#disguise]). Unbound by default.
	private static KeyMapping disguiseKey;

	/// Opens the form switcher, which stays open while the key is held.
	private static KeyMapping formKey;

	/// Sounds the horn while riding a land vehicle.
	private static KeyMapping hornKey;

	@Override
	public void onInitializeClient() {
		// The config is loaded first because the toggles, the join handler and the switcher all
		// read ClientConfig.get().
		ClientConfig.load();

		// The renderer context carries the equipment assets; caches built from the
		// previous ones are dropped.
		EntityRendererRegistry.register(Cubeshift.BOAT, ctx -> {
			Armor.assets = ctx.getEquipmentAssets();
			resetCaches();
			return new ShiftBoatRenderer(ctx);
		});
		EntityRendererRegistry.register(Cubeshift.CAR, ShiftVehicleRenderer::new);
		EntityRendererRegistry.register(Cubeshift.MINIVAN, ShiftVehicleRenderer::new);
		EntityRendererRegistry.register(Cubeshift.BIKE, ShiftVehicleRenderer::new);
		EntityRendererRegistry.register(Cubeshift.KITE, ShiftVehicleRenderer::new);

		// Defaults are raw keyboard codes; the disguise key is given UNKNOWN's value, so it starts
		// unbound.
		toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.cubeshift.boat", InputConstants.Type.KEYBOARD, 5, CATEGORY));

		formKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.cubeshift.form", InputConstants.Type.KEYBOARD, 10, CATEGORY));

		hornKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.cubeshift.horn", InputConstants.Type.KEYBOARD, 11, CATEGORY));

		disguiseKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.cubeshift.disguise", InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue(), CATEGORY));

		// The supplier returns Input.EMPTY whenever there is no player, so vehicles read no
		// movement before a world is joined.
		ShiftVehicle.localInput = () -> {
			var mc = Minecraft.getInstance();

			// No input while a screen is open.
			return mc.player != null && mc.gui.screen() == null
				? mc.player.input.keyPresses
				: Input.EMPTY;
		};

		// When the server cannot receive Crash, nothing is sent; the crash is handed back to the
		// vehicle through crashRefused instead.
		ShiftVehicle.crashReporter = (vehicle, speed) -> {
			if (ClientPlayNetworking.canSend(Net.Crash.TYPE)) {
				ClientPlayNetworking.send(new Net.Crash(vehicle.getId(), speed));
			} else {
				vehicle.crashRefused();
			}
		};

		ClientTickEvents.END_CLIENT_TICK.register(mc -> {
			// Each loop drains every press queued this tick. With Control held, presses are still
			// consumed but ignored, so they cannot pile up for a later tick.
			while (toggleKey.consumeClick()) {
				if (!mc.hasControlDown()) {
					toggle(mc);
				}
			}

			// Only opens with a player in the world and no other screen open.
			while (formKey.consumeClick()) {
				if (mc.player != null && mc.gui.screen() == null) {
					mc.gui.setScreen(new FormSwitcherScreen(formKey, formNow(mc)));
				}
			}

			// The horn is sent only while riding a ShiftLand; presses at any other time are
			// consumed and dropped.
			while (hornKey.consumeClick()) {
				if (mc.player != null
					&& mc.player.getVehicle() instanceof ShiftLand
					&& ClientPlayNetworking.canSend(Net.Horn.TYPE)) {
					ClientPlayNetworking.send(Net.Horn.INSTANCE);
				}
			}

			while (disguiseKey.consumeClick()) {
				toggleDisguise(mc);
			}

			Forms.tick(mc);
		});

		// Starts vehicle sounds for every loaded entity.
		ClientEntityEvents.ENTITY_LOAD.register((entity, level) -> {
			VehicleSounds.start(entity);

			if (DEBUG && entity instanceof ShiftVehicle vehicle) {
				Cubeshift.LOG.info("[client] {} {} loaded at {} rider {}",
					vehicle.form().id(), vehicle.getId(), vehicle.blockPosition(),
					vehicle.getFirstPassenger() == null ? "none" : vehicle.getFirstPassenger().getName().getString());
			}
		});

		ClientEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
			if (DEBUG && entity instanceof ShiftVehicle vehicle) {
				Cubeshift.LOG.info("[client] {} {} unloaded at {}",
					vehicle.form().id(), vehicle.getId(), vehicle.blockPosition());
			}
		});

		// Server rules replace the client copy; join and disconnect reset it, so one server's
		// rules never carry over to the next.
		ClientPlayNetworking.registerGlobalReceiver(Net.Rules.TYPE, (payload, ctx) -> ClientRules.set(payload));

		ClientPlayNetworking.registerGlobalReceiver(Net.Crashed.TYPE, (payload, ctx) ->
			Forms.crashed(payload.player()));

		// Per-world state is reset on join, then the riding preference is sent.
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			// Resets run before sendPreference, so the new connection starts clean and then
			// receives the saved boat preference.
			Forms.clear();
			ClientRules.reset();
			resetCaches();
			sendPreference();
		});

		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			Forms.clear();
			ClientRules.reset();
		});
	}

	/**
	 * Called from the boat renderer factory after new equipment assets arrive and on every join; a
	 * cache left out here keeps data built from the old state.
	 */
	private static void resetCaches() {
		SkinCubes.reset();
		Armor.reset();
		VoxelBody.reset();
		BoatLayout.reset();
		CarLayout.reset();
		BikeLayout.reset();
		KiteLayout.reset();
		BlockForm.reset();
	}

	/// The form of what the player currently rides, or [Form#BODY].
	static Form formNow(Minecraft mc) {
		if (mc.player == null) {
			return Form.BODY;
		}

		var shape = Forms.shapeOf(mc.player.getVehicle());

		// Both a null shape and any shape without a matching vehicle form give BODY; a BOAT shape
		// gives Form.BOAT.
		return shape == null ? Form.BODY : switch (shape) {
			case BOAT -> Form.BOAT;
			case CAR -> Form.CAR;
			case MINIVAN -> Form.MINIVAN;
			case BIKE -> Form.BIKE;
			case KITE -> Form.KITE;
			default -> Form.BODY;
		};
	}

	/// Sends a form request, remembering the last vehicle form chosen.
	static void requestForm(Form form) {
		var mc = Minecraft.getInstance();

		// When offline, the player gets an overlay message and lastForm is left alone, so the
		// remembered form changes only when a request is actually sent.
		if (!ClientPlayNetworking.canSend(Net.FormRequest.TYPE)) {
			if (mc.player != null) {
				mc.player.sendOverlayMessage(Component.translatable("cubeshift.switcher.offline"));
			}

			return;
		}

		// BODY and BOAT are not remembered as the last vehicle.
		if (form != Form.BODY && form != Form.BOAT && !form.id().equals(ClientConfig.get().lastForm)) {
			ClientConfig.get().lastForm = form.id();
			ClientConfig.save();
		}

		ClientPlayNetworking.send(new Net.FormRequest(form.id()));
	}

	private static void toggle(Minecraft mc) {
		var cfg = ClientConfig.get();
		// The flag is flipped, saved and then sent, so disk and server agree; the overlay message
		// reads the new value.
		cfg.boatForm = !cfg.boatForm;
		ClientConfig.save();
		sendPreference();

		if (mc.player != null) {
			mc.player.sendOverlayMessage(Component.translatable(cfg.boatForm ? "cubeshift.boat.on" : "cubeshift.boat.off"));
		}
	}

	private static void toggleDisguise(Minecraft mc) {
		var cfg = ClientConfig.get();
		// The disguise setting is only saved locally; no packet is sent.
		cfg.disguise = !cfg.disguise;
		ClientConfig.save();

		if (mc.player != null) {
			mc.player.sendOverlayMessage(Component.translatable(cfg.disguise ? "cubeshift.disguise.on" : "cubeshift.disguise.off"));
		}
	}

	private static void sendPreference() {
		// If the server cannot receive the payload this does nothing, and the next join sends it
		// again.
		if (ClientPlayNetworking.canSend(ShiftPrefPayload.TYPE)) {
			ClientPlayNetworking.send(new ShiftPrefPayload(ClientConfig.get().boatForm));
		}
	}
}
