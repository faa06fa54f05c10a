package talvevio.partyhud.client.screen;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudPlayerRegistry;
import talvevio.partyhud.network.PlayerEntry;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class PartyHudPlayersScreen extends Screen {
	public static final Identifier BG_TEXTURE = Identifier.fromNamespaceAndPath("partyhud", "textures/gui/party_screen.png");
	private static final RenderPipeline GUI_TEX = RenderPipelines.GUI_TEXTURED;
	// The panel art occupies the top-left 176x166 region of a 256x256 texture.
	public static final int BG_WIDTH = 176;
	public static final int BG_HEIGHT = 166;
	public static final int TEXTURE_WIDTH = 256;
	public static final int TEXTURE_HEIGHT = 256;

	// Container-relative layout. Tab buttons sit to the left of the container (negative X);
	// the content area is the inset region the panels draw into.
	public static final int TAB_X = -18;
	public static final int TAB_Y = 72;
	public static final int TAB_SIZE = 16;
	public static final int TAB_GAP = 6;
	public static final int CONTENT_X = 8;
	public static final int CONTENT_Y = 18;
	public static final int CONTENT_W = 155;
	public static final int CONTENT_H = 140;

	public enum Tab {
		MY_PARTY,
		MEMBERS,
		INVITE,
		SETTINGS
	}

	private Tab currentTab = Tab.MY_PARTY;

	// The four tab panels. The screen keeps the tab buttons, routes rendering/input to the
	// current panel, and forwards tick() to all of them.
	private final PartyTabMyParty myPartyTab = new PartyTabMyParty(this);
	private final PartyTabMembers membersTab = new PartyTabMembers(this);
	private final PartyTabInvite inviteTab = new PartyTabInvite(this);
	private final PartyTabSettings settingsTab = new PartyTabSettings(this);

	// Tab buttons, created in createTabButtons() and drawn by renderTabs().
	private Button myPartyTabButton;
	private Button membersTabButton;
	private Button inviteTabButton;
	private Button settingsTabButton;

	// Set by renderTabs() so the tab tooltip can be drawn in extractRenderState.
	private Tab hoveredTab;

	// Whether the panels' widgets have been created once; after that, rebuildWidgets()
	// re-creates every panel's widgets following clearWidgets().
	private boolean tabsInitialized;

	public PartyHudPlayersScreen() {
		super(Component.translatable("partyhud.screen.title"));
	}

	public void refresh() {
		// Rebuild every tab panel, then re-sync widget visibility.
		myPartyTab.rebuild();
		membersTab.rebuild();
		inviteTab.rebuild();
		settingsTab.rebuild();
		syncAllTabVisibility();
	}

	// Top-left corner of the centered background panel.
	public int leftPos() {
		// Integer division centers the panel; for example, a width of 427 gives (427 - 176) / 2 =
		// 125. A screen narrower than 176 gives a negative position.
		return (this.width - BG_WIDTH) / 2;
	}

	public int topPos() {
		return (this.height - BG_HEIGHT) / 2;
	}

	// Read-only access to the active tab, for panels whose behavior depends on it.
	public Tab getCurrentTab() {
		return this.currentTab;
	}

	// Tab-selection predicates for use inside the panels.
	public boolean isMyPartyTabSelected() {
		return this.currentTab == Tab.MY_PARTY;
	}

	public boolean isMembersTabSelected() {
		return this.currentTab == Tab.MEMBERS;
	}

	public boolean isInviteTabSelected() {
		return this.currentTab == Tab.INVITE;
	}

	public boolean isSettingsTabSelected() {
		return this.currentTab == Tab.SETTINGS;
	}

	public boolean hasBlockingOverlay() {
		// "Blocking" means a modal is open on the My Party tab.
		return myPartyTab.hasOpenModal();
	}

	public Set<UUID> getOnlinePartyMemberIds() {
		final PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
		// Returns an empty immutable set when there is no party state or no members, without
		// consulting the player registry.
		if (state == null || state.members() == null || state.members().isEmpty()) {
			return Set.of();
		}

		// The copy gives a set for membership lookups; only members that also appear in the player
		// registry count as online, so members missing from the registry are left out.
		final Set<UUID> partyMembers = Set.copyOf(state.members());
		return PartyHudPlayerRegistry.getPlayers().stream()
				.map(PlayerEntry::uuid)
				.filter(partyMembers::contains)
				.collect(Collectors.toSet());
	}

	public void setCurrentTab(final Tab tab) {
		if (this.currentTab == tab) {
			return;
		}

		// Tab switches are ignored while a My Party modal is open, so the clicked tab button does
		// nothing until the modal closes.
		if (this.hasBlockingOverlay()) {
			return;
		}

		// Close transient UI before switching, then notify the newly selected panel.
		this.myPartyTab.closeTransientUi();
		this.inviteTab.closeTransientUi();

		this.currentTab = tab;
		switch (tab) {
			case MY_PARTY -> this.myPartyTab.onOpened();
			case MEMBERS -> this.membersTab.onOpened();
			case INVITE -> this.inviteTab.onOpened();
			case SETTINGS -> this.settingsTab.onOpened();
		}
		// Visibility is synced here and again inside rebuildWidgets(), which clears and re-creates
		// every widget.
		this.syncAllTabVisibility();

		// Re-create all widgets at the current screen size.
		rebuildWidgets();
	}

	// Accessors for the tab panels.
	public PartyTabMyParty myPartyTab() {
		return this.myPartyTab;
	}

	public PartyTabMembers membersTab() {
		return this.membersTab;
	}

	public PartyTabInvite inviteTab() {
		return this.inviteTab;
	}

	public PartyTabSettings settingsTab() {
		return this.settingsTab;
	}

	// Lets the panels register widgets on the screen itself, so their render/input
	// participate like any built-in widget.
	public <T extends GuiEventListener & Renderable & NarratableEntry> T addScreenWidget(final T widget) {
		// Makes the protected addRenderableWidget available to the panels.
		return this.addRenderableWidget(widget);
	}

	public void renderOverlayDim(final GuiGraphicsExtractor gfx) {
		final int x = leftPos() + CONTENT_X;
		final int y = topPos() + CONTENT_Y;
		// Covers only the content inset, so the tab buttons outside the container stay undimmed.
		gfx.fill(x, y, x + CONTENT_W, y + CONTENT_H, 0xCC111111);
	}

	public void syncInviteTabVisibility() {
		// Invite widgets show only when the Invite tab is selected and no modal is open.
		inviteTab.syncWidgetVisibility(currentTab == Tab.INVITE && !hasBlockingOverlay());
	}

	public void syncSettingsTabVisibility() {
		settingsTab.syncWidgetVisibility(currentTab == Tab.SETTINGS && !hasBlockingOverlay());
	}

	public void syncAllTabVisibility() {
		// Rebuild the panels and update Invite/Settings widget visibility.
		myPartyTab.rebuild();
		membersTab.rebuild();
		syncInviteTabVisibility();
		syncSettingsTabVisibility();
		inviteTab.rebuild();
		settingsTab.rebuild();
	}

	@Override
	protected void init() {
		super.init();

		// Tab buttons are re-created on every init, while panel init runs only the first time.
		// onOpened below still fires for the current tab on each init.
		createTabButtons();

		// Panel widgets are created only on the first init; rebuildWidgets() re-creates
		// them afterwards.
		if (!tabsInitialized) {
			myPartyTab.init(this);
			membersTab.init(this);
			inviteTab.init(this);
			settingsTab.init(this);
			tabsInitialized = true;
		}

		switch (currentTab) {
			case MY_PARTY -> myPartyTab.onOpened();
			case MEMBERS -> membersTab.onOpened();
			case INVITE -> inviteTab.onOpened();
			case SETTINGS -> settingsTab.onOpened();
		}

		syncAllTabVisibility();
	}

	protected void rebuildWidgets() {
		this.clearWidgets();
		createTabButtons();
		// Before the first init, only the tab buttons are re-created.
		if (tabsInitialized) {
			myPartyTab.init(this);
			membersTab.init(this);
			inviteTab.init(this);
			settingsTab.init(this);
		}
		syncAllTabVisibility();
	}

	/**
	 * The buttons are added with addWidget, not addRenderableWidget, so they take input but super
	 * does not draw them; renderTabs paints them instead. Relative Y positions are 72, 94, 116 and
	 * 138, a step of 16 + 6.
	 */
	private void createTabButtons() {
		final int left = this.leftPos();
		final int top = this.topPos();
		// Tab buttons are stacked vertically to the left of the container.
		this.myPartyTabButton = this.addWidget(
				Button.builder(Component.literal("P"), button -> this.setCurrentTab(Tab.MY_PARTY))
						.bounds(left + TAB_X, top + TAB_Y, TAB_SIZE, TAB_SIZE)
						.build()
		);
		this.membersTabButton = this.addWidget(
				Button.builder(Component.literal("M"), button -> this.setCurrentTab(Tab.MEMBERS))
						.bounds(left + TAB_X, top + TAB_Y + (TAB_SIZE + TAB_GAP), TAB_SIZE, TAB_SIZE)
						.build()
		);
		this.inviteTabButton = this.addWidget(
				Button.builder(Component.literal("W"), button -> this.setCurrentTab(Tab.INVITE))
						.bounds(left + TAB_X, top + TAB_Y + (TAB_SIZE + TAB_GAP) * 2, TAB_SIZE, TAB_SIZE)
						.build()
		);
		this.settingsTabButton = this.addWidget(
				Button.builder(Component.literal("✎"), button -> this.setCurrentTab(Tab.SETTINGS))
						.bounds(left + TAB_X, top + TAB_Y + (TAB_SIZE + TAB_GAP) * 3, TAB_SIZE, TAB_SIZE)
						.build()
		);
	}

	@Override
	public void tick() {
		super.tick();
		// Forward ticks to every panel.
		myPartyTab.tick();
		membersTab.tick();
		inviteTab.tick();
		settingsTab.tick();
	}

	public void extractTransparentBackground(final GuiGraphicsExtractor gfx) {
		// Intentionally empty; extractRenderState dims the background itself.
	}

	@Override
	public void extractRenderState(final GuiGraphicsExtractor gfx, final int mouseX, final int mouseY, final float partialTicks) {
		// Dim the screen and draw the panel background.
		this.hoveredTab = null;
		// Full-screen dim; extractTransparentBackground is left empty so it is not applied twice.
		gfx.fill(0, 0, this.width, this.height, 0x88000000);
		// Copies the 176x166 panel from UV (0, 0) of the 256x256 texture.
		gfx.blit(GUI_TEX, BG_TEXTURE, this.leftPos(), this.topPos(), 0.0F, 0.0F, BG_WIDTH, BG_HEIGHT, BG_WIDTH, BG_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);

		this.renderTabs(gfx, mouseX, mouseY);

		// Render the active tab panel unless a modal is open.
		if (!myPartyTab.hasOpenModal()) {
			switch (currentTab) {
				case MY_PARTY -> myPartyTab.render(gfx, mouseX, mouseY, partialTicks);
				case MEMBERS -> membersTab.render(gfx, mouseX, mouseY, partialTicks);
				case INVITE -> inviteTab.render(gfx, mouseX, mouseY, partialTicks);
				case SETTINGS -> settingsTab.render(gfx, mouseX, mouseY, partialTicks);
			}
		}

		if (myPartyTab.hasOpenModal()) {
			this.renderOverlayDim(gfx);
			myPartyTab.renderModal(gfx, mouseX, mouseY, partialTicks);

			// Runs every frame while the modal is open, so Invite and Settings widgets stay
			// hidden.
			this.syncInviteTabVisibility();
			this.syncSettingsTabVisibility();
		}

		// Render the screen's widgets.
		super.extractRenderState(gfx, mouseX, mouseY, partialTicks);

		// My Party tooltips, drawn above the widgets.
		if (!hasBlockingOverlay() && currentTab == Tab.MY_PARTY) {
			myPartyTab.renderTooltips(gfx);
		}

		// Tooltip for the hovered tab button.
		if (this.hoveredTab != null && !hasBlockingOverlay()) {
			final Component tooltipText = switch (this.hoveredTab) {
				case MY_PARTY -> Component.translatable("partyhud.tab.my_party");
				case MEMBERS -> Component.translatable("partyhud.tab.members");
				case INVITE -> Component.translatable("partyhud.tab.invite");
				case SETTINGS -> Component.translatable("partyhud.tab.settings");
			};
			gfx.tooltip(this.font, List.of(ClientTooltipComponent.create(tooltipText.getVisualOrderText())), mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null);
		}
	}

	private void renderTabs(final GuiGraphicsExtractor gfx, final int mouseX, final int mouseY) {
		// Draw the tab buttons with custom colors, highlighting the selected and hovered tab.
		final Button[] buttons = {
				this.myPartyTabButton, this.membersTabButton, this.inviteTabButton, this.settingsTabButton
		};
		final Tab[] tabs = {Tab.MY_PARTY, Tab.MEMBERS, Tab.INVITE, Tab.SETTINGS};
		for (int i = 0; i < buttons.length; i++) {
			final Button btn = buttons[i];
			// Buttons are null until createTabButtons() has run.
			if (btn == null) continue;
			final int x = btn.getX();
			final int y = btn.getY();
			final boolean selected = this.currentTab == tabs[i];
			// Both bounds are inclusive, so the hover test spans x to x + 16, 17 pixels, while the
			// fill covers 16. There is no hover while a modal is open.
			final boolean hovered = !this.hasBlockingOverlay()
					&& mouseX >= x && mouseX <= x + TAB_SIZE
					&& mouseY >= y && mouseY <= y + TAB_SIZE;
			if (hovered) this.hoveredTab = tabs[i];
			final int bg = selected ? 0xFF586779 : hovered ? 0xFF4A4F57 : 0xFF2F3338;
			final int borderLight = selected ? 0xFFD6E2F0 : hovered ? 0xFFC8CDD4 : 0xFF9DA3AA;
			// The dark edge has no hovered variant; only the selected state changes it.
			final int borderDark = selected ? 0xFF2C3440 : 0xFF15181C;
			final int s = TAB_SIZE;
			gfx.fill(x, y, x + s, y + s, bg);
			// Light top and left edges with dark right and bottom edges give a raised look. They
			// are drawn after the fill so they sit on top of it.
			gfx.fill(x, y, x + s, y + 1, borderLight);
			gfx.fill(x, y, x + 1, y + s, borderLight);
			gfx.fill(x + s - 1, y, x + s, y + s, borderDark);
			gfx.fill(x, y + s - 1, x + s, y + s, borderDark);
			final Component msg = btn.getMessage();
			// Centers the label horizontally: x + 8 minus half the text width.
			final int textX = x + s / 2 - this.font.width(msg) / 2;
			// y+4 = y + (16 - 8) / 2 — vertically centers the 8px-tall default MC font
			// inside the 16px tab.
			gfx.text(this.font, msg.getString(), textX, y + 4, 0xFFFFFFFF, false);
		}
	}

	// Input not consumed by the screen's widgets is forwarded to the active panel, or to the
	// My Party modal when one is open.
	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		// Screen widgets, including the tab buttons, get the click first. The panels see only
		// clicks that no widget consumed.
		if (super.mouseClicked(event, doubleClick)) {
			return true;
		}
		return this.handleMouseClicked(event.x(), event.y(), event.button());
	}

	@Override
	public boolean mouseReleased(final MouseButtonEvent event) {
		if (super.mouseReleased(event)) {
			return true;
		}
		return this.handleMouseReleased(event.x(), event.y(), event.button());
	}

	@Override
	public boolean mouseDragged(final MouseButtonEvent event, final double dragX, final double dragY) {
		if (super.mouseDragged(event, dragX, dragY)) {
			return true;
		}
		return this.handleMouseDragged(event.x(), event.y(), event.button(), dragX, dragY);
	}

	@Override
	public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
		if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
			return true;
		}

		// Scrolling is dropped while a modal is open, unlike clicks, releases, drags and keys,
		// which go to the My Party panel.
		if (this.hasBlockingOverlay()) {
			return false;
		}

		return switch (this.currentTab) {
			case MY_PARTY -> this.myPartyTab.mouseScrolled(mouseX, mouseY, scrollY);
			case MEMBERS -> this.membersTab.mouseScrolled(mouseX, mouseY, scrollY);
			case INVITE -> this.inviteTab.mouseScrolled(mouseX, mouseY, scrollY);
			case SETTINGS -> this.settingsTab.mouseScrolled(mouseX, mouseY, scrollY);
		};
	}

	@Override
	public boolean charTyped(final CharacterEvent event) {
		// Only the registered widgets receive typed characters; the panels get none directly.
		return super.charTyped(event);
	}

	@Override
	public boolean keyPressed(final KeyEvent event) {
		if (super.keyPressed(event)) {
			return true;
		}

		final int keyCode = event.key();
		// Panels always receive 0 as the scan code, so they cannot rely on it.
		final int scanCode = 0;
		final int modifiers = event.modifiers();
		// While a modal is open, keys go to the My Party panel whatever tab is selected.
		if (this.hasBlockingOverlay()) {
			return myPartyTab.keyPressed(keyCode, scanCode, modifiers);
		}

		return switch (currentTab) {
			case MY_PARTY -> myPartyTab.keyPressed(keyCode, scanCode, modifiers);
			case MEMBERS -> membersTab.keyPressed(keyCode, scanCode, modifiers);
			case INVITE -> inviteTab.keyPressed(keyCode, scanCode, modifiers);
			case SETTINGS -> settingsTab.keyPressed(keyCode, scanCode, modifiers);
		};
	}

	// The screen never pauses the game.
	public boolean isPauseScreen() {
		return false;
	}

	private boolean handleMouseClicked(final double mouseX, final double mouseY, final int button) {
		if (this.hasBlockingOverlay()) {
			return myPartyTab.mouseClicked(mouseX, mouseY, button);
		}

		return switch (currentTab) {
			case MY_PARTY -> myPartyTab.mouseClicked(mouseX, mouseY, button);
			case MEMBERS -> membersTab.mouseClicked(mouseX, mouseY, button);
			case INVITE -> inviteTab.mouseClicked(mouseX, mouseY, button);
			case SETTINGS -> settingsTab.mouseClicked(mouseX, mouseY, button);
		};
	}

	private boolean handleMouseReleased(final double mouseX, final double mouseY, final int button) {
		if (this.hasBlockingOverlay()) {
			return myPartyTab.mouseReleased(mouseX, mouseY, button);
		}

		return switch (currentTab) {
			case MY_PARTY -> myPartyTab.mouseReleased(mouseX, mouseY, button);
			case MEMBERS -> membersTab.mouseReleased(mouseX, mouseY, button);
			case INVITE -> inviteTab.mouseReleased(mouseX, mouseY, button);
			case SETTINGS -> settingsTab.mouseReleased(mouseX, mouseY, button);
		};
	}

	private boolean handleMouseDragged(final double mouseX, final double mouseY, final int button, final double dragX, final double dragY) {
		if (this.hasBlockingOverlay()) {
			return myPartyTab.mouseDragged(mouseX, mouseY, button, dragX, dragY);
		}

		return switch (currentTab) {
			case MY_PARTY -> myPartyTab.mouseDragged(mouseX, mouseY, button, dragX, dragY);
			case MEMBERS -> membersTab.mouseDragged(mouseX, mouseY, button, dragX, dragY);
			case INVITE -> inviteTab.mouseDragged(mouseX, mouseY, button, dragX, dragY);
			case SETTINGS -> settingsTab.mouseDragged(mouseX, mouseY, button, dragX, dragY);
		};
	}

}
