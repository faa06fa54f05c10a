/*
 * Boots a fresh host in a temp directory and checks what loading the mod sets up: the network
 * payloads, one key mapping, the default client and common config files, the HUD overlay, and the
 * server's login handling.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talvevio.partyhud.api.client.status.PartyHudRegisterExternalStatusesEvent;
import talvevio.partyhud.network.packets.SyncFavoritesS2CPacket;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

class LoadModTest {

    @Test
    void loadingRegistersPayloadsKeyConfigsOverlayAndServerEvents(@TempDir Path dir) throws Exception {
        Host host = TestHost.boot(dir);

        // Of the 17 payloads, 6 go to the client, which leaves 11 going from client to server.
        assertEquals(17, PayloadRegistrar.PAYLOADS.size());
        assertEquals(6, PayloadRegistrar.PAYLOADS.values().stream().filter(PayloadRegistrar.Registration::toClient).count());

        KeyMapping key = host.keys.mappings.get(0);
        assertEquals(1, host.keys.mappings.size());
        assertEquals("key.partyhud.open_screen", key.getName());
        assertEquals(72, key.getKey());

        String client = Files.readString(dir.resolve("config/partyhud-clientv2.toml"));
        String common = Files.readString(dir.resolve("config/partyhud-common.toml"));
        // The config files are read straight from disk, so this also checks that they were written
        // with their defaults; the file text serves as the failure message.
        assertTrue(client.contains("overlayStyle = \"COMPACT\"") && client.contains("barScale = 100"), client);
        assertTrue(common.contains("tpOnlyOps = true") && common.contains("enableFtbTeamsCompat = false"), common);

        // The HUD overlay runs on a HUD frame: its first frame initialises the external statuses.
        AtomicBoolean overlayRan = new AtomicBoolean();
        // The listener is added after boot, so it can only fire if the event is posted later, on
        // the HUD frame drawn below.
        NeoForge.EVENT_BUS.addListener(PartyHudRegisterExternalStatusesEvent.class, e -> overlayRan.set(true));
        host.drawHud();
        assertTrue(overlayRan.get());

        // PartyHudServerEvents hears the login and sends the favorites.
        assertEquals(0, TestHost.last(host.login("Alex"), SyncFavoritesS2CPacket.class).favorites.size());
    }
}
