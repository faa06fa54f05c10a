/*
 * Draws the party-favorites box inside the players screen: a title with a hoverable help tooltip,
 * up to five scrollable rows of favorited party members, a scrollbar, and a right-click menu to
 * remove a favorite or teleport to one. The favorite list is recomputed on demand by filtering the
 * party state's members against the client favorites set, sorting by name case-insensitively and
 * capping at eight. render rebuilds visibleFavoriteEntries, and mouseClicked hit-tests against
 * those rows, so clicks act on the layout from the last frame. The scroll offset, open menu and
 * drag flag are shared by render and the input handlers, and renderTooltips reads the hover flag
 * that render sets, so it belongs after render. Menu actions only send packets to the server;
 * locally they just close the menu.
 */
package talvevio.partyhud.client.screen;

import com.mojang.blaze3d.platform.InputConstants;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.hud.HudCommon;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerSkin;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

class PartyTabMyPartyFavoritesPanel {
    /**
     * Box geometry is an offset from the parent's leftPos/topPos, and is turned into screen
     * coordinates at each use.
     */
    private static final int FAVORITES_BOX_X = 10;
    private static final int FAVORITES_BOX_Y = 74;
    private static final int FAVORITES_BOX_W = 156;
    private static final int FAVORITES_BOX_H = 86;
    private static final int FAVORITES_TITLE_Y = 6;
    private static final int FAVORITES_HELP_GAP = 4;
    private static final int FAVORITES_HELP_PAD_X = 2;
    private static final int FAVORITES_HELP_H = 9;
    private static final int FAVORITE_ROW_X = FAVORITES_BOX_X + 4;
    /**
     * Rows start 16 px below the box top, leaving room for the title and help marker above them.
     */
    private static final int FAVORITE_ROW_Y = FAVORITES_BOX_Y + 16;
    private static final int FAVORITE_ROW_W = FAVORITES_BOX_W - 10;
    private static final int FAVORITE_ROW_H = 14;
    /**
     * Five rows of 14 px fill the 70 px track, and with at most eight favorites the scroll offset
     * can reach 3.
     */
    private static final int FAVORITE_VISIBLE_ROWS = 5;
    private static final int FAVORITE_MAX_TOTAL = 8;
    /**
     * The track sits 4 px inside the box's right edge (x offset 162), just past the rows, which
     * end at x offset 160.
     */
    private static final int FAVORITE_SCROLL_X = FAVORITES_BOX_X + FAVORITES_BOX_W - 4;
    private static final int FAVORITE_SCROLL_Y = FAVORITES_BOX_Y + 16;
    private static final int FAVORITE_SCROLL_W = 3;
    private static final int FAVORITE_SCROLL_H = FAVORITE_VISIBLE_ROWS * FAVORITE_ROW_H;
    private static final int MENU_W = 122;
    private static final int MENU_OPTION_H = 14;

    private final PartyHudPlayersScreen parent;
    /**
     * Rows from the last render, in screen coordinates; only these can be clicked.
     */
    private final List<FavoriteEntry> visibleFavoriteEntries = new ArrayList<>();
    /**
     * Null while no menu is open; most input handlers close the menu by nulling this.
     */
    private FavoriteContextMenu favoriteContextMenu;
    /**
     * Index of the first favorite shown, kept within 0 and getFavoritesMaxScroll.
     */
    private int favoritesScrollOffset;
    private boolean draggingFavoritesScroll;
    /**
     * Set during render by the title/help pass and consumed later by renderTooltips.
     */
    private boolean favoritesTooltipHovered;
    private int favoritesTooltipMouseX;
    private int favoritesTooltipMouseY;

    PartyTabMyPartyFavoritesPanel(PartyHudPlayersScreen parent) {
        this.parent = parent;
    }

    /**
     * Clamps the scroll to the new list size and drops the menu if its target is no longer a
     * listed favorite, for example after leaving the party or being unfavorited. Clearing the rows
     * means stale rows can't be clicked until the next render refills them.
     */
    public void rebuild(PartyHudClientState.PartyState state) {
        visibleFavoriteEntries.clear();
        List<UUID> favoriteIds = getAllFavoriteIdsInParty(state);
        int maxScroll = getFavoritesMaxScroll(favoriteIds.size());
        favoritesScrollOffset = Mth.clamp(favoritesScrollOffset, 0, maxScroll);
        if (favoriteContextMenu != null) {
            boolean stillExists = favoriteIds.stream().anyMatch(id -> id.equals(favoriteContextMenu.entry.uuid));
            if (!stillExists) {
                favoriteContextMenu = null;
            }
        }
    }

    /**
     * Also ends any scrollbar drag, so a release arriving after this is not consumed.
     */
    public void clearContextMenu() {
        favoriteContextMenu = null;
        draggingFavoritesScroll = false;
    }

    public boolean hasOpenContextMenu() {
        return favoriteContextMenu != null;
    }

    public void render(GuiGraphicsExtractor gfx, int mouseX, int mouseY, PartyHudClientState.PartyState state) {
        // Reset first so the tooltip only shows if the help marker is hovered in this frame.
        favoritesTooltipHovered = false;

        int left = parent.leftPos();
        int top = parent.topPos();
        int favX = left + FAVORITES_BOX_X;
        int favY = top + FAVORITES_BOX_Y;
        drawPanel(gfx, favX, favY, FAVORITES_BOX_W, FAVORITES_BOX_H);
        renderFavoritesTitleAndHelp(gfx, mouseX, mouseY, favX, favY);

        List<UUID> allFavoriteIds = getAllFavoriteIdsInParty(state);
        // Entries are built from the current scroll offset, so only the visible slice gets
        // positions.
        List<FavoriteEntry> favoriteEntries = getFavoriteEntriesInParty(state, allFavoriteIds, left, top);
        visibleFavoriteEntries.clear();
        visibleFavoriteEntries.addAll(favoriteEntries);

        if (favoriteEntries.isEmpty()) {
            // The empty message sits at y+42, roughly the middle of the 86 px box.
            gfx.centeredText(parent.getMinecraft().font, Component.translatable("partyhud.favorites.empty"), favX + FAVORITES_BOX_W / 2, favY + 42, 0xFF888888);
        } else {
            for (FavoriteEntry entry : favoriteEntries) {
                // A row stays highlighted while its menu is open, even after the mouse moves off
                // it.
                boolean highlighted = favoriteContextMenu != null
                        && favoriteContextMenu.entry != null
                        && favoriteContextMenu.entry.uuid.equals(entry.uuid);
                boolean hovered = inside(mouseX, mouseY, entry.x, entry.y, entry.w, entry.h);
                drawFavoriteRow(gfx, entry, highlighted || hovered);
            }
            // The full count, not the visible count, drives the scrollbar.
            renderFavoritesScrollbar(gfx, allFavoriteIds.size());
        }

        // Drawn last so the menu overlays the rows beneath it.
        if (favoriteContextMenu != null) {
            renderFavoriteContextMenu(gfx, mouseX, mouseY);
        }
    }

    public void renderTooltips(GuiGraphicsExtractor gfx) {
        if (!favoritesTooltipHovered) return;
        renderFavoritesTooltip(gfx, favoritesTooltipMouseX, favoritesTooltipMouseY);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button, PartyHudClientState.PartyState state) {
        // While a menu is open it takes every click: a left click on an option runs it, other
        // clicks inside are swallowed, and a click outside closes it and is consumed only for the
        // left or right button.
        if (favoriteContextMenu != null) {
            int x = favoriteContextMenu.x;
            int y = favoriteContextMenu.y;
            int w = favoriteContextMenu.w;
            int h = favoriteContextMenu.options.size() * favoriteContextMenu.optionH;
            if (inside(mouseX, mouseY, x, y, w, h)) {
                if (button == 0) {
                    // Each option is 14 px tall, so a click 20 px below the menu top gives index
                    // 1, the teleport entry when one exists.
                    int index = (int) ((mouseY - y) / favoriteContextMenu.optionH);
                    if (index >= 0 && index < favoriteContextMenu.options.size()) {
                        FavoriteAction action = favoriteContextMenu.options.get(index);
                        UUID targetId = favoriteContextMenu.entry.uuid;
                        switch (action) {
                            case REMOVE_FAVORITE -> ClientPacketDistributor.sendToServer(new MarkFavoriteC2SPacket(targetId, false));
                            case TELEPORT -> {
                                // Online status comes from the row snapshot taken when the menu
                                // was opened.
                                if (favoriteContextMenu.entry.online) {
                                    ClientPacketDistributor.sendToServer(new TeleportToPartyMemberC2SPacket(targetId));
                                }
                            }
                            default -> {}
                        }
                        favoriteContextMenu = null;
                        return true;
                    }
                }
                // Clicks inside the menu but not a left click on an option leave the menu open.
                return true;
            }
            favoriteContextMenu = null;
            return button == 0 || button == 1;
        }

        // With no members there are no rows or scrollbar to hit.
        if (state == null || state.members() == null || state.members().isEmpty()) return false;
        List<UUID> allFavoriteIds = getAllFavoriteIdsInParty(state);
        int left = parent.leftPos();
        int top = parent.topPos();
        int scrollX = left + FAVORITE_SCROLL_X;
        int scrollY = top + FAVORITE_SCROLL_Y;
        // The track is only grabbable when the list overflows; a press jumps the thumb under the
        // cursor and starts a drag.
        if (inside(mouseX, mouseY, scrollX, scrollY, FAVORITE_SCROLL_W, FAVORITE_SCROLL_H) && getFavoritesMaxScroll(allFavoriteIds.size()) > 0) {
            draggingFavoritesScroll = true;
            setFavoritesScrollFromMouse(mouseY, allFavoriteIds.size());
            favoriteContextMenu = null;
            return true;
        }

        for (FavoriteEntry entry : visibleFavoriteEntries) {
            if (!inside(mouseX, mouseY, entry.x, entry.y, entry.w, entry.h)) continue;
            if (button == 1) {
                // The menu opens at the cursor's x, anchored to the row's bottom edge.
                openFavoriteContextMenu(entry, (int) mouseX, entry.y + entry.h);
                return true;
            }
            // A left click on a row does nothing but close any menu.
            if (button == 0) {
                favoriteContextMenu = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when a drag was in progress, so other releases pass on to the parent.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean wasDragging = draggingFavoritesScroll;
        draggingFavoritesScroll = false;
        return wasDragging;
    }

    /**
     * The favorite total is recomputed on each move, so a list that changes mid-drag is still
     * mapped correctly.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY, PartyHudClientState.PartyState state) {
        if (!draggingFavoritesScroll || state == null) return false;
        List<UUID> allFavoriteIds = getAllFavoriteIdsInParty(state);
        setFavoritesScrollFromMouse(mouseY, allFavoriteIds.size());
        return true;
    }

    /**
     * A scroll with the menu open only closes it, and while the create modal is open scrolls are
     * swallowed without moving the list.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta, PartyHudClientState.PartyState state, boolean createModalOpen) {
        if (favoriteContextMenu != null) {
            favoriteContextMenu = null;
            return true;
        }
        if (createModalOpen) return true;
        if (state == null || state.members() == null || state.members().isEmpty()) return false;
        int areaX = parent.leftPos() + FAVORITES_BOX_X;
        // The wheel area starts one row height below the box top (offset 88) and spans the 70 px
        // track height, close to the rows at offset 90.
        int areaY = parent.topPos() + FAVORITES_BOX_Y + FAVORITE_ROW_H;
        int areaW = FAVORITES_BOX_W;
        int areaH = FAVORITE_SCROLL_H;
        if (!inside(mouseX, mouseY, areaX, areaY, areaW, areaH)) return false;

        List<UUID> allFavoriteIds = getAllFavoriteIdsInParty(state);
        int max = getFavoritesMaxScroll(allFavoriteIds.size());
        if (max <= 0) return false;
        // Wheel down (negative delta) moves one row further regardless of delta size; wheel up
        // moves one row back.
        if (delta < 0 && favoritesScrollOffset < max) {
            favoritesScrollOffset++;
            return true;
        }
        if (delta > 0 && favoritesScrollOffset > 0) {
            favoritesScrollOffset--;
            return true;
        }
        return false;
    }

    public boolean keyPressed(int keyCode) {
        if (favoriteContextMenu != null && keyCode == InputConstants.KEY_ESCAPE) {
            favoriteContextMenu = null;
            return true;
        }
        return false;
    }

    /**
     * Teleport is offered only for online members, so the menu is 14 px tall with one option and
     * 28 px with two. Each axis is clamped to stay 6 px inside the background, with a 20 px top
     * margin; Math.max runs last, so the near edge wins if the space is too small.
     */
    private void openFavoriteContextMenu(FavoriteEntry entry, int mouseX, int anchorY) {
        favoriteContextMenu = new FavoriteContextMenu();
        favoriteContextMenu.entry = entry;
        favoriteContextMenu.x = mouseX;
        favoriteContextMenu.y = anchorY;
        favoriteContextMenu.options.add(FavoriteAction.REMOVE_FAVORITE);
        if (entry.online) favoriteContextMenu.options.add(FavoriteAction.TELEPORT);
        // Keep the menu within the screen's bounds
        int menuH = favoriteContextMenu.options.size() * favoriteContextMenu.optionH;
        int maxX = parent.leftPos() + PartyHudPlayersScreen.BG_WIDTH - favoriteContextMenu.w - 6;
        int maxY = parent.topPos() + PartyHudPlayersScreen.BG_HEIGHT - menuH - 6;
        favoriteContextMenu.x = Math.max(parent.leftPos() + 6, Math.min(favoriteContextMenu.x, maxX));
        favoriteContextMenu.y = Math.max(parent.topPos() + 20, Math.min(favoriteContextMenu.y, maxY));
    }

    private void renderFavoriteContextMenu(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int x = favoriteContextMenu.x;
        int y = favoriteContextMenu.y;
        int w = favoriteContextMenu.w;
        int h = favoriteContextMenu.options.size() * favoriteContextMenu.optionH;
        // Bevelled frame: light top and left edges, dark right and bottom edges, the same pattern
        // as rows and the panel.
        gfx.fill(x, y, x + w, y + h, 0xEE1E1E1E);
        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);
        for (int i = 0; i < favoriteContextMenu.options.size(); i++) {
            int optionY = y + i * favoriteContextMenu.optionH;
            boolean hovered = inside(mouseX, mouseY, x, optionY, w, favoriteContextMenu.optionH);
            if (hovered) gfx.fill(x + 1, optionY, x + w - 1, optionY + favoriteContextMenu.optionH, 0x553A3A3A);
            gfx.text(parent.getMinecraft().font, favoriteContextMenu.options.get(i).text(), x + 4, optionY + 3, 0xFFFFFFFF, false);
        }
    }

    /**
     * Returns an empty list when state, members or names are null. The limit runs after sorting,
     * so the eight alphabetically first favorites are kept. Members without a name sort as
     * "Player".
     */
    private List<UUID> getAllFavoriteIdsInParty(PartyHudClientState.PartyState state) {
        List<UUID> result = new ArrayList<>();
        if (state == null || state.members() == null || state.names() == null) return result;
        Set<UUID> favorites = PartyHudFavoritesClient.getFavorites();
        Map<UUID, String> names = state.names();
        state.members().stream()
                .filter(favorites::contains)
                .sorted(Comparator.comparing(id -> names.getOrDefault(id, "Player"), String.CASE_INSENSITIVE_ORDER))
                .limit(FAVORITE_MAX_TOTAL)
                .forEach(result::add);
        return result;
    }

    /**
     * Builds the slice [offset, offset+5). For example, with eight favorites and offset 3 it
     * yields indices 3 to 7, with y positions based on i - start so the first visible row sits at
     * the top.
     */
    private List<FavoriteEntry> getFavoriteEntriesInParty(PartyHudClientState.PartyState state, List<UUID> favoriteIds, int left, int top) {
        List<FavoriteEntry> result = new ArrayList<>();
        if (favoriteIds.isEmpty() || state == null || state.names() == null) return result;
        Map<UUID, String> names = state.names();
        Set<UUID> onlineIds = parent.getOnlinePartyMemberIds();
        int start = favoritesScrollOffset;
        int end = Math.min(favoriteIds.size(), start + FAVORITE_VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            UUID id = favoriteIds.get(i);
            FavoriteEntry entry = new FavoriteEntry();
            entry.uuid = id;
            // The display fallback is the translated unknown-player text, unlike the "Player" key
            // used for sorting.
            entry.name = names.getOrDefault(id, Component.translatable("partyhud.player.unknown").getString());
            entry.online = onlineIds.contains(id);
            entry.x = left + FAVORITE_ROW_X;
            entry.y = top + FAVORITE_ROW_Y + (i - start) * FAVORITE_ROW_H;
            entry.w = FAVORITE_ROW_W;
            entry.h = FAVORITE_ROW_H;
            result.add(entry);
        }
        return result;
    }

    /**
     * For example, 8 favorites give 3 and five or fewer give 0.
     */
    private int getFavoritesMaxScroll(int totalFavorites) {
        return Math.max(0, totalFavorites - FAVORITE_VISIBLE_ROWS);
    }

    private void renderFavoritesScrollbar(GuiGraphicsExtractor gfx, int total) {
        // No track is drawn when everything fits.
        if (total <= FAVORITE_VISIBLE_ROWS) return;
        int x = parent.leftPos() + FAVORITE_SCROLL_X;
        int y = parent.topPos() + FAVORITE_SCROLL_Y;
        gfx.fill(x, y, x + FAVORITE_SCROLL_W, y + FAVORITE_SCROLL_H, 0xFF1E1F22);
        int thumbH = getFavoritesThumbHeight(total);
        int thumbY = getFavoritesThumbY(total);
        gfx.fill(x, thumbY, x + FAVORITE_SCROLL_W, thumbY + thumbH, 0xFF7A8088);
    }

    /**
     * The thumb is proportional to the visible share, with an 8 px minimum. For example, 8
     * favorites give a ratio of 0.625, and 70 * 0.625 = 43.75 truncates to 43.
     */
    private int getFavoritesThumbHeight(int total) {
        if (total <= FAVORITE_VISIBLE_ROWS) return FAVORITE_SCROLL_H;
        float ratio = FAVORITE_VISIBLE_ROWS / (float) total;
        return Mth.clamp((int) (FAVORITE_SCROLL_H * ratio), 8, FAVORITE_SCROLL_H);
    }

    /**
     * Maps the offset linearly onto the free track. With 8 favorites, a thumb of 43 leaves 27 px,
     * so offset 3 of max 3 puts the thumb at topY+27.
     */
    private int getFavoritesThumbY(int total) {
        int max = getFavoritesMaxScroll(total);
        int topY = parent.topPos() + FAVORITE_SCROLL_Y;
        if (max <= 0) return topY;
        int thumbH = getFavoritesThumbHeight(total);
        int movable = FAVORITE_SCROLL_H - thumbH;
        return topY + Math.round((favoritesScrollOffset / (float) max) * movable);
    }

    /**
     * Centres the thumb on the cursor. With 8 favorites (thumb 43, free 27), mouseY at
     * trackTop+21.5 gives offset 0, trackTop+35 gives 0.5 * 3 = 1.5, which rounds to 2, and
     * anything past trackTop+48.5 clamps to 3.
     */
    private void setFavoritesScrollFromMouse(double mouseY, int total) {
        int max = getFavoritesMaxScroll(total);
        if (max <= 0) {
            favoritesScrollOffset = 0;
            return;
        }
        int trackTop = parent.topPos() + FAVORITE_SCROLL_Y;
        int thumbH = getFavoritesThumbHeight(total);
        int movable = FAVORITE_SCROLL_H - thumbH;
        // Guards the division below when the thumb fills the whole track.
        if (movable <= 0) {
            favoritesScrollOffset = 0;
            return;
        }
        double relative = mouseY - trackTop - (thumbH / 2.0);
        double progress = Mth.clamp(relative / movable, 0.0, 1.0);
        favoritesScrollOffset = Mth.clamp((int) Math.round(progress * max), 0, max);
    }

    private void drawFavoriteRow(GuiGraphicsExtractor gfx, FavoriteEntry entry, boolean highlighted) {
        int x = entry.x;
        int y = entry.y;
        int w = entry.w;
        int h = entry.h;

        int bg = highlighted ? 0xFF4A4F57 : 0xFF35383D;
        gfx.fill(x, y, x + w, y + h, bg);
        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);

        // Uncached skins get a grey 10 px square in place of the head.
        PlayerSkin skin = SkinCache.getSkin(entry.uuid);
        if (skin != null) {
            HudCommon.renderHead(gfx, skin, x + 2, y + 2, 10);
        } else {
            HudCommon.fillRect(gfx, x + 2, y + 2, 10, 10, 0xFF444444);
        }

        // The name is clipped to 12 characters, not to a pixel width. The star is placed 4 px
        // after the clipped name's measured width, and offline members are drawn grey.
        String baseName = clipName(entry.name, 12);
        String star = Component.translatable("partyhud.favorite.star").getString();
        int nameColor = entry.online ? 0xFFFFFFFF : 0xFF888888;
        int textX = x + 16;
        int textY = y + 3;
        gfx.text(parent.getMinecraft().font, baseName, textX, textY, nameColor, false);
        gfx.text(parent.getMinecraft().font, star, textX + parent.getMinecraft().font.width(baseName) + 4, textY, 0xFFFFD54A, false);
    }

    private void renderFavoritesTitleAndHelp(GuiGraphicsExtractor gfx, int mouseX, int mouseY, int favX, int favY) {
        Font font = parent.getMinecraft().font;
        Component title = Component.translatable("partyhud.favorites.title");
        String helpText = "(?)";
        int titleWidth = font.width(title);
        int helpWidth = font.width(helpText);
        int totalWidth = titleWidth + FAVORITES_HELP_GAP + helpWidth;
        // Title and "(?)" are centred as one group, so the help marker moves with the translated
        // title's width.
        int startX = favX + (FAVORITES_BOX_W - totalWidth) / 2;
        int titleY = favY + FAVORITES_TITLE_Y;
        int helpX = startX + titleWidth + FAVORITES_HELP_GAP;
        int helpY = favY + favoritesHelpYOffset();

        gfx.text(font, title, startX, titleY, 0xFFFFFFFF, false);
        // The hit box is padded 2 px on each side horizontally and 1 px vertically around the help
        // glyphs.
        boolean hovered = inside(
                mouseX,
                mouseY,
                helpX - FAVORITES_HELP_PAD_X,
                helpY - 1,
                helpWidth + FAVORITES_HELP_PAD_X * 2,
                FAVORITES_HELP_H + 2
        );
        gfx.text(font, helpText, helpX, helpY, hovered ? 0xFFFFFFFF : 0xFFB8B8B8, false);

        // Only the hover state and mouse position are stored here; the tooltip itself is drawn
        // later by renderTooltips.
        favoritesTooltipHovered = hovered;
        favoritesTooltipMouseX = mouseX;
        favoritesTooltipMouseY = mouseY;
    }

    /**
     * The help marker sits 7 px below the box top, one pixel lower than the title at 6.
     */
    private int favoritesHelpYOffset() {
        return 7;
    }

    /**
     * Five translated lines, with an empty line between the third and fourth, each wrapped by
     * addTooltipLines.
     */
    private void renderFavoritesTooltip(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        List<ClientTooltipComponent> lines = new ArrayList<>();
        addTooltipLines(lines, Component.translatable("partyhud.favorites.tooltip.line1"));
        addTooltipLines(lines, Component.translatable("partyhud.favorites.tooltip.line2"));
        addTooltipLines(lines, Component.translatable("partyhud.favorites.tooltip.line3"));
        lines.add(ClientTooltipComponent.create(Component.empty().getVisualOrderText()));
        addTooltipLines(lines, Component.translatable("partyhud.favorites.tooltip.line4"));
        addTooltipLines(lines, Component.translatable("partyhud.favorites.tooltip.line5"));
        gfx.tooltip(parent.getMinecraft().font, lines, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null);
    }

    private void addTooltipLines(List<ClientTooltipComponent> output, Component component) {
        // Wraps at 180 px, so one translation can become several tooltip lines.
        for (FormattedCharSequence line : parent.getMinecraft().font.split(component, 180)) {
            output.add(ClientTooltipComponent.create(line));
        }
    }

    /**
     * Cuts by UTF-16 char count, and returns an empty string for a null name.
     */
    private String clipName(String name, int maxChars) {
        if (name == null) return "";
        return name.length() > maxChars ? name.substring(0, maxChars) : name;
    }

    private void drawPanel(GuiGraphicsExtractor gfx, int x, int y, int w, int h) {
        gfx.fill(x, y, x + w, y + h, 0xFF2B2D30);
        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);
    }

    /**
     * Both edges are inclusive, so a point on the 14 px boundary between two rows hits both; loops
     * that use it act on the first match.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /**
     * Snapshot of one drawn row: identity, display name and online flag at render time, plus its
     * bounds in screen coordinates.
     */
    static class FavoriteEntry { UUID uuid; String name; boolean online; int x,y,w,h; }

    /**
     * Width and option height are fixed; the menu height is always options.size() * optionH.
     */
    private static class FavoriteContextMenu {
        FavoriteEntry entry; int x,y,w = MENU_W, optionH = MENU_OPTION_H; List<FavoriteAction> options = new ArrayList<>();
    }

    /**
     * Each action holds a translation key and resolves it to text each time it is drawn.
     */
    private enum FavoriteAction {
        REMOVE_FAVORITE("partyhud.my_party.action.remove_favorite"),
        TELEPORT("partyhud.my_party.action.teleport");
        private final String langKey;
        FavoriteAction(String langKey) { this.langKey = langKey; }
        public Component text() { return Component.translatable(langKey); }
    }
}
