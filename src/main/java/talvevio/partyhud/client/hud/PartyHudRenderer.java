/*
 * Draws a HUD entry each frame for the local player's favorited party members. render keeps
 * members that are favorites and have health data with a positive maxHp, and merges them into the
 * static ORDERED_PARTY list so entries keep their slots across frames. It then caps the list at
 * eight, sizes and anchors the layout from config, and stacks the rows downward. Each row goes to
 * renderPartyEntry, which resolves a name and ratio and hands off to the configured style's
 * renderFar. PartyHudExternalStatuses.init runs once before the first party check.
 */
package talvevio.partyhud.client.hud;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.client.PartyHudPlayerRegistry;
import talvevio.partyhud.client.hud.styles.CompactHudOverlay;
import talvevio.partyhud.client.hud.styles.ModernHudOverlay;
import talvevio.partyhud.client.hud.styles.RpgHudOverlay;
import talvevio.partyhud.client.hud.styles.StandardHudOverlay;
import talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import talvevio.partyhud.client.status.PartyHudExternalStatusRail;
import talvevio.partyhud.client.status.PartyHudExternalStatuses;
import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.OverlayPosition;
import talvevio.partyhud.config.OverlayStyle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Entry point voor HUD-rendering van favoriete partyleden. Bepaalt de
 * volgorde (ORDERED_PARTY), de zichtbare leden (max MAX_VISIBLE_PARTY_MEMBERS),
 * de basispositie en de y-stacking, en delegeert per lid naar de renderFar
 * van de gekozen OverlayStyle.
 */
public final class PartyHudRenderer {

    /**
     * The cap applies after ordering, so the first eight entries of ORDERED_PARTY are drawn and
     * later arrivals are the ones left out.
     */
    private static final int MAX_VISIBLE_PARTY_MEMBERS = 8;


    /**
     * Kept across frames so a member's row stays put when others join or leave. It is cleared
     * whenever there is no party state, no members or no favorites.
     */
    private static final List<UUID> ORDERED_PARTY = new ArrayList<>();
    /**
     * Guards the one-time external status init.
     */
    private static boolean externalStatusesInitialized = false;

    private PartyHudRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics,
                              float partialTicks,
                              int screenWidth,
                              int screenHeight) {

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer local = mc.player;
        // Returns before any state check, so ORDERED_PARTY is left as it was.
        if (local == null) return;

        ensureExternalStatusesInitialized();

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        if (state == null) { ORDERED_PARTY.clear(); return; }
        if (state.members() == null || state.members().isEmpty()) { ORDERED_PARTY.clear(); return; }

        Set<UUID> favorites = PartyHudFavoritesClient.getFavorites();
        if (favorites == null || favorites.isEmpty()) { ORDERED_PARTY.clear(); return; }

        // LinkedHashSet keeps the members' order and drops duplicates. Removing the local UUID
        // keeps the player's own entry off the HUD.
        Set<UUID> partyMembers = new LinkedHashSet<>(state.members());
        partyMembers.remove(local.getUUID());

        Set<UUID> validMembers = new LinkedHashSet<>();
        for (UUID id : partyMembers) {
            if (!favorites.contains(id)) continue;
            PartyHudHealthRegistry.PlayerHudData data = PartyHudHealthRegistry.getData(id);
            // A member with no data or a maxHp of zero or less never gets a row. This also
            // protects the hp/maxHp division later.
            if (data == null || data.maxHp <= 0.0F) continue;
            validMembers.add(id);
        }

        // Bestaande volgorde behouden; nieuwe leden achteraan toevoegen
        for (UUID id : validMembers) {
            // New valid members are appended in party order and existing ones keep their index.
            if (!ORDERED_PARTY.contains(id)) ORDERED_PARTY.add(id);
        }
        // Pruning runs after appending. Example: order [A,B] with valid {B,C} becomes [A,B,C],
        // then [B,C].
        ORDERED_PARTY.removeIf(id -> !validMembers.contains(id));

        List<UUID> visibleUuids = new ArrayList<>();
        for (UUID id : ORDERED_PARTY) {
            if (visibleUuids.size() >= MAX_VISIBLE_PARTY_MEMBERS) break;
            PartyHudHealthRegistry.PlayerHudData data = PartyHudHealthRegistry.getData(id);
            if (data == null || data.maxHp <= 0.0F) continue;
            visibleUuids.add(id);
        }

        // Favorites can be non-empty while no member qualifies; nothing is drawn then.
        if (visibleUuids.isEmpty()) return;

        // ===== LAYOUT =====

        float barScale = ClientConfig.BAR_SCALE.get() / 100.0F;

        int baseFrameHeight = 16;
        // 16 * 1.25 = 20. At BAR_SCALE 150, barScale is 1.5, faceSize is 30, frameWidth is 126 and
        // gap is max(2, 6) = 6.
        int faceBaseSize = Math.round(baseFrameHeight * 1.25f);
        int faceSize = Math.round(faceBaseSize * barScale);

        int barWidth = 96; // breedte hp-balk
        int frameWidth = faceSize + barWidth;

        // A row is as tall as the scaled face, so the stacking step uses faceSize, not
        // baseFrameHeight.
        int effectiveHeight = faceSize;

        int baseGap = 4;
        // At BAR_SCALE 25, round(4 * 0.25) = 1, which is raised to the 2-pixel minimum.
        int gap = Math.max(2, Math.round(baseGap * barScale));

        OverlayPosition pos = ClientConfig.OVERLAY_POSITION.get();
        OverlayStyle style = ClientConfig.OVERLAY_STYLE.get();

        int[] base = computeBasePos(
                pos,
                screenWidth,
                screenHeight,
                frameWidth,
                effectiveHeight,
                visibleUuids.size(),
                gap
        );
        int baseX = base[0];
        int baseY = base[1];

        for (int i = 0; i < visibleUuids.size(); i++) {
            UUID uuid = visibleUuids.get(i);

            int x = baseX;
            // With a row height of 20 and a gap of 4, rows start at baseY, baseY+24 and baseY+48.
            int y = baseY + i * (effectiveHeight + gap);

            // Height passed here is the unscaled 16, while the position uses the scaled face size.
            renderPartyEntry(graphics, uuid, x, y, frameWidth, baseFrameHeight, style);
        }
    }

    private static void ensureExternalStatusesInitialized() {
        if (externalStatusesInitialized) return;
        externalStatusesInitialized = true;
        // The flag is set before init runs, so init is never attempted a second time, even if it
        // throws.
        PartyHudExternalStatuses.init();
    }

    private static void renderPartyEntry(GuiGraphicsExtractor g,
                                         UUID uuid,
                                         int x, int y,
                                         int width, int height,
                                         OverlayStyle style) {

        PartyHudHealthRegistry.PlayerHudData data = PartyHudHealthRegistry.getData(uuid);
        if (data == null || data.maxHp <= 0.0F) return;

        String name = null;
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // The name comes first from the party state, then from the player registry, then from the
        // translated unknown label. An empty string counts as missing.
        if (state != null && state.names() != null) name = state.names().get(uuid);
        if (name == null || name.isEmpty()) name = PartyHudPlayerRegistry.getName(uuid);
        if (name == null || name.isEmpty()) name = Component.translatable("partyhud.player.unknown").getString();

        float hp = data.hp;
        float maxHp = data.maxHp;
        // The ratio is not clamped. An hp above maxHp gives a ratio over 1, and a negative hp
        // gives a negative ratio.
        float ratio = maxHp > 0.0F ? (hp / maxHp) : 0.0F;

        List<PartyHudExternalStatusEntry> statuses = PartyHudExternalStatusRail.collect(uuid);

        // Per-stijl far-state renderer (compact/standaard/modern/rpg).
        switch (style) {
            // Only these four styles draw anything; any other value skips the entry silently.
            case MODERN -> ModernHudOverlay.renderFar(g, uuid, name, data, x, y, width, height, ratio, statuses);
            case COMPACT -> CompactHudOverlay.renderFar(g, uuid, name, data, x, y, width, height, ratio, statuses);
            case STANDARD -> StandardHudOverlay.renderFar(g, uuid, name, data, x, y, width, height, ratio, statuses);
            case RPG -> RpgHudOverlay.renderFar(g, uuid, name, data, x, y, width, height, ratio, statuses);
        }
    }

    private static int[] computeBasePos(OverlayPosition pos,
                                        int screenWidth,
                                        int screenHeight,
                                        int frameWidth,
                                        int frameHeight,
                                        int frameCount,
                                        int gap) {

        int x = 0;
        int y = 0;

        // frameCount is at least 1 here. Example: 3 rows of 20 with a gap of 4 gives 60 + 8 = 68.
        int totalHeight = frameCount * frameHeight + (frameCount - 1) * gap;

        // Edge anchors keep a 10-pixel margin, and centered anchors use integer division. Example:
        // BOTTOM_LEFT on a 240-high screen with totalHeight 68 gives y = 162.
        switch (pos) {
            case TOP_LEFT -> {
                x = 10;
                y = 10;
            }
            case TOP_RIGHT -> {
                x = screenWidth - frameWidth - 10;
                y = 10;
            }
            case BOTTOM_LEFT -> {
                x = 10;
                y = screenHeight - totalHeight - 10;
            }
            case BOTTOM_RIGHT -> {
                x = screenWidth - frameWidth - 10;
                y = screenHeight - totalHeight - 10;
            }
            case CENTER_LEFT -> {
                x = 10;
                y = (screenHeight - totalHeight) / 2;
            }
            case CENTER_RIGHT -> {
                x = screenWidth - frameWidth - 10;
                y = (screenHeight - totalHeight) / 2;
            }
            case TOP_CENTER -> {
                x = (screenWidth - frameWidth) / 2;
                y = 10;
            }
            case BOTTOM_CENTER -> {
                x = (screenWidth - frameWidth) / 2;
                y = screenHeight - totalHeight - 10;
            }
        }

        // The pair is the top-left corner of the first row; later rows step down from it.
        return new int[]{x, y};
    }
}
