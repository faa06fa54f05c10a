/*
 * Server event handlers that push party HUD data to clients. Every tenth post-tick, each online
 * player with a party gets health and status entries for the party's online members, and then
 * hardcore revival states are synced. On login, a player is remembered, sent their party state and
 * then their saved favorites. On logout, the player is remembered again and invites to and from
 * them are cancelled.
 */
package talvevio.partyhud.server;

import talvevio.partyhud.network.packets.PlayerHealthSyncS2CPacket;
import talvevio.partyhud.network.packets.SyncFavoritesS2CPacket;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "partyhud")
public class PartyHudServerEvents {

	/**
	 * Counts post-ticks since the last sync. It is static, so it is shared by every handler call.
	 */
	private static int tickCounter = 0;
	private static final int SYNC_INTERVAL_TICKS = 10;

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		// With an interval of 10, the counter runs 1 to 10 and the sync fires at 10, then resets.
		// That is once per 10 ticks, or half a second at the normal 20 ticks per second.
		tickCounter++;
		if (tickCounter < SYNC_INTERVAL_TICKS) {
			return;
		}
		tickCounter = 0;

		MinecraftServer server = event.getServer();
		if (server == null) {
			return;
		}

		for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
			Set<UUID> uuidsToSync = PartyHudServerData.getPartyOf(viewer);
			// Players with no party, whether the set is null or empty, receive no packet.
			if (uuidsToSync == null || uuidsToSync.isEmpty()) {
				continue;
			}

			List<PlayerHealthSyncS2CPacket.Entry> entries = new ArrayList<>();

			for (UUID targetId : uuidsToSync) {
				// Offline members resolve to null and are left out of the entries.
				ServerPlayer target = server.getPlayerList().getPlayer(targetId);
				if (target == null) {
					continue;
				}

				float hp = target.getHealth();
				float maxHp = target.getMaxHealth();
				float absorption = target.getAbsorptionAmount();

				boolean poison = target.hasEffect(MobEffects.POISON);
				boolean regen = target.hasEffect(MobEffects.REGENERATION);
				boolean wither = target.hasEffect(MobEffects.WITHER);

				int frozen = target.getTicksFrozen();
				int required = target.getTicksRequiredToFreeze();
				// The flag is set once frozen ticks reach a quarter of the threshold, using
				// integer division. With a threshold of 140, 140 / 4 = 35, so 35 or more frozen
				// ticks set it. The frozen > 0 check stops an unfrozen player from being flagged
				// when required / 4 is 0.
				boolean freezing = frozen > 0 && frozen >= required / 4;

				entries.add(new PlayerHealthSyncS2CPacket.Entry(
						targetId,
						hp, maxHp, absorption,
						poison, regen, wither,
						freezing
				));
			}

			// If every party member is offline, no packet is sent.
			if (!entries.isEmpty()) {
				PacketDistributor.sendToPlayer(viewer, new PlayerHealthSyncS2CPacket(entries));
			}
		}
		// Runs once per interval, after the health loop, whether or not any health packet was
		// sent.
		PartyHudServerData.syncHardcoreRevivalStates(server);

	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			PartyHudServerData.rememberPlayer(player);
			PartyHudServerData.cancelInvitesTo(player.getUUID());
			PartyHudServerData.cancelInvitesFrom(player.getUUID());
		}
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			PartyHudServerData.rememberPlayer(player);
			PartyHudServerData.syncPartyStateToPlayer(player);
			syncFavoritesTo(player);
		}
	}

	/**
	 * A player with no team has their stored favorites erased and is sent an empty list. Otherwise
	 * the party id is a name-based UUID of the team name's UTF-8 bytes, so the same team name
	 * always maps to the same id.
	 */
	private static void syncFavoritesTo(ServerPlayer player) {
		PartyFavoritesSavedData favData = PartyFavoritesSavedData.get(player.level());
		PlayerTeam team = PartyHudServerData.getVanillaParty(player);
		if (team == null) {
			favData.clearFavorites(player.getUUID());
			PacketDistributor.sendToPlayer(player, new SyncFavoritesS2CPacket(List.of()));
			return;
		}

		UUID currentPartyId = UUID.nameUUIDFromBytes(
				team.getName().getBytes(StandardCharsets.UTF_8)
		);

		UUID savedPartyId = favData.getPartyId(player.getUUID());
		// When the team differs from the stored binding, or no binding exists, only the party id
		// is rebound. The existing favorites are kept and still sent.
		if (!Objects.equals(savedPartyId, currentPartyId)) {
			favData.bindToParty(player.getUUID(), currentPartyId);
		}

		List<UUID> favList = new ArrayList<>(favData.getFavorites(player.getUUID()));
		PacketDistributor.sendToPlayer(player, new SyncFavoritesS2CPacket(favList));
	}
}
