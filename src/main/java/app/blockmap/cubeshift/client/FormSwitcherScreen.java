/*
 * Shows a hold-to-choose row over Form.CHOOSABLE. The constructor picks a starting slot. Keys and
 * scrolling step through allowed slots with wraparound, and the mouse picks a slot only after it
 * has moved. Rendering redraws the row every frame and also updates the hover selection. Every
 * exit goes through apply, which runs at most once, closes the screen and requests only an allowed
 * form different from the one the screen opened with.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.Cubeshift;
import app.blockmap.cubeshift.Form;
import app.blockmap.cubeshift.Net;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.GameNarrator;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/// A row of selectable forms drawn with the vanilla game mode switcher sprites.
///
/// The screen stays open while the switcher key is held. Releasing it, clicking,
/// or pressing an apply key requests the selected form; if the release is missed,
/// [#tick] applies as soon as the key is no longer down.
public class FormSwitcherScreen extends Screen {

	private static final Identifier SLOT = Identifier.withDefaultNamespace("gamemode_switcher/slot");
	private static final Identifier SELECTION = Identifier.withDefaultNamespace("gamemode_switcher/selection");
	private static final Identifier ICONS = Cubeshift.id("textures/gui/forms.png");

	private static final int SLOT_SIZE = 26;
	private static final int PAD = 5;
	/**
	 * Distance from one slot's start to the next: 26 + 5 = 31 px.
	 */
	private static final int STEP = SLOT_SIZE + PAD;

	private final KeyMapping key;
	/// The form the player had when the screen opened; tinted, and never requested
	/// again.
	private final Form now;

	/**
	 * Index into Form.CHOOSABLE, changed by the constructor, hovering, the cycle keys and
	 * scrolling.
	 */
	private int selected;

	/// A cursor resting inside a slot must not *choose* it — the ring would open
	/// with whatever was under the mouse.
	private double firstMouseX = Double.NaN;
	private double firstMouseY;
	private boolean mouseMoved;

	/**
	 * Keeps apply to a single run, since a key release, tick and a click can each call it.
	 */
	private boolean applied;

	public FormSwitcherScreen(KeyMapping key, Form now) {
		super(GameNarrator.NO_TITLE);

		this.key = key;
		this.now = now;

		// Riding a vehicle starts on BODY; otherwise on the last vehicle used.
		var start = now != Form.BODY && now != Form.BOAT ? Form.BODY : lastVehicle();
		selected = index(start);

		// Opening onto a greyed icon would make the first apply do nothing.
		if (!ClientRules.allows(start)) {
			// If no form is allowed, next returns the same index, so the selection stays on the
			// start slot.
			selected = next(selected, +1);
		}
	}

	private static Form lastVehicle() {
		var id = ClientConfig.get().lastForm;
		var form = Form.byId(id);

		// Falls back to the car when no usable vehicle is remembered.
		return form == null || form == Form.BODY || form == Form.BOAT ? Form.CAR : form;
	}

	private static int index(Form form) {
		for (int i = 0; i < Form.CHOOSABLE.length; i++) {
			if (Form.CHOOSABLE[i] == form) return i;
		}

		// A form not in CHOOSABLE falls back to slot 0.
		return 0;
	}

	/// Steps to the next allowed form in the given direction, skipping what the
	/// rules forbid; stays put if nothing is allowed.
	private int next(int from, int dir) {
		var count = Form.CHOOSABLE.length;

		for (int k = 1; k <= count; k++) {
			// floorMod wraps in both directions: with 5 forms, from 0 and dir -1, k = 1 gives 4.
			// Because k reaches count, the last candidate is from itself.
			var i = Math.floorMod(from + dir * k, count);

			if (ClientRules.allows(Form.CHOOSABLE[i])) return i;
		}

		return from;
	}

	private int left() {
		// The total width n * STEP - PAD leaves no trailing pad; with 5 forms it is 150 px, so
		// left is width / 2 - 75.
		return width / 2 - (Form.CHOOSABLE.length * STEP - PAD) / 2;
	}

	private int top() {
		return height / 2 - STEP;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		var n = Form.CHOOSABLE.length;
		int x0 = left(), y0 = top();
		int w = n * STEP - PAD;

		// Backdrop and border behind the title, the row and the hint.
		graphics.fill(x0 - 9, y0 - 30, x0 + w + 9, y0 + SLOT_SIZE + 22, 0xB0101418);
		graphics.outline(x0 - 9, y0 - 30, w + 18, 78, 0xFF2C3440);

		// Without the server side the title says so and no slot counts as allowed.
		var online = ClientPlayNetworking.canSend(Net.FormRequest.TYPE);
		var selectedForm = Form.CHOOSABLE[selected];
		var title = online
			? Component.translatable("cubeshift.form." + selectedForm.id())
			: Component.translatable("cubeshift.switcher.offline");

		graphics.centeredText(font, title, width / 2, y0 - 20, 0xFFFFFFFF);

		if (Double.isNaN(firstMouseX)) {
			firstMouseX = mouseX;
			firstMouseY = mouseY;
		}

		// The exact comparison means any movement from the first sample sets mouseMoved, and it
		// stays set until a cycle key clears it.
		if (mouseX != firstMouseX || mouseY != firstMouseY) {
			mouseMoved = true;
		}

		for (int i = 0; i < n; i++) {
			var form = Form.CHOOSABLE[i];
			int x = x0 + i * STEP, y = y0;

			boolean allowed = online && ClientRules.allows(form);

			// Hover selection happens during rendering, once per frame; offline or forbidden slots
			// can never be hovered into.
			if (mouseMoved && allowed
				&& mouseX >= x && mouseX < x + SLOT_SIZE
				&& mouseY >= y && mouseY < y + SLOT_SIZE) {
				selected = i;
			}

			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT, x, y, SLOT_SIZE, SLOT_SIZE);

			if (i == selected) {
				graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SELECTION, x, y, SLOT_SIZE, SLOT_SIZE);
			}

			// Forms that are not allowed are drawn faded; the current one is tinted.
			int tint = allowed
				? (form == now ? 0xFF9FE8A0 : 0xFFFFFFFF)
				: 0x66FFFFFF;

			// Icons come from a single strip 16 * n px wide; slot i draws the 16 px column at u =
			// i * 16, inset PAD from the slot corner.
			graphics.blit(RenderPipelines.GUI_TEXTURED, ICONS,
				x + PAD, y + PAD, i * 16.0F, 0.0F, 16, 16, 16 * n, 16, tint);
		}

		var hint = Component.translatable(
			"cubeshift.switcher.hint",
			key.getTranslatedKeyMessage().copy().withStyle(ChatFormatting.AQUA));

		graphics.centeredText(font, hint, width / 2, y0 + SLOT_SIZE + 8, 0xFFB8C0CC);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
		// No background; the world stays visible.
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// The switcher key and its alternates cycle forward.
		if (key.matches(event) || event.key() == 79 || event.key() == 43) {
			selected = next(selected, +1);
			// The cursor must move again before it can pick a slot, or its next
			// twitch would snap the selection back.
			mouseMoved = false;
			firstMouseX = Double.NaN;
			return true;
		}

		if (event.key() == 80) {
			selected = next(selected, -1);
			mouseMoved = false;
			firstMouseX = Double.NaN;
			return true;
		}

		// These keys apply the selection.
		if (event.key() == 40 || event.key() == 88) {
			apply();
			return true;
		}

		return super.keyPressed(event);
	}

	@Override
	public boolean keyReleased(KeyEvent event) {
		// Releasing the switcher key confirms the selection.
		if (key.matches(event)) {
			apply();
			return true;
		}

		return super.keyReleased(event);
	}

	@Override
	public void tick() {
		// Applies once the switcher key is no longer held, in case its release was
		// never delivered.
		if (!held()) {
			apply();
		}
	}

	/// Whether the switcher key is still down, also polling the bound key directly.
	private boolean held() {
		if (key.isDown()) {
			return true;
		}

		// Used when isDown reports false, so a release that went undelivered is still noticed.
		var bound = KeyMappingHelper.getBoundKeyOf(key);

		// Only keyboard keys can be polled; anything else is treated as held.
		if (bound.getType() != InputConstants.Type.KEYBOARD) {
			return true;
		}

		return InputConstants.isKeyDown(bound.getValue());
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Any click applies the selection.
		apply();
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (scrollY != 0) {
			// Negative scrollY steps forward and positive steps back; horizontal scrolling is
			// ignored but still consumed.
			selected = next(selected, scrollY < 0 ? +1 : -1);
		}

		return true;
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running under the switcher.
		return false;
	}

	private void apply() {
		if (applied) return;

		applied = true;

		// The form is read before onClose, and selected is not changed after this.
		var form = Form.CHOOSABLE[selected];

		// Close before sending the request.
		onClose();

		// Picking the current form, or one the rules forbid, sends nothing.
		if (form != now && ClientRules.allows(form)) {
			CubeshiftClient.requestForm(form);
		}
	}
}
