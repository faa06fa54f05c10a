/*
 * Runs the "my party" tab of the players screen. init builds an EditBox and six buttons and
 * registers them on the parent screen. rebuild, called on every tick, open and text change, moves
 * them relative to the parent's origin and sets what shows from PartyHudClientState and
 * PartyHudInviteClientState. render and renderModal draw custom panels and button faces at those
 * widget positions, and buttons send create, leave, accept and decline packets to the server. A
 * single createModalOpen flag drives the create-party dialog, and pointer and key input not taken
 * by that dialog goes to the favorites panel.
 */
package talvevio.partyhud.client.screen;

import com.mojang.blaze3d.platform.InputConstants;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudInviteClientState;
import talvevio.partyhud.network.packets.AcceptInviteC2SPacket;
import talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import talvevio.partyhud.network.packets.DeclineInviteC2SPacket;
import talvevio.partyhud.network.packets.LeavePartyC2SPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class PartyTabMyParty {
    /**
     * Offsets from the parent's leftPos/topPos; rebuild adds them again on every call, so the
     * widgets follow the screen when it moves.
     */
    private static final int CREATE_BTN_X = 8;
    private static final int CREATE_BTN_Y = 110;
    private static final int CREATE_BTN_W = 100;
    private static final int CREATE_BTN_H = 16;

    private static final int LEAVE_BTN_X = 18;
    private static final int LEAVE_BTN_Y = 170;
    private static final int LEAVE_BTN_W = 140;
    private static final int LEAVE_BTN_H = 16;

    /**
     * The dialog frame spans x 20..156 and y 36..112 relative to the screen origin; the label,
     * input frame and two buttons sit inside it.
     */
    private static final int MODAL_X = 20;
    private static final int MODAL_Y = 36;
    private static final int MODAL_W = 136;
    private static final int MODAL_H = 76;
    private static final int MODAL_LABEL_X = 30;
    private static final int MODAL_LABEL_Y = 63;
    /**
     * The input frame is drawn at these bounds, and the EditBox itself is inset by 4 px and made 8
     * px narrower: frame x 28, width 120 gives box x 32, width 112, height 8.
     */
    private static final int MODAL_TEXTBOX_X = 28;
    private static final int MODAL_TEXTBOX_Y = 72;
    private static final int MODAL_TEXTBOX_W = 120;
    private static final int MODAL_TEXTBOX_H = 16;
    /**
     * The two dialog buttons plus the gap exactly match the input width: 59 + 2 + 59 = 120, so
     * Create spans 28..87 and Cancel 89..148, both at y 72 + 16 + 4 = 92.
     */
    private static final int MODAL_BUTTON_W = 59;
    private static final int MODAL_BUTTON_H = 14;
    private static final int MODAL_BUTTON_GAP = 2;

    /**
     * Supplies the screen origin, the Minecraft instance, widget registration, focus control and
     * which tab is selected.
     */
    private final PartyHudPlayersScreen parent;
    /**
     * Receives the party state on rebuild and render, and gets input events whenever this tab does
     * not consume them first.
     */
    private final PartyTabMyPartyFavoritesPanel favoritesPanel;

    /**
     * These widgets stay null until init runs, which is why every use below is null-guarded.
     */
    private EditBox partyNameBox;
    private Button createPartyButton;
    private Button leavePartyButton;
    private Button acceptInviteButton;
    private Button declineInviteButton;
    private Button modalCreateButton;
    private Button modalCancelButton;

    /**
     * True only while the create-party dialog is open; it hides the main tab buttons and shows the
     * name box and dialog buttons.
     */
    private boolean createModalOpen = false;
    /**
     * Recomputed on each render from the pointer position over the leave button, and it decides
     * whether the leave tooltip is drawn.
     */
    private boolean leaveButtonHovered = false;

    /**
     * Only wires the parent and favorites panel; init must run before any widget exists.
     */
    public PartyTabMyParty(PartyHudPlayersScreen parent) {
        this.parent = parent;
        this.favoritesPanel = new PartyTabMyPartyFavoritesPanel(parent);
    }

    public void init(PartyHudPlayersScreen screen) {
        Minecraft mc = this.parent.getMinecraft();

        // The box is unbordered because drawInputFrame paints its frame; 8 px height fits one text
        // line inside the 16 px frame.
        this.partyNameBox = new EditBox(mc.font, this.parent.leftPos() + MODAL_TEXTBOX_X + 4, this.parent.topPos() + MODAL_TEXTBOX_Y + 4, MODAL_TEXTBOX_W - 8, 8, Component.translatable("partyhud.party_name"));
        this.partyNameBox.setMaxLength(32);
        this.partyNameBox.setBordered(false);
        // Starts hidden and read-only; rebuild shows it and makes it editable only while the
        // dialog is open on the active tab.
        this.partyNameBox.setVisible(false);
        this.partyNameBox.setEditable(false);
        this.partyNameBox.setCanLoseFocus(true);
        this.partyNameBox.setTextColor(0xFFECECEC);
        this.partyNameBox.setTextColorUneditable(0xFFB0B0B0);
        this.partyNameBox.setHint(Component.translatable("partyhud.party_name_placeholder"));
        // Each text change reruns rebuild, so the dialog's Create button enables and disables as
        // the trimmed name becomes non-empty or empty.
        this.partyNameBox.setResponder(value -> this.rebuild());
        this.parent.addScreenWidget(this.partyNameBox);

        this.createPartyButton = this.parent.addScreenWidget(Button.builder(
            Component.translatable("partyhud.create_party"),
            b -> this.openCreateModal()
        ).bounds(this.parent.leftPos() + CREATE_BTN_X, this.parent.topPos() + CREATE_BTN_Y, CREATE_BTN_W, CREATE_BTN_H).build());

        // Sends the leave packet without confirmation and changes no local state; the button's
        // visibility then follows whatever PartyHudClientState reports on later rebuilds.
        this.leavePartyButton = this.parent.addScreenWidget(Button.builder(
            Component.translatable("partyhud.leave_party_button"),
            b -> ClientPacketDistributor.sendToServer(LeavePartyC2SPacket.INSTANCE)
        ).bounds(this.parent.leftPos() + LEAVE_BTN_X, this.parent.topPos() + LEAVE_BTN_Y, LEAVE_BTN_W, LEAVE_BTN_H).build());

        // Accept and Decline use literal offsets (x 36 and 92, y 58, 48x14) that place them inside
        // the invites panel drawn by renderNoParty, and both act only on the first invite.
        this.acceptInviteButton = this.parent.addScreenWidget(Button.builder(
            Component.translatable("partyhud.accept"),
            b -> this.handleFirstInvite(true)
        ).bounds(this.parent.leftPos() + 36, this.parent.topPos() + 58, 48, 14).build());

        this.declineInviteButton = this.parent.addScreenWidget(Button.builder(
            Component.translatable("partyhud.decline"),
            b -> this.handleFirstInvite(false)
        ).bounds(this.parent.leftPos() + 92, this.parent.topPos() + 58, 48, 14).build());

        // The dialog's Create button submits through trySubmitCreate, which repeats the empty-name
        // check, so Enter and the click follow the same rules.
        this.modalCreateButton = this.parent.addScreenWidget(Button.builder(
            Component.translatable("partyhud.confirm_create_party"),
            b -> this.trySubmitCreate()
        ).bounds(this.parent.leftPos() + MODAL_TEXTBOX_X, this.parent.topPos() + MODAL_TEXTBOX_Y + MODAL_TEXTBOX_H + 4, MODAL_BUTTON_W, MODAL_BUTTON_H).build());

        this.modalCancelButton = this.parent.addScreenWidget(Button.builder(
            Component.translatable("partyhud.cancel"),
            b -> this.closeCreateModal()
        ).bounds(this.parent.leftPos() + MODAL_TEXTBOX_X + MODAL_BUTTON_W + MODAL_BUTTON_GAP, this.parent.topPos() + MODAL_TEXTBOX_Y + MODAL_TEXTBOX_H + 4, MODAL_BUTTON_W, MODAL_BUTTON_H).build());

        // Resetting first means rebuild then sees createModalOpen as false and applies the
        // closed-dialog visibility to the newly built widgets.
        this.closeTransientUi();
        this.rebuild();
    }

    public void onOpened() {
        this.rebuild();
    }

    /**
     * When another tab is selected, the dialog, text and context menu are discarded on every tick,
     * so switching back never shows a stale dialog; rebuild then hides all of this tab's widgets.
     */
    public void tick() {
        if (!this.isActiveTab()) {
            this.closeTransientUi();
            this.rebuild();
            return;
        }

        this.rebuild();
    }

    /**
     * Repositions every widget from the current origin first, then sets visibility and enabled
     * state; each button's active flag copies visible, so hidden buttons cannot be clicked.
     */
    public void rebuild() {
        int left = this.parent.leftPos();
        int top = this.parent.topPos();

        if (this.partyNameBox != null) {
            this.partyNameBox.setX(left + MODAL_TEXTBOX_X + 4);
            this.partyNameBox.setY(top + MODAL_TEXTBOX_Y + 4);
            this.partyNameBox.setWidth(MODAL_TEXTBOX_W - 8);
            this.partyNameBox.setHeight(8);
        }

        if (this.createPartyButton != null) {
            this.createPartyButton.setX(left + CREATE_BTN_X);
            this.createPartyButton.setY(top + CREATE_BTN_Y);
        }

        if (this.leavePartyButton != null) {
            this.leavePartyButton.setX(left + LEAVE_BTN_X);
            this.leavePartyButton.setY(top + LEAVE_BTN_Y);
        }

        if (this.acceptInviteButton != null) {
            this.acceptInviteButton.setX(left + 36);
            this.acceptInviteButton.setY(top + 58);
        }

        if (this.declineInviteButton != null) {
            this.declineInviteButton.setX(left + 92);
            this.declineInviteButton.setY(top + 58);
        }

        if (this.modalCreateButton != null) {
            this.modalCreateButton.setX(left + MODAL_TEXTBOX_X);
            this.modalCreateButton.setY(top + MODAL_TEXTBOX_Y + MODAL_TEXTBOX_H + 4);
        }

        if (this.modalCancelButton != null) {
            this.modalCancelButton.setX(left + MODAL_TEXTBOX_X + MODAL_BUTTON_W + MODAL_BUTTON_GAP);
            this.modalCancelButton.setY(top + MODAL_TEXTBOX_Y + MODAL_TEXTBOX_H + 4);
        }

        boolean activeTab = this.isActiveTab();
        // Guards the case where the tab changed outside tick, so the dialog never stays open on a
        // tab that is not shown.
        if (!activeTab && this.createModalOpen) {
            this.closeTransientUi();
        }

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // A null state, a null member list and an empty member list all count as having no party.
        boolean hasParty = state != null && state.members() != null && !state.members().isEmpty();
        boolean hasInvite = !PartyHudInviteClientState.getInvites().isEmpty();

        if (this.createPartyButton != null) {
            this.createPartyButton.visible = activeTab && !hasParty && !this.createModalOpen;
            this.createPartyButton.active = this.createPartyButton.visible;
        }

        if (this.leavePartyButton != null) {
            this.leavePartyButton.visible = activeTab && hasParty && !this.createModalOpen;
            this.leavePartyButton.active = this.leavePartyButton.visible;
        }

        if (this.acceptInviteButton != null) {
            // Accept and Decline appear together only with no party, at least one pending invite
            // and the dialog closed.
            this.acceptInviteButton.visible = activeTab && !hasParty && hasInvite && !this.createModalOpen;
            this.acceptInviteButton.active = this.acceptInviteButton.visible;
        }

        if (this.declineInviteButton != null) {
            this.declineInviteButton.visible = activeTab && !hasParty && hasInvite && !this.createModalOpen;
            this.declineInviteButton.active = this.declineInviteButton.visible;
        }

        if (this.partyNameBox != null) {
            this.partyNameBox.setVisible(activeTab && this.createModalOpen);
            this.partyNameBox.setEditable(activeTab && this.createModalOpen);
            // Dropping focus when the box is hidden keeps keystrokes from reaching an invisible
            // field.
            if (!activeTab || !this.createModalOpen) {
                this.partyNameBox.setFocused(false);
            }
        }

        if (this.modalCreateButton != null) {
            this.modalCreateButton.visible = activeTab && this.createModalOpen;
            // Enabled only for a non-blank trimmed name: "   " leaves Create disabled, while " A "
            // enables it.
            this.modalCreateButton.active = activeTab && this.createModalOpen && this.partyNameBox != null && !this.partyNameBox.getValue().trim().isEmpty();
        }

        if (this.modalCancelButton != null) {
            this.modalCancelButton.visible = activeTab && this.createModalOpen;
            this.modalCancelButton.active = this.modalCancelButton.visible;
        }

        // The favorites panel is rebuilt with the same state snapshot, which may be null.
        this.favoritesPanel.rebuild(state);
    }

    /**
     * True only when the dialog is open and this tab is the one shown.
     */
    public boolean hasOpenModal() {
        return this.isActiveTab() && this.createModalOpen;
    }

    /**
     * Draws the title, then either the invites and create view or the party info view. The hover
     * flag is cleared before drawing, so it reflects only this frame's pointer position.
     */
    public void render(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTicks) {
        if (!this.isActiveTab()) {
            this.leaveButtonHovered = false;
            return;
        }

        int left = this.parent.leftPos();
        int top = this.parent.topPos();
        int centerX = left + 88;
        this.leaveButtonHovered = false;

        gfx.centeredText(this.parent.getMinecraft().font, Component.translatable("partyhud.my_party.title"), centerX, top + 8, 0xFFFFFFFF);

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        boolean hasParty = state != null && state.members() != null && !state.members().isEmpty();

        if (!hasParty) {
            // With no party there is no favorites panel to show, so any open context menu is
            // dropped.
            this.favoritesPanel.clearContextMenu();
            this.renderNoParty(gfx, left, top, centerX);
        } else {
            // If a party appears while the dialog is open, for example after a create request, the
            // dialog is closed here so it cannot sit over the party view.
            if (this.createModalOpen) {
                this.closeCreateModal();
            }
            this.renderWithParty(gfx, left, top, state, mouseX, mouseY);
        }

        // The leave tooltip is suppressed while the dialog is open, even if the pointer is over
        // the leave button's area.
        if (this.leaveButtonHovered && !this.createModalOpen) {
            Component tooltipText = Component.translatable("partyhud.leave_party");
            gfx.tooltip(
                    this.parent.getMinecraft().font,
                    List.of(ClientTooltipComponent.create(tooltipText.getVisualOrderText())),
                    mouseX,
                    mouseY,
                    DefaultTooltipPositioner.INSTANCE,
                    null
            );
        }
    }

    public void renderTooltips(GuiGraphicsExtractor gfx) {
        if (!this.isActiveTab()) {
            return;
        }

        this.favoritesPanel.renderTooltips(gfx);
    }

    /**
     * Drawn separately from render so the dialog can be layered over the tab content. Button faces
     * are painted from the real widgets' positions and messages, and the Create face turns grey
     * while that button is inactive.
     */
    public void renderModal(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTicks) {
        if (!this.isActiveTab() || !this.createModalOpen) {
            return;
        }

        int left = this.parent.leftPos();
        int top = this.parent.topPos();
        int modalX = left + MODAL_X;
        int modalY = top + MODAL_Y;

        this.drawPanel(gfx, modalX, modalY, MODAL_W, MODAL_H);
        gfx.centeredText(this.parent.getMinecraft().font, Component.translatable("partyhud.create_party"), modalX + (MODAL_W / 2), modalY + 8, 0xFFFFFFFF);
        gfx.text(this.parent.getMinecraft().font, Component.translatable("partyhud.party_name").getString(), left + MODAL_LABEL_X, top + MODAL_LABEL_Y, 0xFFD8D8D8, false);
        this.drawInputFrame(gfx, left + MODAL_TEXTBOX_X, top + MODAL_TEXTBOX_Y, MODAL_TEXTBOX_W, MODAL_TEXTBOX_H);

        if (this.modalCreateButton != null && this.modalCreateButton.visible) {
            this.drawSmallButton(gfx, this.modalCreateButton.getX(), this.modalCreateButton.getY(), this.modalCreateButton.getWidth(), this.modalCreateButton.getHeight(), this.modalCreateButton.getMessage().getString(), this.modalCreateButton.active ? 0xFF3F5F3F : 0xFF444444);
        }

        if (this.modalCancelButton != null && this.modalCancelButton.visible) {
            this.drawSmallButton(gfx, this.modalCancelButton.getX(), this.modalCancelButton.getY(), this.modalCancelButton.getWidth(), this.modalCancelButton.getHeight(), this.modalCancelButton.getMessage().getString(), 0xFF6A3A3A);
        }
    }

    /**
     * Clicks inside the name box focus it but return false, so the event stays unconsumed here. A
     * left click elsewhere drops the box's focus, and the click is then passed to the favorites
     * panel even while the dialog is open.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!this.isActiveTab()) {
            return false;
        }

        if (this.createModalOpen && this.partyNameBox != null && this.partyNameBox.isVisible()) {
            // Hit test with inclusive edges, so a click on the right or bottom edge pixel still
            // counts as inside.
            boolean inside = mouseX >= this.partyNameBox.getX()
                    && mouseX <= this.partyNameBox.getX() + this.partyNameBox.getWidth()
                    && mouseY >= this.partyNameBox.getY()
                    && mouseY <= this.partyNameBox.getY() + this.partyNameBox.getHeight();
            if (inside) {
                this.partyNameBox.setFocused(true);
                this.parent.setFocused(this.partyNameBox);
                return false;
            }

            if (button == 0) {
                this.partyNameBox.setFocused(false);
            }
        }

        return this.favoritesPanel.mouseClicked(mouseX, mouseY, button, PartyHudClientState.getPartyState());
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Short-circuit evaluation keeps the favorites panel from seeing release, drag or scroll
        // events when another tab is selected.
        return this.isActiveTab() && this.favoritesPanel.mouseReleased(mouseX, mouseY, button);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return this.isActiveTab() && this.favoritesPanel.mouseDragged(mouseX, mouseY, button, dragX, dragY, PartyHudClientState.getPartyState());
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // The dialog state is passed along so the favorites panel can treat scrolling differently
        // while the dialog is open.
        return this.isActiveTab() && this.favoritesPanel.mouseScrolled(mouseX, mouseY, delta, PartyHudClientState.getPartyState(), this.createModalOpen);
    }

    /**
     * Inserts nothing itself; it only reports true when the dialog's box is visible and focused,
     * and false in every other case.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        if (!this.isActiveTab()) {
            return false;
        }

        if (!this.createModalOpen) {
            return false;
        }

        return this.partyNameBox != null && this.partyNameBox.isVisible() && this.partyNameBox.isFocused();
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!this.isActiveTab()) {
            return false;
        }

        // The favorites panel gets the first chance at any key, before the dialog's Escape and
        // Enter handling.
        if (this.favoritesPanel.keyPressed(keyCode)) {
            return true;
        }

        if (!this.createModalOpen) {
            return false;
        }

        // Escape
        if (keyCode == InputConstants.KEY_ESCAPE) {
            this.closeCreateModal();
            return true;
        }

        // Enter or numpad Enter
        if ((keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER)
                && this.partyNameBox != null
                && this.partyNameBox.isVisible()
                && !this.partyNameBox.getValue().trim().isEmpty()) {
            this.trySubmitCreate();
            return true;
        }

        return false;
    }

    /**
     * Full reset used on init and on tab changes. It clears the dialog, the name text, the hover
     * flag and the favorites context menu, removes parent focus and lets the parent update the
     * invite tab's visibility for the new dialog state. Unlike closeCreateModal it does not call
     * rebuild, so callers rebuild afterwards.
     */
    public void closeTransientUi() {
        this.createModalOpen = false;
        this.leaveButtonHovered = false;
        this.favoritesPanel.clearContextMenu();

        if (this.partyNameBox != null) {
            this.partyNameBox.setValue("");
            this.partyNameBox.setVisible(false);
            this.partyNameBox.setEditable(false);
            this.partyNameBox.setFocused(false);
        }

        this.parent.setFocused(null);
        this.parent.syncInviteTabVisibility();
    }

    /**
     * Ignored when the tab is not shown. It starts from an empty name, gives the box keyboard
     * focus on both the box and the parent, and closes any favorites context menu so the two
     * overlays never coexist.
     */
    private void openCreateModal() {
        if (!this.isActiveTab()) {
            return;
        }

        this.createModalOpen = true;
        this.favoritesPanel.clearContextMenu();

        if (this.partyNameBox != null) {
            this.partyNameBox.setValue("");
            this.partyNameBox.setVisible(true);
            this.partyNameBox.setEditable(true);
            this.partyNameBox.setFocused(true);
            this.parent.setFocused(this.partyNameBox);
        }

        this.parent.syncInviteTabVisibility();
        this.rebuild();
    }

    /**
     * Closes only the dialog, leaving the favorites context menu and hover flag alone, then
     * rebuilds so the main buttons reappear at once.
     */
    private void closeCreateModal() {
        this.createModalOpen = false;
        if (this.partyNameBox != null) {
            this.partyNameBox.setValue("");
            this.partyNameBox.setVisible(false);
            this.partyNameBox.setEditable(false);
            this.partyNameBox.setFocused(false);
        }

        this.parent.setFocused(null);
        this.parent.syncInviteTabVisibility();
        this.rebuild();
    }

    /**
     * The trimmed name is what gets sent: "  Alpha " sends "Alpha". The dialog closes right after
     * sending, whatever the server later does with the request.
     */
    private void trySubmitCreate() {
        if (!this.isActiveTab() || this.partyNameBox == null) {
            return;
        }

        String name = this.partyNameBox.getValue().trim();
        if (name.isEmpty()) {
            return;
        }

        ClientPacketDistributor.sendToServer(new CreatePartyC2SPacket(name));
        this.closeCreateModal();
    }

    /**
     * Acts only on the entry at index 0. The reply is sent by inviter id, and the invite is
     * removed locally at once; rebuild then updates the buttons, so with a single invite, Accept
     * and Decline disappear immediately.
     */
    private void handleFirstInvite(boolean accept) {
        List<PartyHudInviteClientState.InviteEntry> invites = PartyHudInviteClientState.getInvites();
        if (invites.isEmpty()) {
            return;
        }

        PartyHudInviteClientState.InviteEntry first = invites.get(0);
        UUID id = first.inviterId();
        if (accept) {
            ClientPacketDistributor.sendToServer(new AcceptInviteC2SPacket(id));
        } else {
            ClientPacketDistributor.sendToServer(new DeclineInviteC2SPacket(id));
        }

        PartyHudInviteClientState.removeInvite(id);
        this.rebuild();
    }

    /**
     * The invites box covers y 22..80 relative to the origin, which contains the accept and
     * decline faces at y 58..72. Only the first invite's sender is shown, however many are
     * pending.
     */
    private void renderNoParty(GuiGraphicsExtractor gfx, int left, int top, int centerX) {
        int boxX = left + 18;
        int boxY = top + 22;
        int boxW = 140;
        int boxH = 58;

        this.drawPanel(gfx, boxX, boxY, boxW, boxH);
        gfx.centeredText(this.parent.getMinecraft().font, Component.translatable("partyhud.invites.title"), boxX + boxW / 2, boxY + 6, 0xFFFFFFFF);

        List<PartyHudInviteClientState.InviteEntry> invites = PartyHudInviteClientState.getInvites();
        if (invites.isEmpty()) {
            gfx.centeredText(this.parent.getMinecraft().font, Component.translatable("partyhud.invites.none"), boxX + boxW / 2, boxY + 26, 0xFF888888);
        } else {
            PartyHudInviteClientState.InviteEntry first = invites.get(0);
            // The localized text is resolved to a string first and then wrapped as a literal
            // component for drawing.
            gfx.centeredText(this.parent.getMinecraft().font, Component.literal(Component.translatable("partyhud.invites.from", first.inviterName()).getString()), boxX + boxW / 2, boxY + 20, 0xFFE0E0E0);
            if (this.acceptInviteButton != null && this.acceptInviteButton.visible) {
                this.drawSmallButton(gfx, this.acceptInviteButton.getX(), this.acceptInviteButton.getY(), this.acceptInviteButton.getWidth(), this.acceptInviteButton.getHeight(), this.acceptInviteButton.getMessage().getString(), 0xFF3F5F3F);
            }
            if (this.declineInviteButton != null && this.declineInviteButton.visible) {
                this.drawSmallButton(gfx, this.declineInviteButton.getX(), this.declineInviteButton.getY(), this.declineInviteButton.getWidth(), this.declineInviteButton.getHeight(), this.declineInviteButton.getMessage().getString(), 0xFF6A3A3A);
            }
        }

        if (this.createPartyButton != null && this.createPartyButton.visible) {
            this.drawMainButton(gfx, this.createPartyButton.getX(), this.createPartyButton.getY(), this.createPartyButton.getWidth(), this.createPartyButton.getHeight(), this.createPartyButton.getMessage().getString(), 0xFF4A4F57);
        }

        // Sits at y 96, just above the create button at y 110.
        gfx.centeredText(this.parent.getMinecraft().font, Component.translatable("partyhud.no_party"), centerX, top + 96, 0xFFAAAAAA);
    }

    /**
     * Draws the 156x50 info panel with name, leader and member count, computes the leave-button
     * hover from the pointer, and then hands the rest of the area to the favorites panel.
     */
    private void renderWithParty(GuiGraphicsExtractor gfx, int left, int top, PartyHudClientState.PartyState state, int mouseX, int mouseY) {
        Minecraft mc = this.parent.getMinecraft();
        int infoX = left + 10;
        int infoY = top + 20;
        int infoW = 156;
        int infoH = 50;

        this.drawPanel(gfx, infoX, infoY, infoW, infoH);

        String partyName = this.resolvePartyName(state);
        String leaderName = this.resolveLeaderName(state);
        // Safe to read here because render only calls this when hasParty confirmed a non-empty
        // member list.
        int memberCount = state.members().size();

        gfx.text(mc.font, Component.translatable("partyhud.party_name_value", partyName).getString(), infoX + 6, infoY + 6, 0xFFFFFFFF, false);
        gfx.text(mc.font, Component.translatable("partyhud.party_leader_value", leaderName).getString(), infoX + 6, infoY + 18, 0xFFE0E0E0, false);
        gfx.text(mc.font, Component.translatable("partyhud.party_members_value", memberCount).getString(), infoX + 6, infoY + 30, 0xFFD0D0D0, false);

        if (this.leavePartyButton != null && this.leavePartyButton.visible) {
            this.leaveButtonHovered = mouseX >= this.leavePartyButton.getX()
                    && mouseX <= this.leavePartyButton.getX() + this.leavePartyButton.getWidth()
                    && mouseY >= this.leavePartyButton.getY()
                    && mouseY <= this.leavePartyButton.getY() + this.leavePartyButton.getHeight();
            this.drawLeaveMainButton(gfx, this.leavePartyButton.getX(), this.leavePartyButton.getY(), this.leavePartyButton.getWidth(), this.leavePartyButton.getHeight(), this.leaveButtonHovered);
        }

        this.favoritesPanel.render(gfx, mouseX, mouseY, state);
    }

    /**
     * Falls back to the unknown text for a null state, and to the default party name when the
     * display name is null or blank.
     */
    private String resolvePartyName(PartyHudClientState.PartyState state) {
        if (state == null) {
            return Component.translatable("partyhud.unknown").getString();
        }

        String displayName = state.partyDisplayName();
        return displayName != null && !displayName.isBlank()
                ? displayName
                : Component.translatable("partyhud.default_party_name").getString();
    }

    /**
     * Looks up the leader's name by id in the names map; a missing id, a missing map or a blank or
     * absent entry all give the unknown text.
     */
    private String resolveLeaderName(PartyHudClientState.PartyState state) {
        if (state == null || state.leaderId() == null || state.names() == null) {
            return Component.translatable("partyhud.unknown").getString();
        }
        String leaderName = state.names().get(state.leaderId());
        return leaderName != null && !leaderName.isBlank()
                ? leaderName
                : Component.translatable("partyhud.unknown").getString();
    }

    /**
     * Same bevel as the other buttons, but in red with a lighter fill while hovered; the label is
     * fixed rather than read from the widget.
     */
    private void drawLeaveMainButton(GuiGraphicsExtractor gfx, int x, int y, int w, int h, boolean hovered) {
        int bg = hovered ? 0xFF8C3535 : 0xFF7A2F2F;
        gfx.fill(x, y, x + w, y + h, bg);
        gfx.fill(x, y, x + w, y + 1, 0xFFE0B0B0);
        gfx.fill(x, y, x + 1, y + h, 0xFFE0B0B0);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);
        gfx.centeredText(this.parent.getMinecraft().font, Component.translatable("partyhud.leave_party_button"), x + w / 2, y + 4, 0xFFFFFFFF);
    }

    /**
     * Solid fill with a 1 px light top and left edge and a dark bottom and right edge, which gives
     * a raised look.
     */
    private void drawPanel(GuiGraphicsExtractor gfx, int x, int y, int w, int h) {
        gfx.fill(x, y, x + w, y + h, 0xFF2B2D30);
        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);
    }

    /**
     * Paints the inverse bevel: a light top and left edge over a dark interior with a grey bottom
     * and right edge, so the field looks sunken.
     */
    private void drawInputFrame(GuiGraphicsExtractor gfx, int x, int y, int w, int h) {
        gfx.fill(x, y, x + w, y + h, 0xFF000000);
        gfx.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF111111);
        gfx.fill(x, y, x + w, y + 1, 0xFFFFFFFF);
        gfx.fill(x, y, x + 1, y + h, 0xFFFFFFFF);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF555555);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF555555);
    }

    private void drawSmallButton(GuiGraphicsExtractor gfx, int x, int y, int w, int h, String text, int bgColor) {
        gfx.fill(x, y, x + w, y + h, bgColor);
        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);

        // Centers the text by measured width with integer division: a 59 px button and 29 px text
        // give x + 15.
        int textX = x + (w - this.parent.getMinecraft().font.width(text)) / 2;
        gfx.text(this.parent.getMinecraft().font, text, textX, y + 3, 0xFFFFFFFF, false);
    }

    /**
     * Like drawSmallButton but centers the text with centeredText and uses a lighter top and left
     * edge.
     */
    private void drawMainButton(GuiGraphicsExtractor gfx, int x, int y, int w, int h, String text, int baseColor) {
        gfx.fill(x, y, x + w, y + h, baseColor);
        gfx.fill(x, y, x + w, y + 1, 0xFFD0D0D0);
        gfx.fill(x, y, x + 1, y + h, 0xFFD0D0D0);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);
        gfx.centeredText(this.parent.getMinecraft().font, text, x + w / 2, y + 4, 0xFFFFFFFF);
    }

    /**
     * Every input and draw path checks this, so the tab does nothing while another tab is
     * selected.
     */
    private boolean isActiveTab() {
        return this.parent.isMyPartyTabSelected();
    }
}
