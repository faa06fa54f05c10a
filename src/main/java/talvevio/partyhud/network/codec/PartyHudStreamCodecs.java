/*
 * Shared stream codecs for the party HUD network payloads. They cover a UUID codec, per-record
 * codecs for party members and health entries, list wrappers built on those record codecs, and a
 * UUID-to-name map codec. The packet classes compose these codecs instead of writing bytes by
 * hand. Sender and receiver must use the same codec for a payload, or the byte layout falls out of
 * step.
 */
package talvevio.partyhud.network.codec;

import talvevio.partyhud.network.PlayerEntry;
import talvevio.partyhud.network.packets.PlayerHealthSyncS2CPacket;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class PartyHudStreamCodecs {
    public static final StreamCodec<ByteBuf, UUID> UUID_CODEC = UUIDUtil.STREAM_CODEC;

    /**
     * Writes the UUID and then the name as UTF-8 capped at 256 characters. Decoding reads them
     * back in that order and passes both to the PlayerEntry constructor.
     */
    public static final StreamCodec<ByteBuf, PlayerEntry> PLAYER_ENTRY_CODEC = StreamCodec.composite(
            UUID_CODEC, PlayerEntry::uuid,
            ByteBufCodecs.stringUtf8(256), PlayerEntry::name,
            PlayerEntry::new
    );

    /**
     * Built by hand because the entry has eight fields. The decoder reads the UUID, three floats
     * and four booleans in exactly the order the encoder writes them, relying on Java evaluating
     * constructor arguments left to right. Reordering only one side would shift every later field,
     * for example reading poison into the regen slot.
     */
    public static final StreamCodec<ByteBuf, PlayerHealthSyncS2CPacket.Entry> HEALTH_ENTRY_CODEC =
            StreamCodec.of(
                    (buf, entry) -> {
                        UUID_CODEC.encode(buf, entry.uuid);
                        ByteBufCodecs.FLOAT.encode(buf, entry.hp);
                        ByteBufCodecs.FLOAT.encode(buf, entry.maxHp);
                        ByteBufCodecs.FLOAT.encode(buf, entry.absorption);
                        ByteBufCodecs.BOOL.encode(buf, entry.poison);
                        ByteBufCodecs.BOOL.encode(buf, entry.regen);
                        ByteBufCodecs.BOOL.encode(buf, entry.wither);
                        ByteBufCodecs.BOOL.encode(buf, entry.freezing);
                    },
                    buf -> new PlayerHealthSyncS2CPacket.Entry(
                            UUID_CODEC.decode(buf),
                            ByteBufCodecs.FLOAT.decode(buf),
                            ByteBufCodecs.FLOAT.decode(buf),
                            ByteBufCodecs.FLOAT.decode(buf),
                            ByteBufCodecs.BOOL.decode(buf),
                            ByteBufCodecs.BOOL.decode(buf),
                            ByteBufCodecs.BOOL.decode(buf),
                            ByteBufCodecs.BOOL.decode(buf)
                    )
            );

    /**
     * Each list codec writes the element count first, then each element with its element codec,
     * and decodes in the same way.
     */
    public static final StreamCodec<ByteBuf, List<UUID>> UUID_LIST_CODEC = UUID_CODEC.apply(ByteBufCodecs.list());
    public static final StreamCodec<ByteBuf, List<PlayerEntry>> PLAYER_ENTRY_LIST_CODEC = PLAYER_ENTRY_CODEC.apply(ByteBufCodecs.list());
    public static final StreamCodec<ByteBuf, List<PlayerHealthSyncS2CPacket.Entry>> HEALTH_ENTRY_LIST_CODEC = HEALTH_ENTRY_CODEC.apply(ByteBufCodecs.list());

    /**
     * Names in this map are capped at 32 characters, tighter than the 256 allowed in player
     * entries. Decoding fills a HashMap, so entry order is not preserved.
     */
    public static final StreamCodec<ByteBuf, Map<UUID, String>> UUID_STRING_MAP_CODEC = ByteBufCodecs.map(
            HashMap::new, UUID_CODEC, ByteBufCodecs.stringUtf8(32));

    private PartyHudStreamCodecs() { }
}
