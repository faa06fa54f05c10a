package talvevio.partyhud;

import host.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Boots the stand-in host once per test class (each test class runs in its own JVM) and reads what players got. */
final class TestHost {
    private TestHost() {
    }

    /**
     * Each call makes a new temporary directory, so hosts booted this way never share saved data.
     */
    static Host boot(String... mods) {
        try {
            return boot(Files.createTempDirectory("partyhud"), mods);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Host boot(Path dir, String... mods) {
        // The local player is always named Steve.
        return new Host(dir, "Steve", List.of(mods));
    }

    /** The last payload of that type sent to a player who has no client here. */
    static <T> T last(ServerPlayer player, Class<T> type) {
        // Scans from newest to oldest, so the latest payload of that type wins.
        for (int i = player.received.size() - 1; i >= 0; i--) {
            if (type.isInstance(player.received.get(i))) return type.cast(player.received.get(i));
        }
        throw new AssertionError(player.getScoreboardName() + " got no " + type.getSimpleName());
    }

    static boolean said(String line) {
        // Host.OUT is static, so lines printed earlier in this JVM also match.
        return Host.OUT.contains(line);
    }

    /** The leader's client invites each member, whose client accepts. */
    static void party(Host host, String leader, String... members) {
        for (String member : members) {
            host.send(leader, "invite_to_party_c2s", List.of(member));
            host.send(member, "accept_invite_c2s", List.of(leader));
        }
    }
}
