/*
 * Runs the invite tab of a players screen. It lists every known player except the local one,
 * sorted by name and narrowed by a case-insensitive substring search. Right-clicking a row for
 * someone not already in the party opens a one-item menu, and left-clicking that menu sends an
 * invite packet to the server. rebuild() refills allRows and filteredRows. scrollOffset indexes
 * into filteredRows, and every render and hit test reads the same window of VISIBLE_ROWS rows from
 * it. The parent screen drives rendering and input. Methods guard against searchBox being null,
 * because the box only exists once init has run.
 */
package talvevio.partyhud.client.screen;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.InputConstants;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudPlayerRegistry;
import talvevio.partyhud.client.hud.HudCommon;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.network.PlayerEntry;
import talvevio.partyhud.network.packets.InviteToPartyC2SPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerSkin;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class PartyTabInvite {

    /**
     * Sprite sheet that the ping bars in renderPing are cut from.
     */
    private static final Identifier ICONS_TEX =
            Identifier.fromNamespaceAndPath("minecraft", "textures/gui/icons.png");
    private static final RenderPipeline GUI_TEX = RenderPipelines.GUI_TEXTURED;

    /**
     * Search frame geometry, in pixels relative to the parent's leftPos and topPos.
     */
    private static final int SEARCH_X = 51;
    private static final int SEARCH_Y = 18;
    private static final int SEARCH_W = 112;
    private static final int SEARCH_H = 14;

    /**
     * Eight rows of 14 pixels give 112 pixels, which equals SCROLL_H, so the track spans exactly
     * the visible rows.
     */
    private static final int ROW_X = 8;
    private static final int ROW_Y = 38;
    private static final int ROW_W = 155;
    private static final int ROW_H = 14;
    private static final int VISIBLE_ROWS = 8;

    /**
     * The row list ends at x 163 (8 + 155), so the track starts 2 pixels to its right.
     */
    private static final int SCROLL_X = 165;
    private static final int SCROLL_Y = 38;
    private static final int SCROLL_W = 5;
    private static final int SCROLL_H = 112;

    private static final int MENU_W = 96;
    private static final int MENU_H = 16;

    private final PartyHudPlayersScreen parent;

    /**
     * allRows holds the sorted full list and filteredRows the subset that matches the query.
     * rebuild clears and refills both together.
     */
    private final List<PlayerEntry> allRows = new ArrayList<>();
    private final List<PlayerEntry> filteredRows = new ArrayList<>();

    private EditBox searchBox;
    /**
     * Kept outside the widget so init can restore the query into a freshly created box.
     */
    private String searchText = "";

    /**
     * Index of the first visible row in filteredRows, kept within 0..getMaxScroll().
     */
    private int scrollOffset;
    private boolean draggingScroll;

    /**
     * contextMenuPlayer is reset to null whenever the menu closes, so render and click code check
     * both fields.
     */
    private boolean contextMenuOpen;
    private PlayerEntry contextMenuPlayer;
    private int contextMenuX;
    private int contextMenuY;

    public PartyTabInvite(PartyHudPlayersScreen parent) {
        this.parent = parent;
    }

    public void init(PartyHudPlayersScreen screen) {
        // The text area is inset 3 pixels inside the frame drawn in render, and its width and
        // height shrink to match.
        searchBox = new EditBox(parent.getMinecraft().font, parent.leftPos() + SEARCH_X + 3, parent.topPos() + SEARCH_Y + 3, SEARCH_W - 6, SEARCH_H - 2, Component.translatable("partyhud.search.placeholder"));
        searchBox.setMaxLength(40);
        searchBox.setBordered(false);
        searchBox.setTextColor(0xFFFFFFFF);
        searchBox.setTextColorUneditable(0xFFAAAAAA);
        searchBox.setCanLoseFocus(false);
        // Any edit changes which row sits at each index, so the list jumps back to the top and an
        // open menu is dropped before rebuilding.
        searchBox.setResponder(text -> {
            searchText = text == null ? "" : text;
            scrollOffset = 0;
            closeContextMenu();
            rebuild();
        });
        searchBox.setValue(searchText);
        parent.addScreenWidget(searchBox);

        // The widget exists on every tab but is shown and focused only while the invite tab is
        // current.
        boolean visible = parent.getCurrentTab() == PartyHudPlayersScreen.Tab.INVITE;
        syncWidgetVisibility(visible);
        if (visible) focusSearch();
        rebuild();
    }

    private void focusSearch() {
        if (searchBox != null && searchBox.isVisible()) {
            searchBox.setFocused(true);
            parent.setFocused(searchBox);
        }
    }

    /**
     * While shown, the box is made unable to lose focus. When hidden, it can lose focus, is
     * unfocused, and any open menu closes.
     */
    public void syncWidgetVisibility(boolean visible) {
        if (searchBox == null) return;
        searchBox.setVisible(visible);
        searchBox.setEditable(visible);
        searchBox.active = visible;
        searchBox.setCanLoseFocus(!visible);
        if (visible) {
            focusSearch();
        } else {
            searchBox.setFocused(false);
            closeContextMenu();
        }
    }

    public void onOpened() {
        rebuild();
        syncWidgetVisibility(true);
        focusSearch();
    }

    /**
     * Re-taking focus every tick keeps keystrokes going to the search box while this tab is shown.
     */
    public void tick() {
        if (parent.getCurrentTab() == PartyHudPlayersScreen.Tab.INVITE && searchBox != null && searchBox.isVisible()) {
            focusSearch();
        }
    }

    /**
     * With no local player the method returns after clearing, leaving both lists and the menu
     * empty.
     */
    public void rebuild() {
        allRows.clear();
        filteredRows.clear();
        closeContextMenu();
        Minecraft mc = parent.getMinecraft();
        if (mc.player == null) return;
        UUID self = mc.player.getUUID();
        allRows.addAll(PartyHudPlayerRegistry.getPlayers().stream()
                .filter(e -> e != null && e.uuid() != null && !e.uuid().equals(self))
                .sorted(Comparator.comparing(PlayerEntry::name, String.CASE_INSENSITIVE_ORDER))
                .toList());
        // The query is lower-cased with Locale.ROOT and trimmed, so "ab " matches "Abby". An empty
        // query keeps every row.
        String query = searchText.toLowerCase(Locale.ROOT).trim();
        for (PlayerEntry row : allRows) {
            String name = row.name() == null ? "" : row.name();
            if (!query.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(query)) continue;
            filteredRows.add(row);
        }
        // Keeps the offset valid after the list shrinks. With 20 rows and offset 12, filtering
        // down to 10 rows makes the max 2, so the offset becomes 2.
        scrollOffset = Mth.clamp(scrollOffset, 0, getMaxScroll());
    }

    public void closeTransientUi() {
        draggingScroll = false;
        closeContextMenu();
        if (searchBox != null) searchBox.setFocused(false);
    }

    public void render(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTicks) {
        int left = parent.leftPos();
        int top = parent.topPos();
        // 88 is the horizontal centre used for the title.
        gfx.centeredText(parent.getMinecraft().font, Component.translatable("partyhud.invite.title"), left + 88, top + 8, 0xFFFFFFFF);

        // Light top and left edges with dark bottom and right edges give a raised frame. The same
        // pattern is used for rows and the menu.
        int sx = left + SEARCH_X, sy = top + SEARCH_Y;
        gfx.fill(sx, sy, sx + SEARCH_W, sy + SEARCH_H, 0xFF24272B);
        gfx.fill(sx, sy, sx + SEARCH_W, sy + 1, 0xFFB8B8B8);
        gfx.fill(sx, sy, sx + 1, sy + SEARCH_H, 0xFFB8B8B8);
        gfx.fill(sx + SEARCH_W - 1, sy, sx + SEARCH_W, sy + SEARCH_H, 0xFF101010);
        gfx.fill(sx, sy + SEARCH_H - 1, sx + SEARCH_W, sy + SEARCH_H, 0xFF101010);

        // The placeholder is drawn by hand only when the box is visible, empty and not focused.
        if (searchBox != null && searchBox.isVisible() && searchBox.getValue().isEmpty() && !searchBox.isFocused()) {
            gfx.text(parent.getMinecraft().font, Component.translatable("partyhud.search.placeholder").getString(), sx + 6, sy + 3, 0xFF7A7A7A, false);
        }

        renderRows(gfx, mouseX, mouseY);
        renderScrollbar(gfx);
        renderContextMenu(gfx, mouseX, mouseY);
    }

    private void renderRows(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int x = parent.leftPos() + ROW_X;
        int y = parent.topPos() + ROW_Y;
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // With no party state every row counts as a non-member, matching canInvite.
        Set<UUID> members = state != null && state.members() != null ? Set.copyOf(state.members()) : Set.of();

        for (int i = scrollOffset; i < Math.min(filteredRows.size(), scrollOffset + VISIBLE_ROWS); i++) {
            PlayerEntry row = filteredRows.get(i);
            int ry = y + (i - scrollOffset) * ROW_H;
            boolean hovered = inside(mouseX, mouseY, x, ry, ROW_W, ROW_H);
            // The row the open menu belongs to keeps its highlight, which takes priority over
            // hover.
            boolean target = contextMenuOpen && contextMenuPlayer != null && contextMenuPlayer.uuid().equals(row.uuid());
            int bg = target ? 0xFF3A3D43 : (hovered ? 0xFF33363B : 0xFF2B2D30);
            gfx.fill(x, ry, x + ROW_W, ry + ROW_H, bg);
            gfx.fill(x, ry, x + ROW_W, ry + 1, 0xFFB8B8B8);
            gfx.fill(x, ry, x + 1, ry + ROW_H, 0xFFB8B8B8);
            gfx.fill(x + ROW_W - 1, ry, x + ROW_W, ry + ROW_H, 0xFF101010);
            gfx.fill(x, ry + ROW_H - 1, x + ROW_W, ry + ROW_H, 0xFF101010);

            // A grey 10x10 square fills the head slot until a skin is available.
            PlayerSkin skin = SkinCache.getSkin(row.uuid());
            if (skin != null) HudCommon.renderHead(gfx, skin, x + 2, ry + 2, 10);
            else HudCommon.fillRect(gfx, x + 2, ry + 2, 10, 10, 0xFF444444);

            // Existing members are greyed out and get no ping icon.
            boolean already = members.contains(row.uuid());
            gfx.text(parent.getMinecraft().font, row.name(), x + 16, ry + 3, already ? 0xFF888888 : 0xFFFFFFFF, false);
            if (!already) renderPing(gfx, row, x, ry);
        }
    }

    private void renderPing(GuiGraphicsExtractor gfx, PlayerEntry row, int x, int y) {
        ClientPacketListener connection = parent.getMinecraft().getConnection();
        if (connection == null) return;
        PlayerInfo info = connection.getPlayerInfo(row.uuid());
        if (info == null) return;
        int ping = info.getLatency();
        // Latency maps to 0 to 5 bars, with negative values giving 0. For example, 200 ms falls in
        // the 150 to 299 band and gives 4 bars.
        int bars = ping < 0 ? 0 : ping < 150 ? 5 : ping < 300 ? 4 : ping < 600 ? 3 : ping < 1000 ? 2 : 1;
        // Each bar count is an 8-pixel-tall strip. With 4 bars, v is 176 + (5 - 4) * 8 = 184, and
        // a 10x8 region is taken from the 256x256 sheet.
        gfx.blit(GUI_TEX, ICONS_TEX, x + ROW_W - 12, y + 3, 0, 176 + (5 - bars) * 8, 10, 8, 256, 256);
    }

    private void renderScrollbar(GuiGraphicsExtractor gfx) {
        // The track appears only when there are more than eight filtered rows.
        if (filteredRows.size() <= VISIBLE_ROWS) return;
        int x = parent.leftPos() + SCROLL_X;
        int y = parent.topPos() + SCROLL_Y;
        gfx.fill(x, y, x + SCROLL_W, y + SCROLL_H, 0xFF1E1F22);
        int thumbH = getThumbHeight();
        int thumbY = getThumbY();
        gfx.fill(x + 1, thumbY, x + SCROLL_W - 1, thumbY + thumbH, 0xFF68707A);
    }

    private void renderContextMenu(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        if (!contextMenuOpen || contextMenuPlayer == null) return;
        int x = contextMenuX, y = contextMenuY;
        boolean hovered = inside(mouseX, mouseY, x, y, MENU_W, MENU_H);
        gfx.fill(x, y, x + MENU_W, y + MENU_H, hovered ? 0xFF3A3D43 : 0xFF2B2D30);
        gfx.fill(x, y, x + MENU_W, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + MENU_H, 0xFFB8B8B8);
        gfx.fill(x + MENU_W - 1, y, x + MENU_W, y + MENU_H, 0xFF101010);
        gfx.fill(x, y + MENU_H - 1, x + MENU_W, y + MENU_H, 0xFF101010);
        gfx.text(parent.getMinecraft().font, Component.translatable("partyhud.invite.action").getString(), x + 5, y + 4, 0xFFFFFFFF, false);
    }

    /**
     * Hit tests run in this order: search frame, open menu, visible rows, scrollbar. The first
     * match consumes the click.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (searchBox != null && searchBox.isVisible() && inside(mouseX, mouseY, parent.leftPos() + SEARCH_X, parent.topPos() + SEARCH_Y, SEARCH_W, SEARCH_H)) {
            focusSearch();
            closeContextMenu();
            return true;
        }

        if (contextMenuOpen) {
            if (inside(mouseX, mouseY, contextMenuX, contextMenuY, MENU_W, MENU_H)) {
                // Membership is checked again at send time because party state can change while
                // the menu is open.
                if (button == 0 && contextMenuPlayer != null && canInvite(contextMenuPlayer)) {
                ClientPacketDistributor.sendToServer(new InviteToPartyC2SPacket(contextMenuPlayer.uuid()));
            }
                // A right click on the menu is consumed but leaves the menu open.
                if (button == 0) closeContextMenu();
                return true;
            }
            // A click outside the menu closes it and falls through, so a right click on another
            // row reopens the menu there in the same click.
            if (button == 0 || button == 1) closeContextMenu();
        }

        int x = parent.leftPos() + ROW_X;
        int y = parent.topPos() + ROW_Y;
        for (int i = scrollOffset; i < Math.min(filteredRows.size(), scrollOffset + VISIBLE_ROWS); i++) {
            int ry = y + (i - scrollOffset) * ROW_H;
            if (inside(mouseX, mouseY, x, ry, ROW_W, ROW_H)) {
                PlayerEntry target = filteredRows.get(i);
                // Left clicks, and right clicks on members, are still consumed by the row without
                // any action.
                if (button == 1 && canInvite(target)) {
                    contextMenuOpen = true;
                    contextMenuPlayer = target;
                    // The menu appears under the clicked row at the cursor's x, clamped to stay 6
                    // pixels inside the panel and at least 20 pixels below its top.
                    contextMenuX = Mth.clamp((int) mouseX, parent.leftPos() + 6, parent.leftPos() + PartyHudPlayersScreen.BG_WIDTH - MENU_W - 6);
                    contextMenuY = Mth.clamp(ry + ROW_H, parent.topPos() + 20, parent.topPos() + PartyHudPlayersScreen.BG_HEIGHT - MENU_H - 6);
                    return true;
                }
                return true;
            }
        }
        // Pressing on the track starts a drag and jumps the thumb to the cursor, but only when the
        // list can scroll.
        if (inside(mouseX, mouseY, parent.leftPos() + SCROLL_X, parent.topPos() + SCROLL_Y, SCROLL_W, SCROLL_H) && getMaxScroll() > 0) {
            draggingScroll = true;
            setScrollFromMouse(mouseY);
            return true;
        }
        return false;
    }

    /**
     * Returns true only if this release ended a scrollbar drag.
     */
    public boolean mouseReleased(double x, double y, int button) {
        boolean result = draggingScroll;
        draggingScroll = false;
        return result;
    }

    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (!draggingScroll) return false;
        setScrollFromMouse(y);
        return true;
    }

    /**
     * Each wheel event moves one row. A negative delta scrolls down, and nothing happens at either
     * end.
     */
    public boolean mouseScrolled(double x, double y, double delta) {
        if (delta < 0 && scrollOffset < getMaxScroll()) { scrollOffset++; return true; }
        if (delta > 0 && scrollOffset > 0) { scrollOffset--; return true; }
        return false;
    }

    /**
     * Reports the character as consumed whenever the search box has focus.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        return searchBox != null && searchBox.isFocused();
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes only the menu here. Every other key returns false.
        if (contextMenuOpen && keyCode == InputConstants.KEY_ESCAPE) { closeContextMenu(); return true; }
        return false;
    }

    /**
     * Unknown party state or a null member list makes any player with a UUID invitable.
     */
    private boolean canInvite(PlayerEntry p) {
        PartyHudClientState.PartyState s = PartyHudClientState.getPartyState();
        return p != null && p.uuid() != null && (s == null || s.members() == null || !s.members().contains(p.uuid()));
    }

    private void closeContextMenu() { contextMenuOpen = false; contextMenuPlayer = null; }
    private int getMaxScroll() { return Math.max(0, filteredRows.size() - VISIBLE_ROWS); }
    /**
     * The thumb is proportional and never under 12 pixels. With 16 rows it is 112 * 8 / 16 = 56.
     */
    private int getThumbHeight() { return filteredRows.size() <= VISIBLE_ROWS ? SCROLL_H : Mth.clamp((int)(SCROLL_H * ((float)VISIBLE_ROWS / filteredRows.size())), 12, SCROLL_H); }
    /**
     * Places the thumb along the free track in proportion to the offset. With 16 rows and offset
     * 4, it sits at top + round(4 / 8 * 56) = top + 28.
     */
    private int getThumbY() { int max = getMaxScroll(); int top = parent.topPos() + SCROLL_Y; if (max <= 0) return top; return top + Math.round((float) scrollOffset / max * (SCROLL_H - getThumbHeight())); }
    private void setScrollFromMouse(double mouseY) {
        int max = getMaxScroll();
        if (max <= 0) { scrollOffset = 0; return; }
        int top = parent.topPos() + SCROLL_Y;
        int thumb = getThumbHeight();
        int movable = SCROLL_H - thumb;
        // The thumb is centred on the cursor. With 16 rows (thumb 56, movable 56), a cursor at top
        // + 56 gives (56 - 28) / 56 = 0.5, which rounds to offset 4.
        double progress = movable <= 0 ? 0 : Mth.clamp((mouseY - top - thumb / 2.0) / movable, 0.0, 1.0);
        scrollOffset = Mth.clamp((int) Math.round(progress * max), 0, max);
    }
    /**
     * Bounds are inclusive, so neighbouring rows share their boundary line and the earlier row in
     * the loop wins a click there.
     */
    private boolean inside(double mx, double my, int x, int y, int w, int h) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }
}
