/*
 * Builds, draws and handles input for the members tab of the party screen: a scrollable list of
 * party members with a right-click menu that sends favorite, teleport and kick requests to the
 * server. rebuild() turns the party state, the favorites set and the online player registry into
 * sorted Row objects, then clamps the scroll offset and drops a menu whose member has left. init,
 * onOpened and tick each call rebuild, so the list is rebuilt on every tick() call. render and the
 * mouse handlers share scrollOffset, draggingScroll and contextMenu, and every position is
 * computed from the parent screen's leftPos/topPos.
 */
package talvevio.partyhud.client.screen;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.PartyHudPlayerRegistry;
import talvevio.partyhud.client.hud.HudCommon;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.network.PlayerEntry;
import talvevio.partyhud.network.packets.KickFromPartyC2SPacket;
import talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerSkin;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class PartyTabMembers {

    /**
     * Row layout in pixels, relative to the parent's origin; VISIBLE_ROWS rows of ROW_H give a
     * 112-pixel list area, which the scrollbar track reuses as its height.
     */
    private static final int ROW_X = 8;
    private static final int ROW_Y = 34;
    private static final int ROW_W = 155;
    private static final int ROW_H = 14;
    private static final int VISIBLE_ROWS = 8;

    /**
     * Supplies the Minecraft instance and the screen origin that every coordinate here is measured
     * from.
     */
    private final PartyHudPlayersScreen parent;
    private final List<Row> rows = new ArrayList<>();

    /**
     * Set when a click lands on the scrollbar track and cleared by any mouse release; while it is
     * set, drags move the scroll position.
     */
    private boolean draggingScroll = false;
    /**
     * Index of the first visible row, kept within 0..getMaxScroll().
     */
    private int scrollOffset = 0;
    /**
     * Null whenever no member menu is open.
     */
    private ContextMenu contextMenu = null;

    public PartyTabMembers(PartyHudPlayersScreen parent) {
        this.parent = parent;
    }

    /**
     * The passed screen is not used; parent from the constructor is used instead.
     */
    public void init(PartyHudPlayersScreen screen) {
        rebuild();
    }

    public void onOpened() {
        rebuild();
    }

    /**
     * Rows are cleared first, so with no local player or no party members the list ends up empty
     * and any open menu is closed.
     */
    public void rebuild() {
        Minecraft mc = this.parent.getMinecraft();
        this.rows.clear();

        if (mc.player == null) {
            this.contextMenu = null;
            return;
        }

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();

        if (state == null || state.members() == null || state.members().isEmpty()) {
            this.contextMenu = null;
            return;
        }

        UUID selfId = mc.player.getUUID();
        UUID leaderId = state.leaderId();
        Set<UUID> favorites = PartyHudFavoritesClient.getFavorites();

        // The merge function keeps the first entry when the registry lists the same UUID twice;
        // without it Collectors.toMap would throw IllegalStateException on duplicate keys.
        Map<UUID, PlayerEntry> onlineMap = PartyHudPlayerRegistry.getPlayers().stream()
            .collect(Collectors.toMap(PlayerEntry::uuid, entry -> entry, (a, b) -> a));
        Map<UUID, String> stateNames = state.names();

        for (UUID id : state.members()) {
            Row row = new Row();
            row.uuid = id;
            row.self = id.equals(selfId);
            row.leader = id.equals(leaderId);
            row.favorite = favorites.contains(id);
            // The local player counts as online even if the registry does not list them.
            row.online = row.self || onlineMap.containsKey(id);

            // Name priority: the local player's own name, then the party state's name map, then a
            // non-blank registry name, then the translated unknown label.
            if (row.self) {
                row.name = mc.player.getName().getString();
            } else if (stateNames != null && stateNames.containsKey(id)) {
                row.name = stateNames.get(id);
            } else if (onlineMap.containsKey(id) && onlineMap.get(id).name() != null && !onlineMap.get(id).name().isBlank()) {
                row.name = onlineMap.get(id).name();
            } else {
                row.name = Component.translatable("partyhud.player.unknown").getString();
            }

            // The state's name map can hold a null or blank value, so the unknown label is applied
            // again here.
            if (row.name == null || row.name.isBlank()) {
                row.name = Component.translatable("partyhud.player.unknown").getString();
            }

            this.rows.add(row);
        }

        // Order is self first, then the leader, then online members, then names compared
        // case-insensitively; e.g. self, an offline leader, online "bob" and offline "Amy" sort
        // exactly in that order.
        this.rows.sort(Comparator
            .comparingInt((Row row) -> row.self ? 0 : 1)
            .thenComparingInt(row -> row.leader ? 0 : 1)
            .thenComparingInt(row -> row.online ? 0 : 1)
            .thenComparing(row -> row.name.toLowerCase()));

        // The list may have shrunk since the last rebuild; e.g. 12 rows at offset 4 dropping to 10
        // rows gives max 2, so the offset becomes 2.
        this.scrollOffset = Mth.clamp(this.scrollOffset, 0, getMaxScroll());

        // Rows are new objects after each rebuild, so the menu's member is matched by UUID; the
        // menu keeps its old Row, so its flags are those from when the menu was opened.
        if (this.contextMenu != null) {
            boolean stillExists = this.rows.stream().anyMatch(row -> row.uuid.equals(this.contextMenu.row.uuid));
            if (!stillExists) this.contextMenu = null;
        }
    }

    public void tick() {
        rebuild();
    }

    /**
     * The title is drawn in every case; the member count, rows, scrollbar and menu are drawn only
     * when the party state has members, otherwise a "none" message replaces them.
     */
    public void render(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTicks) {
        int left = this.parent.leftPos();
        int top = this.parent.topPos();
        int centerX = left + 88;

        gfx.centeredText(
            this.parent.getMinecraft().font,
            Component.translatable("partyhud.members.title"),
            centerX,
            top + 8,
            0xFFFFFFFF
        );

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        if (state == null || state.members() == null || state.members().isEmpty()) {
            gfx.centeredText(
                this.parent.getMinecraft().font,
                Component.translatable("partyhud.members.none"),
                centerX,
                top + 76,
                0xFFAAAAAA
            );
            return;
        }

        gfx.centeredText(
            this.parent.getMinecraft().font,
            Component.translatable("partyhud.members.total", state.members().size()),
            centerX,
            top + 20,
            0xFFD0D0D0
        );

        renderRows(gfx, mouseX, mouseY);
        renderScrollbar(gfx);

        // Drawn last so the menu sits on top of the rows and the scrollbar.
        if (this.contextMenu != null) {
            renderContextMenu(gfx, mouseX, mouseY);
        }
    }

    /**
     * Only rows scrollOffset..scrollOffset+7 are drawn, each placed at slot i - start below the
     * list top.
     */
    private void renderRows(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int x = this.parent.leftPos() + ROW_X;
        int y = this.parent.topPos() + ROW_Y;

        int start = this.scrollOffset;
        int end = Math.min(this.rows.size(), start + VISIBLE_ROWS);

        for (int i = start; i < end; i++) {
            Row row = this.rows.get(i);
            int ry = y + (i - start) * ROW_H;
            boolean hovered = inside(mouseX, mouseY, x, ry, ROW_W, ROW_H);
            // The row whose menu is open stays highlighted even after the mouse leaves it.
            boolean selected = this.contextMenu != null && this.contextMenu.row != null && this.contextMenu.row.uuid.equals(row.uuid);
            drawRow(gfx, x, ry, row, hovered || selected);
        }
    }

    /**
     * Online rows get a green background and offline rows a gray one; the light top/left edges and
     * dark bottom/right edges give a raised bevel.
     */
    private void drawRow(GuiGraphicsExtractor gfx, int x, int y, Row row, boolean highlighted) {
        int bg;
        if (row.online) {
            bg = highlighted ? 0xFF3E6E47 : 0xFF2F5D36;
        } else {
            bg = highlighted ? 0xFF36393F : 0xFF2B2D30;
        }

        gfx.fill(x, y, x + ROW_W, y + ROW_H, bg);
        gfx.fill(x, y, x + ROW_W, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + ROW_H, 0xFFB8B8B8);
        gfx.fill(x + ROW_W - 1, y, x + ROW_W, y + ROW_H, 0xFF101010);
        gfx.fill(x, y + ROW_H - 1, x + ROW_W, y + ROW_H, 0xFF101010);

        // A 10-pixel head inset 2 pixels from the corner, with a plain gray square while no skin
        // is available.
        PlayerSkin skin = SkinCache.getSkin(row.uuid);
        if (skin != null) {
            HudCommon.renderHead(gfx, skin, x + 2, y + 2, 10);
        } else {
            HudCommon.fillRect(gfx, x + 2, y + 2, 10, 10, 0xFF444444);
        }

        Font font = this.parent.getMinecraft().font;
        int textColor = row.online ? 0xFFFFFFFF : 0xFF888888;
        int nameX = x + 16;
        int textY = y + 3;

        // The right side reserves 4 pixels of padding, plus the star's width and a 2-pixel gap
        // when the member is a favorite.
        String favoriteStr = row.favorite ? Component.translatable("partyhud.favorite.star").getString() : "";
        int favoriteWidth = favoriteStr.isEmpty() ? 0 : font.width(favoriteStr);
        int reservedRight = 4;
        if (row.favorite) {
            reservedRight += favoriteWidth + 2;
        }
        int maxNameAreaEnd = x + ROW_W - reservedRight;
        // The name area is at least 12 pixels wide; e.g. a non-favorite row ends at x + 151 and
        // starts at x + 16, giving 135 pixels.
        int maxNameWidth = Math.max(12, maxNameAreaEnd - nameX);

        String displayName = row.name;
        // Overlong names are cut to the area width minus the ellipsis width and the ellipsis
        // appended, so the result fits within maxNameWidth.
        if (font.width(displayName) > maxNameWidth) {
            String ellipsis = "...";
            int trimmedWidth = Math.max(0, maxNameWidth - font.width(ellipsis));
            displayName = font.plainSubstrByWidth(displayName, trimmedWidth) + ellipsis;
        }

        gfx.text(font, displayName, nameX, textY, textColor, false);

        // The leader label starts 4 pixels after the shown name, is cut to the space left before
        // the reserved zone, and is skipped when 4 pixels or fewer remain.
        int currentX = nameX + font.width(displayName) + 4;

        if (row.leader) {
            String roleStr = Component.translatable("partyhud.role.leader").getString();
            int roleMaxWidth = Math.max(0, maxNameAreaEnd - currentX);
            if (!roleStr.isBlank() && roleMaxWidth > 4) {
                String shownRole = roleStr;
                if (font.width(shownRole) > roleMaxWidth) {
                    shownRole = font.plainSubstrByWidth(shownRole, roleMaxWidth);
                }
                gfx.text(font, shownRole, currentX, textY, 0xFFFFD54A, false);
            }
        }

        if (row.favorite) {
            // Right-aligned with 4 pixels of padding, inside the space reserved above.
            int favoriteX = x + ROW_W - 4 - favoriteWidth;
            gfx.text(font, favoriteStr, favoriteX, textY, 0xFFFFD54A, false);
        }
    }

    /**
     * The scrollbar is drawn only when rows overflow; it is a 5-pixel track 2 pixels to the right
     * of the rows, with the same bevel style.
     */
    private void renderScrollbar(GuiGraphicsExtractor gfx) {
        if (this.rows.size() <= VISIBLE_ROWS) return;
        int x = this.parent.leftPos() + ROW_X + ROW_W + 2;
        int y = this.parent.topPos() + ROW_Y;
        int h = VISIBLE_ROWS * ROW_H;

        gfx.fill(x, y, x + 5, y + h, 0xFF1E1F22);
        gfx.fill(x, y, x + 5, y + 1, 0xFF9B9B9B);
        gfx.fill(x, y, x + 1, y + h, 0xFF9B9B9B);
        gfx.fill(x + 4, y, x + 5, y + h, 0xFF0C0C0C);
        gfx.fill(x, y + h - 1, x + 5, y + h, 0xFF0C0C0C);

        int thumbH = getThumbHeight();
        int thumbY = getThumbY();

        // The thumb is inset 1 pixel on each side of the track.
        gfx.fill(x + 1, thumbY, x + 4, thumbY + thumbH, 0xFF68707A);
    }

    /**
     * Height is the option count times optionH; the background alpha of EE lets a little of the
     * rows show through, and the hovered option gets a faint tint.
     */
    private void renderContextMenu(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        if (this.contextMenu == null) return;

        int x = this.contextMenu.x;
        int y = this.contextMenu.y;
        int w = this.contextMenu.w;
        int h = this.contextMenu.options.size() * this.contextMenu.optionH;

        gfx.fill(x, y, x + w, y + h, 0xEE1E1E1E);
        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);

        for (int i = 0; i < this.contextMenu.options.size(); i++) {
            int oy = y + i * this.contextMenu.optionH;
            boolean hovered = inside(mouseX, mouseY, x, oy, w, this.contextMenu.optionH);
            if (hovered) {
                gfx.fill(x + 1, oy, x + w - 1, oy + this.contextMenu.optionH, 0x553A3A3A);
            }

            gfx.text(
                this.parent.getMinecraft().font,
                this.contextMenu.options.get(i).text().getString(),
                x + 4,
                oy + 3,
                0xFFFFFFFF,
                false
            );
        }
    }

    /**
     * An open menu gets the first chance at the click. The option index is (mouseY - y) / optionH;
     * since inside() includes the bottom edge, a click exactly on y + h gives idx == size, which
     * the bounds check rejects.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.contextMenu != null) {
            int x = this.contextMenu.x;
            int y = this.contextMenu.y;
            int w = this.contextMenu.w;
            int h = this.contextMenu.options.size() * this.contextMenu.optionH;

            if (inside(mouseX, mouseY, x, y, w, h)) {
                int idx = (int) ((mouseY - y) / this.contextMenu.optionH);
                if (idx >= 0 && idx < this.contextMenu.options.size()) {
                    ContextAction action = this.contextMenu.options.get(idx);
                    Row row = this.contextMenu.row;
                    switch (action) {
                        case ADD_FAVORITE -> ClientPacketDistributor.sendToServer(new MarkFavoriteC2SPacket(row.uuid, true));
                        case REMOVE_FAVORITE -> ClientPacketDistributor.sendToServer(new MarkFavoriteC2SPacket(row.uuid, false));
                        case TELEPORT -> {
                            // Teleport uses the online flag captured when the menu was opened, not
                            // the current one.
                            if (row.online) ClientPacketDistributor.sendToServer(new TeleportToPartyMemberC2SPacket(row.uuid));
                        }
                        case KICK -> ClientPacketDistributor.sendToServer(new KickFromPartyC2SPacket(row.uuid));
                    }
                    // Any chosen option closes the menu and consumes the click.
                    this.contextMenu = null;
                    return true;
                }
            }

            // A left or right click outside the menu only closes it and is consumed, so opening
            // another member's menu needs a second right click; other buttons fall through to the
            // rows.
            if (button == 0 || button == 1) {
                this.contextMenu = null;
                return true;
            }
        }

        int left = this.parent.leftPos() + ROW_X;
        int top = this.parent.topPos() + ROW_Y;

        int start = this.scrollOffset;
        int end = Math.min(this.rows.size(), start + VISIBLE_ROWS);

        for (int i = start; i < end; i++) {
            int ry = top + (i - start) * ROW_H;
            if (inside(mouseX, mouseY, left, ry, ROW_W, ROW_H)) {
                Row row = this.rows.get(i);

                // A right click on another member opens the menu just below that row at the mouse
                // x; a right click on the player's own row is consumed and does nothing, and a
                // left click on any row only closes the menu.
                if (button == 1) {
                    if (!row.self) {
                        openContextMenu(row, (int) mouseX, ry + ROW_H);
                    }
                    return true;
                }

                if (button == 0) {
                    this.contextMenu = null;
                    return true;
                }
            }
        }

        int scrollX = this.parent.leftPos() + ROW_X + ROW_W + 2;
        int scrollY = this.parent.topPos() + ROW_Y;
        int scrollH = VISIBLE_ROWS * ROW_H;

        // Any button on the track jumps the scroll to the cursor and starts a drag, but only while
        // the list overflows.
        if (inside(mouseX, mouseY, scrollX, scrollY, 5, scrollH) && this.rows.size() > VISIBLE_ROWS) {
            this.contextMenu = null;
            this.draggingScroll = true;
            setScrollFromMouse(mouseY);
            return true;
        }

        // Clicks elsewhere still close the menu but return false so the parent screen can handle
        // them.
        if (button == 0 || button == 1) {
            this.contextMenu = null;
        }

        return false;
    }

    /**
     * The favorite toggle is always offered; teleport only for online members; kick only when the
     * local player is the party leader and the target is not.
     */
    private void openContextMenu(Row row, int mouseX, int mouseY) {
        Minecraft mc = this.parent.getMinecraft();
        if (mc.player == null) return;

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        boolean isLeader = state != null && mc.player.getUUID().equals(state.leaderId());

        this.contextMenu = new ContextMenu();
        this.contextMenu.row = row;
        this.contextMenu.x = mouseX;
        this.contextMenu.y = mouseY;
        this.contextMenu.options.add(row.favorite ? ContextAction.REMOVE_FAVORITE : ContextAction.ADD_FAVORITE);
        if (row.online) this.contextMenu.options.add(ContextAction.TELEPORT);
        if (isLeader && !row.leader) this.contextMenu.options.add(ContextAction.KICK);

        if (this.contextMenu.options.isEmpty()) {
            this.contextMenu = null;
            return;
        }

        // Keeps the menu inside the background with a 6-pixel margin and at least 20 pixels below
        // its top.
        int maxX = this.parent.leftPos() + PartyHudPlayersScreen.BG_WIDTH - this.contextMenu.w - 6;
        int maxY = this.parent.topPos() + PartyHudPlayersScreen.BG_HEIGHT - this.contextMenu.options.size() * this.contextMenu.optionH - 6;

        this.contextMenu.x = Mth.clamp(this.contextMenu.x, this.parent.leftPos() + 6, maxX);
        this.contextMenu.y = Mth.clamp(this.contextMenu.y, this.parent.topPos() + 20, maxY);
    }

    /**
     * Any button's release ends a drag; the event is never consumed.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        this.draggingScroll = false;
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.draggingScroll) {
            setScrollFromMouse(mouseY);
            return true;
        }
        return false;
    }

    /**
     * A negative delta moves one row down and a positive one moves one row up; the menu closes
     * whenever the list can scroll, and false is returned at either end so the parent may use the
     * event.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int max = getMaxScroll();
        if (max <= 0) return false;

        this.contextMenu = null;

        if (delta < 0.0D && this.scrollOffset < max) {
            this.scrollOffset++;
            return true;
        }

        if (delta > 0.0D && this.scrollOffset > 0) {
            this.scrollOffset--;
            return true;
        }

        return false;
    }

    /**
     * This tab takes no keyboard input; returning false leaves the event to other handlers.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /**
     * Number of rows hidden below the first page; e.g. 12 rows give 4.
     */
    private int getMaxScroll() {
        return Math.max(0, this.rows.size() - VISIBLE_ROWS);
    }

    /**
     * The thumb is proportional to the visible share, with a 12-pixel minimum; e.g. 16 rows give
     * 112 * 0.5 = 56, while 80 rows give 11 and are raised to 12.
     */
    private int getThumbHeight() {
        int trackH = VISIBLE_ROWS * ROW_H;
        if (this.rows.size() <= VISIBLE_ROWS) return trackH;
        float ratio = (float) VISIBLE_ROWS / (float) this.rows.size();
        return Mth.clamp((int) (trackH * ratio), 12, trackH);
    }

    /**
     * Maps the offset linearly onto the free track; e.g. 12 rows give a 74-pixel thumb and 38
     * movable pixels, so offset 2 of 4 places the thumb 19 pixels down.
     */
    private int getThumbY() {
        int max = getMaxScroll();
        int trackH = VISIBLE_ROWS * ROW_H;
        int y = this.parent.topPos() + ROW_Y;
        if (max <= 0) return y;

        int thumbH = getThumbHeight();
        int movable = trackH - thumbH;
        return y + Math.round(((float) this.scrollOffset / max) * movable);
    }

    /**
     * Centres the thumb on the cursor: with 12 rows (thumb 74, movable 38), a cursor 56 pixels
     * below the track top gives 56 - 37 = 19, progress 0.5, offset 2.
     */
    private void setScrollFromMouse(double mouseY) {
        int max = getMaxScroll();
        if (max <= 0) {
            this.scrollOffset = 0;
            return;
        }

        int trackTop = this.parent.topPos() + ROW_Y;
        int trackH = VISIBLE_ROWS * ROW_H;
        int thumbH = getThumbHeight();
        int movable = trackH - thumbH;
        if (movable <= 0) {
            this.scrollOffset = 0;
            return;
        }

        double relative = mouseY - trackTop - (thumbH / 2.0D);
        double progress = Mth.clamp(relative / movable, 0.0D, 1.0D);
        this.scrollOffset = Mth.clamp((int) Math.round(progress * max), 0, max);
    }

    /**
     * All edges are inclusive, so a point on the line between two rows matches both; the row loops
     * stop at the first match, the upper row.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /**
     * Snapshot of one member built by rebuild; name is never null or blank after it.
     */
    private static class Row {
        UUID uuid;
        String name;
        boolean online;
        boolean favorite;
        boolean self;
        boolean leader;
    }

    /**
     * Each action maps to a language key; text() builds a new translatable component on every
     * call.
     */
    private enum ContextAction {
        ADD_FAVORITE("partyhud.members.action.add_favorite"),
        REMOVE_FAVORITE("partyhud.members.action.remove_favorite"),
        TELEPORT("partyhud.members.action.teleport"),
        KICK("partyhud.members.action.kick");

        private final String langKey;

        ContextAction(String langKey) {
            this.langKey = langKey;
        }

        public Component text() {
            return Component.translatable(this.langKey);
        }
    }

    /**
     * Fixed 128-pixel width and 14-pixel option height; x and y are the menu's top-left corner in
     * screen coordinates after clamping.
     */
    private static class ContextMenu {
        Row row;
        int x;
        int y;
        int w = 128;
        int optionH = 14;
        List<ContextAction> options = new ArrayList<>();
    }
}
