/*
 * Drives the party screen as the local player Steve through simulated keys, typed text and clicks
 * at GUI coordinates. It then checks both the recorded screen draws and the server-side results.
 * The screen opens on the "h" key plus one tick. Clicks at x 115 switch tabs, and a click with the
 * flag set opens a member's menu. After each test the screen is closed, Steve leaves any party and
 * the client invite state is cleared, so every test starts partyless with no screen open.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talvevio.partyhud.TestHost.said;
import static talvevio.partyhud.server.PartyHudServerData.getVanillaParty;

import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.PartyHudInviteClientState;
import talvevio.partyhud.client.PartyHudPlayerRegistry;
import talvevio.partyhud.client.screen.PartyHudPlayersScreen;
import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.network.packets.PartyInviteNotificationS2CPacket;

import host.Host;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;

/** The party screen as the local player Steve uses it: the panel's top-left corner is at 125,37 on the 427x240 GUI. */
class ScreenTest {
    static Host host;

    @BeforeAll
    static void boot() {
        host = TestHost.boot();
    }

    @AfterEach
    void closeAndLeave() {
        Minecraft.getInstance().setScreen(null);
        host.send("Steve", "leave_party_c2s", List.of());
        // Clearing the client invite state as well keeps an invite shown in one test from
        // appearing in the next.
        PartyHudInviteClientState.clear();
    }

    private static ServerPlayer steve() {
        return host.player("Steve");
    }

    private static void open() {
        host.key("h");
        host.tick(1);
    }

    private static List<String> texts() {
        return host.drawScreen().drawn.stream().filter(d -> d.kind().equals("text")).map(GuiGraphicsExtractor.Drawn::text).toList();
    }

    private static AbstractWidget widget(String label) {
        // Finds a child widget by its label. The cast expects every child of the current screen to
        // be an AbstractWidget, and orElseThrow fails the test if no label matches.
        return Minecraft.getInstance().screen.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void hOpensMyPartyAsksForPlayersAndClicks() {
        host.login("Ada");
        open();
        PartyHudPlayersScreen screen = assertInstanceOf(PartyHudPlayersScreen.class, Minecraft.getInstance().screen);
        assertTrue(screen.isMyPartyTabSelected());
        assertTrue(PartyHudPlayerRegistry.isOnline(host.player("Ada").getUUID()));
        assertTrue(said("[sound] minecraft:ui.button.click"));
        // The tab buttons are drawn by the screen's own tab skin only.
        assertEquals(1, texts().stream().filter("P"::equals).count());
    }

    @Test
    void createPartyFromTheModal() {
        open();
        // With no party yet, the click at 150,150 opens the create modal; typing the name and
        // pressing enter submits it.
        host.click(150, 150, false);
        host.type("Crew");
        host.key("enter");
        assertEquals("Crew", getVanillaParty(steve()).getDisplayName().getString());
        assertTrue(texts().containsAll(List.of("Party: Crew", "Leader: Steve", "Members: 1")));
    }

    @Test
    void inviteTabSearchesAndInvites() {
        ServerPlayer bea = host.login("Bea");
        host.login("Ben");
        // Nine extra players fill the list well beyond Bea and Ben; Zz8 is looked for after the
        // click at 292,185.
        for (int i = 0; i < 9; i++) host.login("Zz" + i);
        open();
        host.click(115, 160, false);
        host.click(292, 185, false);
        assertTrue(texts().contains("Zz8"));
        host.type("be");
        // The search filters by name: "be" keeps both Bea and Ben, and adding "a" to make "bea"
        // drops Ben.
        assertTrue(texts().containsAll(List.of("Bea", "Ben")));
        host.type("a");
        assertTrue(texts().contains("Bea") && !texts().contains("Ben"));
        assertTrue(host.drawScreen().drawn.stream().anyMatch(d -> d.text().equals("minecraft:textures/gui/icons.png uv 0,176")));

        host.click(150, 80, true);
        host.click(160, 95, false);
        assertEquals(steve().getUUID(), TestHost.last(bea, PartyInviteNotificationS2CPacket.class).getInviterId());
        // Steve had no party, so the invite first creates one for him under the default name.
        assertEquals("Party of Steve", getVanillaParty(steve()).getDisplayName().getString());
        host.send("Bea", "accept_invite_c2s", List.of("Steve"));
        assertTrue(host.drawScreen().drawn.stream().anyMatch(d -> d.text().equals("Bea") && d.color() == 0xFF888888));
    }

    @Test
    void declineThenAcceptTheFirstInvite() {
        host.login("Cal");
        ServerPlayer cid = host.login("Cid");
        host.send("Cal", "invite_to_party_c2s", List.of("Steve"));
        open();
        assertTrue(texts().contains("from Cal"));
        // In the invite row, the button at x 220 declines and the one at x 170 accepts, as the
        // chat message and the shared party below confirm.
        host.click(220, 100, false);
        assertTrue(said("[chat Cal] Steve declined your invite."));

        host.send("Cid", "invite_to_party_c2s", List.of("Steve"));
        // The tick lets the second invite reach the open screen before it is accepted.
        host.tick(1);
        host.click(170, 100, false);
        // Cid had no party, so his invite made one, and accepting puts Steve into it.
        assertEquals(getVanillaParty(cid), getVanillaParty(steve()));
    }

    @Test
    void membersTabFavoritesPanelTeleportAndLeave() {
        ServerPlayer dee = host.login("Dee");
        host.login("Dot");
        host.send("Dee", "create_party_c2s", List.of("Deep"));
        TestHost.party(host, "Dee", "Steve", "Dot");
        dee.setPos(8, 65, 8);
        open();
        host.click(115, 138, false);
        // The four texts after "Total: 3" list Steve first, then Dee followed by a "Leader" tag,
        // then Dot.
        assertEquals(List.of("Steve", "Dee", "Leader", "Dot"), texts().subList(texts().indexOf("Total: 3") + 1, texts().indexOf("Total: 3") + 5));

        host.click(150, 90, true);
        // Steve is not the leader here, so Dee's menu offers no Kick entry.
        assertFalse(texts().contains("Kick"));
        host.click(150, 105, false);
        assertTrue(PartyHudFavoritesClient.getFavorites().contains(dee.getUUID()));

        host.click(115, 116, false);
        assertTrue(texts().containsAll(List.of("Dee", "★")));
        host.click(150, 130, true);
        // Teleport needs both op and creative, as the teleport refusals on the server side show.
        steve().op = true;
        steve().creative = true;
        host.click(150, 155, false);
        assertEquals(List.of(8.0, 65.0, 8.0), List.of(steve().getX(), steve().getY(), steve().getZ()));

        host.click(200, 210, false);
        assertNull(getVanillaParty(steve()));
    }

    @Test
    void settingsCycleValuesAndSaveThem() throws Exception {
        open();
        host.click(115, 182, false);
        // Each click cycles one setting in turn: position, style, names, health text mode and bar
        // scale; the last one lowers the scale from 100 to 90.
        host.click(220, 80, false);
        host.click(220, 98, false);
        host.click(220, 115, false);
        host.click(220, 133, false);
        host.click(218, 150, false);
        assertTrue(texts().containsAll(List.of("CENTER_RIGHT", "RPG", "Off", "PERCENT", "90%")));
        // The values are also read back from the client config file, so cycling a setting saves it
        // to disk at once.
        String file = Files.readString(host.dir.resolve("config/partyhud-clientv2.toml"));
        assertTrue(file.contains("overlayPosition = \"CENTER_RIGHT\"") && file.contains("overlayStyle = \"RPG\"")
                && file.contains("showNames = false") && file.contains("healthTextMode = \"PERCENT\"") && file.contains("barScale = 90"), file);
    }

    @Test
    void screenRules() {
        // Create stays inactive while the name is empty.
        open();
        host.click(150, 150, false);
        assertFalse(widget("Create").active);
        host.type("x");
        assertTrue(widget("Create").active);
        host.key("backspace");
        // With the name erased again, the click at 160,133 creates no party.
        host.click(160, 133, false);
        assertNull(getVanillaParty(steve()));
        host.key("escape");
        assertNull(Minecraft.getInstance().screen);

        // The leader may kick; an offline member can't be teleported to.
        host.login("Eve");
        host.login("Eli");
        host.send("Steve", "create_party_c2s", List.of("Rules"));
        TestHost.party(host, "Steve", "Eve", "Eli");
        host.logout("Eli");
        open();
        host.click(115, 138, false);
        host.click(150, 90, true);
        assertTrue(texts().containsAll(List.of("Add favorite", "Teleport", "Kick")));
        // The click at 300,30, above the panel's top edge at y 37, comes between the two member
        // menus.
        host.click(300, 30, false);
        host.click(150, 104, true);
        assertTrue(texts().contains("Kick") && !texts().contains("Teleport"));

        // The bar scale stays within 30..100.
        host.click(115, 182, false);
        // The click at 275,150 leaves the scale at its top value of 100.
        host.click(275, 150, false);
        assertEquals(100, ClientConfig.BAR_SCALE.get());
        // From 100 in steps of 10, seven clicks reach 30; the two clicks after that stay at the
        // floor of 30 instead of going on to 10.
        for (int i = 0; i < 9; i++) host.click(218, 150, false);
        assertEquals(30, ClientConfig.BAR_SCALE.get());
    }
}
