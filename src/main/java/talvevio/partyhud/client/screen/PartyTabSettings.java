/*
 * Builds and draws the settings tab of the party HUD players screen: five rows of labelled
 * controls that edit ClientConfig values, with each change saved at once through PartyHudConfigIO.
 * init must run first to create the seven buttons and register them with the screen. After that,
 * rebuild only moves them when the screen origin changes, and syncWidgetVisibility shows or hides
 * them as tabs switch. render draws the panel, the translated row labels and a bevelled skin over
 * each visible button, reading each button's position back from the button itself. Button texts
 * are rebuilt from the config after every change and on every tick, so they follow values changed
 * elsewhere.
 */
package talvevio.partyhud.client.screen;

import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.HealthTextMode;
import talvevio.partyhud.config.OverlayPosition;
import talvevio.partyhud.config.OverlayStyle;
import talvevio.partyhud.config.PartyHudConfigIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Settings-Tab direkt im selben Screen.
 * Zeichnet Labels und einfache Buttons komplett selbst.
 */
class PartyTabSettings {
	/**
	 * Panel offset from the screen's leftPos/topPos; render draws it 155 by 140 pixels, and every
	 * row and label position is measured from this corner.
	 */
	private static final int PANEL_X = 8;
	private static final int PANEL_Y = 18;
	private static final int PANEL_W = 155;
	private static final int PANEL_H = 140;

	/**
	 * Row n sits at top + 20 + 18 * n, so the fifth row (bar scale, n = 4) lands 92 pixels below
	 * the panel top; controls start 81 pixels right of the panel edge and are 72 by 16.
	 */
	private static final int TITLE_Y = 6;
	private static final int ROW_START_Y = 20;
	private static final int ROW_GAP = 18;
	private static final int LABEL_X = 12;
	private static final int CONTROL_X = 81;
	private static final int CONTROL_W = 72;
	private static final int CONTROL_H = 16;
	/**
	 * In the bar scale row, two 14-wide step buttons and two 2-pixel gaps leave 72 - 28 - 4 = 40
	 * pixels for the value display between them.
	 */
	private static final int SMALL_BTN_W = 14;
	private static final int SMALL_GAP = 2;

	private final PartyHudPlayersScreen parent;

	/**
	 * Null until init runs; every method here that touches them checks for null first.
	 */
	private Button overlayPositionButton;
	private Button overlayStyleButton;
	private Button showNamesButton;
	private Button healthTextModeButton;
	private Button barScaleMinusButton;
	private Button barScaleValueButton;
	private Button barScalePlusButton;

	PartyTabSettings(PartyHudPlayersScreen parent) {
		this.parent = parent;
	}

	/**
	 * Buttons are created here and nowhere else, so rebuild and render have nothing to place or
	 * draw before this runs. They start visible only when the settings tab is current and no
	 * blocking overlay is open.
	 */
	public void init(PartyHudPlayersScreen screen) {
		int left = screen.leftPos() + PANEL_X;
		int top = screen.topPos() + PANEL_Y;

		int row = 0;
		int yOverlayPosition = top + ROW_START_Y + ROW_GAP * row++;
		int yOverlayStyle = top + ROW_START_Y + ROW_GAP * row++;
		int yShowNames = top + ROW_START_Y + ROW_GAP * row++;
		int yHealthTextMode = top + ROW_START_Y + ROW_GAP * row++;
		int yBarScale = top + ROW_START_Y + ROW_GAP * row;

		int controlX = left + CONTROL_X;
		int valueW = CONTROL_W - (SMALL_BTN_W * 2) - (SMALL_GAP * 2);

		// Cycles by taking the current index plus one modulo the constant count, so the last
		// constant wraps to the first; the new value is saved immediately and the texts refreshed.
		overlayPositionButton = screen.addScreenWidget(Button.builder(getOverlayPositionLabel(), b -> {
			OverlayPosition[] values = OverlayPosition.values();
			OverlayPosition current = ClientConfig.OVERLAY_POSITION.get();
			int idx = indexOf(values, current);
			OverlayPosition next = values[(idx + 1) % values.length];
			ClientConfig.OVERLAY_POSITION.set(next);
			PartyHudConfigIO.saveClientConfig();
			refreshLabels();
		}).bounds(controlX, yOverlayPosition, CONTROL_W, CONTROL_H).build());

		overlayStyleButton = screen.addScreenWidget(Button.builder(getOverlayStyleLabel(), b -> {
			OverlayStyle[] values = OverlayStyle.values();
			OverlayStyle current = ClientConfig.OVERLAY_STYLE.get();
			int idx = indexOf(values, current);
			OverlayStyle next = values[(idx + 1) % values.length];
			ClientConfig.OVERLAY_STYLE.set(next);
			PartyHudConfigIO.saveClientConfig();
			refreshLabels();
		}).bounds(controlX, yOverlayStyle, CONTROL_W, CONTROL_H).build());

		showNamesButton = screen.addScreenWidget(Button.builder(getShowNamesLabel(), b -> {
			ClientConfig.SHOW_NAMES.set(!ClientConfig.SHOW_NAMES.get());
			PartyHudConfigIO.saveClientConfig();
			refreshLabels();
		}).bounds(controlX, yShowNames, CONTROL_W, CONTROL_H).build());

		healthTextModeButton = screen.addScreenWidget(Button.builder(getHealthTextModeLabel(), b -> {
			HealthTextMode[] values = HealthTextMode.values();
			HealthTextMode current = ClientConfig.HEALTH_TEXT_MODE.get();
			int idx = indexOf(values, current);
			HealthTextMode next = values[(idx + 1) % values.length];
			ClientConfig.HEALTH_TEXT_MODE.set(next);
			PartyHudConfigIO.saveClientConfig();
			refreshLabels();
		}).bounds(controlX, yHealthTextMode, CONTROL_W, CONTROL_H).build());

		// Steps down by 10 inside 30..100: 35 gives 25, clamped to 30; 45 gives 35, which
		// snapToTen rounds to 40, so off-grid stored values land on multiples of ten.
		barScaleMinusButton = screen.addScreenWidget(Button.builder(Component.literal("-"), b -> {
			int next = Mth.clamp(ClientConfig.BAR_SCALE.get() - 10, 30, 100);
			ClientConfig.BAR_SCALE.set(snapToTen(next));
			PartyHudConfigIO.saveClientConfig();
			refreshLabels();
		}).bounds(controlX, yBarScale, SMALL_BTN_W, CONTROL_H).build());

		// Display only: the empty handler plus active = false make it a framed label showing the
		// current percentage.
		barScaleValueButton = screen.addScreenWidget(Button.builder(getBarScaleLabel(), b -> {
		}).bounds(controlX + SMALL_BTN_W + SMALL_GAP, yBarScale, valueW, CONTROL_H).build());
		barScaleValueButton.active = false;

		// Placed at controlX + 16 + 40 + 2 = controlX + 58, so its right edge at controlX + 72
		// lines up with the full-width controls above.
		barScalePlusButton = screen.addScreenWidget(Button.builder(Component.literal("+"), b -> {
			int next = Mth.clamp(ClientConfig.BAR_SCALE.get() + 10, 30, 100);
			ClientConfig.BAR_SCALE.set(snapToTen(next));
			PartyHudConfigIO.saveClientConfig();
			refreshLabels();
		}).bounds(controlX + SMALL_BTN_W + SMALL_GAP + valueW + SMALL_GAP, yBarScale, SMALL_BTN_W, CONTROL_H).build());

		refreshLabels();
		syncWidgetVisibility(parent.getCurrentTab() == PartyHudPlayersScreen.Tab.SETTINGS && !parent.hasBlockingOverlay());
	}

	/**
	 * Moves already created buttons to match the parent's current origin, using the same layout
	 * arithmetic as init; buttons not yet created are skipped.
	 */
	public void rebuild() {
		int left = parent.leftPos() + PANEL_X;
		int top = parent.topPos() + PANEL_Y;

		int row = 0;
		int yOverlayPosition = top + ROW_START_Y + ROW_GAP * row++;
		int yOverlayStyle = top + ROW_START_Y + ROW_GAP * row++;
		int yShowNames = top + ROW_START_Y + ROW_GAP * row++;
		int yHealthTextMode = top + ROW_START_Y + ROW_GAP * row++;
		int yBarScale = top + ROW_START_Y + ROW_GAP * row;

		int controlX = left + CONTROL_X;
		int valueW = CONTROL_W - (SMALL_BTN_W * 2) - (SMALL_GAP * 2);

		if (overlayPositionButton != null) {
			overlayPositionButton.setX(controlX);
			overlayPositionButton.setY(yOverlayPosition);
		}
		if (overlayStyleButton != null) {
			overlayStyleButton.setX(controlX);
			overlayStyleButton.setY(yOverlayStyle);
		}
		if (showNamesButton != null) {
			showNamesButton.setX(controlX);
			showNamesButton.setY(yShowNames);
		}
		if (healthTextModeButton != null) {
			healthTextModeButton.setX(controlX);
			healthTextModeButton.setY(yHealthTextMode);
		}
		if (barScaleMinusButton != null) {
			barScaleMinusButton.setX(controlX);
			barScaleMinusButton.setY(yBarScale);
		}
		if (barScaleValueButton != null) {
			barScaleValueButton.setX(controlX + SMALL_BTN_W + SMALL_GAP);
			barScaleValueButton.setY(yBarScale);
			barScaleValueButton.setWidth(valueW);
		}
		if (barScalePlusButton != null) {
			barScalePlusButton.setX(controlX + SMALL_BTN_W + SMALL_GAP + valueW + SMALL_GAP);
			barScalePlusButton.setY(yBarScale);
		}

		refreshLabels();
	}

	/**
	 * Shows and enables the controls without the blocking-overlay check that init applies.
	 */
	public void onOpened() {
		refreshLabels();
		syncWidgetVisibility(true);
	}

	/**
	 * Re-reading the config each tick keeps the texts in step with values changed outside this
	 * tab.
	 */
	public void tick() {
		refreshLabels();
	}

	/**
	 * Panel, title and labels are drawn first and the button skins last, on top; the label row
	 * indices must match the row order used in init.
	 */
	public void render(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTicks) {
		int left = parent.leftPos() + PANEL_X;
		int top = parent.topPos() + PANEL_Y;
		drawPanel(gfx, left, top, PANEL_W, PANEL_H);

		gfx.centeredText(parent.getMinecraft().font, Component.translatable("partyhud.settings.title"), left + (PANEL_W / 2), top + TITLE_Y, 0xFFFFFFFF);

		int row = 0;
		drawLabel(gfx, left, top, row++, "partyhud.settings.overlay_position");
		drawLabel(gfx, left, top, row++, "partyhud.settings.overlay_style");
		drawLabel(gfx, left, top, row++, "partyhud.settings.show_names");
		drawLabel(gfx, left, top, row++, "partyhud.settings.health_text_mode");
		drawLabel(gfx, left, top, row, "partyhud.settings.bar_scale");

		renderButtonSkin(gfx, overlayPositionButton, mouseX, mouseY);
		renderButtonSkin(gfx, overlayStyleButton, mouseX, mouseY);
		renderButtonSkin(gfx, showNamesButton, mouseX, mouseY);
		renderButtonSkin(gfx, healthTextModeButton, mouseX, mouseY);
		renderButtonSkin(gfx, barScaleMinusButton, mouseX, mouseY);
		renderButtonSkin(gfx, barScaleValueButton, mouseX, mouseY);
		renderButtonSkin(gfx, barScalePlusButton, mouseX, mouseY);
	}

	/**
	 * setVisibleActive ties active to visible, so the value display is switched back to inactive
	 * afterwards; otherwise showing the tab would make it clickable and draw it with the active
	 * colours.
	 */
	public void syncWidgetVisibility(boolean visible) {
		setVisibleActive(overlayPositionButton, visible);
		setVisibleActive(overlayStyleButton, visible);
		setVisibleActive(showNamesButton, visible);
		setVisibleActive(healthTextModeButton, visible);
		setVisibleActive(barScaleMinusButton, visible);
		setVisibleActive(barScaleValueButton, visible);
		setVisibleActive(barScalePlusButton, visible);
		if (barScaleValueButton != null) {
			barScaleValueButton.active = false;
		}
	}

	/**
	 * Button presses arrive through the widgets registered in init, so none of these handlers act
	 * on input or report it as handled.
	 */
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		return false;
	}

	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		return false;
	}

	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return false;
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
		return false;
	}

	public boolean charTyped(char codePoint, int modifiers) {
		return false;
	}

	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		return false;
	}

	private void refreshLabels() {
		if (overlayPositionButton != null) {
			overlayPositionButton.setMessage(getOverlayPositionLabel());
		}
		if (overlayStyleButton != null) {
			overlayStyleButton.setMessage(getOverlayStyleLabel());
		}
		if (showNamesButton != null) {
			showNamesButton.setMessage(getShowNamesLabel());
		}
		if (healthTextModeButton != null) {
			healthTextModeButton.setMessage(getHealthTextModeLabel());
		}
		if (barScaleValueButton != null) {
			barScaleValueButton.setMessage(getBarScaleLabel());
		}
	}

	/**
	 * Enum settings show the raw constant name rather than a translated string.
	 */
	private Component getOverlayPositionLabel() {
		return Component.literal(ClientConfig.OVERLAY_POSITION.get().name());
	}

	private Component getOverlayStyleLabel() {
		return Component.literal(ClientConfig.OVERLAY_STYLE.get().name());
	}

	private Component getShowNamesLabel() {
		return ClientConfig.SHOW_NAMES.get() ? Component.translatable("partyhud.settings.on") : Component.translatable("partyhud.settings.off");
	}

	private Component getHealthTextModeLabel() {
		return Component.literal(ClientConfig.HEALTH_TEXT_MODE.get().name());
	}

	private Component getBarScaleLabel() {
		return Component.literal(ClientConfig.BAR_SCALE.get() + "%");
	}

	/**
	 * Compares by identity, which suits enum constants; a value not found, such as null, yields 0,
	 * so the next press selects the second constant.
	 */
	private <T> int indexOf(T[] values, T current) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == current) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Rounds to the nearest multiple of ten and clamps again: 35 gives 3.5, rounded to 4, so 40;
	 * 100 stays 100.
	 */
	private int snapToTen(int value) {
		return Mth.clamp(Math.round(value / 10.0F) * 10, 30, 100);
	}

	private void drawLabel(GuiGraphicsExtractor gfx, int left, int top, int row, String key) {
		// The extra 4 pixels centre 8-pixel-high text against the 16-pixel control in the same
		// row.
		int y = top + ROW_START_Y + ROW_GAP * row + 4;
		gfx.text(parent.getMinecraft().font, Component.translatable(key).getString(), left + LABEL_X, y, 0xFFFFFFFF, false);
	}

	/**
	 * Dark face with a light top and left edge and a dark bottom and right edge, one pixel each,
	 * for a bevelled look.
	 */
	private void drawPanel(GuiGraphicsExtractor gfx, int x, int y, int w, int h) {
		gfx.fill(x, y, x + w, y + h, 0xFF2B2D30);
		gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
		gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
		gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
		gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);
	}

	private void renderButtonSkin(GuiGraphicsExtractor gfx, Button button, int mouseX, int mouseY) {
		if (button == null || !button.visible) {
			return;
		}

		// The test uses <= on the right and bottom, so the pixel just past the button also counts
		// as hovered.
		boolean hovered = mouseX >= button.getX() && mouseX <= button.getX() + button.getWidth()
				&& mouseY >= button.getY() && mouseY <= button.getY() + button.getHeight();

		int x = button.getX();
		int y = button.getY();
		int width = button.getWidth();
		int height = button.getHeight();
		// Inactive buttons, including the value display, get a darker face, and hovering lightens
		// either shade.
		int fill = button.active ? 0xFFBEBEBE : 0xFF8F8F8F;
		int topLeft = 0xFFFFFFFF;
		int bottomRight = 0xFF555555;
		int innerDark = 0xFF6E6E6E;

		if (hovered) {
			fill = button.active ? 0xFFD0D0D0 : 0xFF9B9B9B;
		}

		// Layers from the outside in: black outline, face, a one-pixel highlight and shadow ring,
		// then a softer inner ring.
		gfx.fill(x, y, x + width, y + height, 0xFF000000);
		gfx.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);

		gfx.fill(x + 1, y + 1, x + width - 1, y + 2, topLeft);
		gfx.fill(x + 1, y + 1, x + 2, y + height - 1, topLeft);
		gfx.fill(x + width - 2, y + 1, x + width - 1, y + height - 1, bottomRight);
		gfx.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, bottomRight);

		gfx.fill(x + 2, y + 2, x + width - 2, y + 3, 0xFFEAEAEA);
		gfx.fill(x + 2, y + 2, x + 3, y + height - 2, 0xFFEAEAEA);
		gfx.fill(x + width - 3, y + 2, x + width - 2, y + height - 2, innerDark);
		gfx.fill(x + 2, y + height - 3, x + width - 2, y + height - 2, innerDark);

		String text = button.getMessage().getString();
		if (!text.isEmpty()) {
			// Text is cut to the width minus 6 (at least 1) and centred; the 40-wide value display
			// allows 34 pixels, and with height 16 the text sits at y + 4.
			String trimmed = parent.getMinecraft().font.plainSubstrByWidth(text, Math.max(1, width - 6));
			int drawX = x + (width - parent.getMinecraft().font.width(trimmed)) / 2;
			int drawY = y + (height - 8) / 2;
			int color = button.active ? 0xFFFFFFFF : 0xFFE0E0E0;
			gfx.text(parent.getMinecraft().font, trimmed, drawX, drawY, color, false);
		}
	}

	/**
	 * Visibility and interactivity are always set together here; callers that need a visible but
	 * inactive button must override active afterwards.
	 */
	private void setVisibleActive(Button button, boolean visible) {
		if (button != null) {
			button.visible = visible;
			button.active = visible;
		}
	}
}
