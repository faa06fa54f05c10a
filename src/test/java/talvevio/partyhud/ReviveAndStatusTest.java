/*
 * Boots a host with Hardcore Revival and PlayerRevive loaded and checks what Steve's HUD shows on
 * the rail of his favorite, Rex. The HUD shows the revive icon with a countdown in seconds, plus
 * entries from external status providers. Revive state is set on Rex through host.set and reaches
 * the HUD after host.tick. Each revive test sets its value back to 0 at the end, so the shared
 * host is clean for the next test.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talvevio.partyhud.api.client.status.PartyHudApi;
import talvevio.partyhud.api.client.status.PartyHudRegisterExternalStatusesEvent;
import talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import talvevio.partyhud.client.status.PartyHudExternalStatusProvider;

import host.Host;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

/** Hardcore Revival and PlayerRevive loaded; Steve's favorite Rex shows on his HUD. */
class ReviveAndStatusTest {
    static Host host;
    static ServerPlayer rex;

    /** Another mod's provider: one entry, on Rex's rail only. */
    record Provider(String id, String text) implements PartyHudExternalStatusProvider {
        @Override
        public PartyHudExternalStatusEntry getStatus(UUID playerId) {
            // Returns one entry for Rex and null for every other player, so each provider adds to
            // Rex's rail only; the icon path is built from the id.
            return playerId.equals(rex.getUUID())
                    ? new PartyHudExternalStatusEntry(id, Identifier.fromNamespaceAndPath("othermod", id + ".png"), text, 0xFFFFFFFF, 16)
                    : null;
        }
    }

    @BeforeAll
    static void boot() {
        host = TestHost.boot("hardcorerevival", "playerrevive");
        PartyHudApi.registerExternalStatusProvider(new Provider("api", "API"));
        // This provider is registered only once the registration event is posted, which happens on
        // the first HUD frame.
        NeoForge.EVENT_BUS.addListener(PartyHudRegisterExternalStatusesEvent.class, e -> e.register(new Provider("event", "EVT")));
        rex = host.login("Rex");
        TestHost.party(host, "Rex", "Steve");
        host.send("Steve", "mark_favorite_c2s", List.of("Rex", "true"));
        host.tick(10);
    }

    private static List<String> texts() {
        return host.drawHud().drawn.stream().filter(d -> d.kind().equals("text")).map(Drawn::text).toList();
    }

    private static boolean reviveIcon() {
        return host.drawHud().drawn.stream().anyMatch(d -> d.text().startsWith("partyhud:textures/gui/revive_icon.png"));
    }

    @Test
    void hardcoreRevivalCountdownSyncsEveryTenTicksAndCountsDownBetween() {
        host.set("Rex", "knockout", "411");
        host.tick(10);
        // A knockout of 411 ticks shows "20s" and, 20 ticks later, "19s"; both match the remaining
        // ticks divided by 20 and rounded down.
        assertTrue(reviveIcon() && texts().contains("20s"));
        host.tick(20);
        assertTrue(texts().contains("19s"));

        host.set("Rex", "knockout", "0");
        host.tick(10);
        assertFalse(reviveIcon());
    }

    @Test
    void playerReviveCountdownShowsWhileBleeding() {
        host.set("Rex", "bleed", "300");
        host.tick(1);
        // Bleed 300 shows "14s" and bleed 100 shows "4s" after one tick, consistent with 299/20
        // and 99/20 rounded down.
        assertTrue(reviveIcon() && texts().contains("14s"));
        host.set("Rex", "bleed", "100");
        host.tick(1);
        assertTrue(texts().contains("4s"));
        host.set("Rex", "bleed", "0");
        // No tick comes before this check, so clearing the bleed timer must hide the icon on the
        // very next frame.
        assertFalse(reviveIcon());
    }

    @Test
    void providersFromTheApiAndTheEventShowOnTheirMembersRail() {
        assertTrue(texts().containsAll(List.of("API", "EVT")));
        assertTrue(host.drawHud().drawn.stream().anyMatch(d -> d.text().startsWith("othermod:event.png")));
    }
}
