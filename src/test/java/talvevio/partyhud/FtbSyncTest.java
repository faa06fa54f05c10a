/*
 * Checks that party changes sync both ways between this mod's vanilla scoreboard parties and FTB
 * Teams. The host is booted with FTB Teams loaded and the compat option already on. Player actions
 * go in as client payloads through host.send or as FTB commands through host.ftb. Each test then
 * reads the other side: the FTB Team through the shared TeamManager, or the vanilla team through
 * PartyHudServerData. Each test logs in its own players so that state on the shared host does not
 * pass between tests.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talvevio.partyhud.server.PartyHudServerData.getVanillaParty;

import talvevio.partyhud.config.CommonConfig;
import talvevio.partyhud.server.PartyHudServerData;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;

/** FTB Teams loaded and enableFtbTeamsCompat = true in the common config. */
class FtbSyncTest {
    static Host host;
    static TeamManager ftb;

    @BeforeAll
    static void boot() throws Exception {
        // The common config is written into a fresh temp directory before booting, so the host
        // starts with enableFtbTeamsCompat already true instead of switching it on later.
        Path dir = Files.createTempDirectory("partyhud");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/partyhud-common.toml"), "[partyhud]\n\tenableFtbTeamsCompat = true\n");
        host = TestHost.boot(dir, "ftbteams");
        // The FTB manager is fetched only after boot has loaded the ftbteams mod; both helpers
        // below read teams through it.
        ftb = FTBTeamsAPI.api().getManager();
    }

    private static Team ftbParty(String player) {
        // orElseThrow makes a test fail right here when the player has no FTB party at all,
        // instead of failing later on a null.
        return ftb.getTeamForPlayer(host.player(player)).orElseThrow();
    }

    private static UUID id(String player) {
        return host.player(player).getUUID();
    }

    @Test
    void vanillaPartyChangesReachFtb() {
        host.login("Ann");
        host.login("Bob");
        host.send("Ann", "create_party_c2s", List.of("Raiders"));
        Team team = ftbParty("Ann");
        assertEquals("Raiders", team.getProperty(TeamProperties.DISPLAY_NAME));

        TestHost.party(host, "Ann", "Bob");
        // Joining the vanilla party adds Bob to the very FTB Team object captured above.
        assertEquals(Set.of(id("Ann"), id("Bob")), team.getMembers());
        host.send("Ann", "delegate_leader_c2s", List.of("Bob"));
        assertEquals(id("Bob"), team.getOwner());
        host.send("Ann", "leave_party_c2s", List.of());
        // Ann leaves after handing leadership over, so the FTB party keeps Bob alone as its
        // member.
        assertEquals(Set.of(id("Bob")), team.getMembers());

        // The link between the two parties is saved data: after a restart, a join still reaches the same FTB party.
        host.restart();
        host.login("Cid");
        TestHost.party(host, "Bob", "Cid");
        assertSame(team, ftbParty("Cid"));
    }

    @Test
    void ftbPartyChangesReachVanilla() throws Exception {
        ServerPlayer dee = host.login("Dee");
        ServerPlayer dot = host.login("Dot");
        host.ftb("Dee", "create", "Wolves");
        assertEquals("Wolves", getVanillaParty(dee).getDisplayName().getString());
        assertTrue(PartyHudServerData.isLeader(dee));

        host.ftb("Dot", "join", "Dee");
        assertSame(getVanillaParty(dee), getVanillaParty(dot));
    }

    @Test
    void nothingCrossesWithTheOptionOff() throws Exception {
        // The option is a shared static config value, so finally switches it back on; otherwise a
        // failure here would leave compat off for whichever tests run afterwards.
        CommonConfig.ENABLE_FTB_TEAMS_COMPAT.set(false);
        try {
            host.login("Eve");
            ServerPlayer eli = host.login("Eli");
            host.send("Eve", "create_party_c2s", List.of("Quiet"));
            assertTrue(ftb.getTeamForPlayer(host.player("Eve")).isEmpty());
            host.ftb("Eli", "create", "Solo");
            assertNull(getVanillaParty(eli));
        } finally {
            CommonConfig.ENABLE_FTB_TEAMS_COMPAT.set(true);
        }
    }
}
