package talvevio.partyhud.client.hud;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * runtime-cache voor PlayerSkin per UUID.
 *
 * Gebruikt om het speler-gezicht in de HUD te renderen.
 */
public final class SkinCache {

    /**
     * Entries stay until clear or invalidate removes them.
     */
    private static final Map<UUID, PlayerSkin> SKINS = new ConcurrentHashMap<>();

    private SkinCache() {
    }

    /**
     * Haal skin op:
     * - Probeer eerst live PlayerInfo skin
     * - Geef cached skin als die bestaat
     * - Anders fallback: DefaultPlayerSkin.get(uuid)
     */
    public static PlayerSkin getSkin(UUID uuid) {
        // Each null call builds a default skin from a fresh random UUID. It is not cached and can
        // differ between calls.
        if (uuid == null) return DefaultPlayerSkin.get(UUID.randomUUID());

        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            ClientPacketListener conn = mc.getConnection();
            if (conn != null) {
                PlayerInfo info = conn.getPlayerInfo(uuid);
                if (info != null) {
                    PlayerSkin liveSkin = info.getSkin();
                    if (liveSkin != null) {
                        // A live skin always overwrites the cached one, so the latest one from the
                        // server wins.
                        SKINS.put(uuid, liveSkin);
                        return liveSkin;
                    }
                }
            }
        }

        // Only live hits or explicit calls fill the cache. The default here is returned without
        // being stored.
        return SKINS.getOrDefault(uuid, DefaultPlayerSkin.get(uuid));
    }

    /**
     * Forceer vernieuwen vanuit live PlayerInfo (optioneel)
     */
    public static void refreshSkin(UUID uuid) {
        if (uuid == null) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;

        ClientPacketListener conn = mc.getConnection();
        if (conn == null) return;

        PlayerInfo info = conn.getPlayerInfo(uuid);
        if (info == null) return;

        PlayerSkin liveSkin = info.getSkin();
        if (liveSkin != null) {
            SKINS.put(uuid, liveSkin);
        }
    }

    /**
     * Assign deterministic default skin
     */
    public static void assignDefaultSkin(UUID uuid) {
        if (uuid == null) return;
        // This overwrites any cached live skin, unlike preloadOfflineSkin.
        SKINS.put(uuid, DefaultPlayerSkin.get(uuid));
    }

    /**
     * Update skin expliciet
     */
    public static void updateSkin(UUID uuid, PlayerSkin skin) {
        if (uuid == null || skin == null) return;
        SKINS.put(uuid, skin);
    }

    /**
     * Preload default skin als er nog geen skin gecached is
     */
    public static void preloadOfflineSkin(UUID uuid) {
        if (uuid == null) return;
        // putIfAbsent leaves an existing live or assigned skin in place.
        SKINS.putIfAbsent(uuid, DefaultPlayerSkin.get(uuid));
    }

    public static void clear() {
        SKINS.clear();
    }

    public static void invalidate(UUID uuid) {
        SKINS.remove(uuid);
    }
}
