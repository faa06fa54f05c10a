package talvevio.partyhud.network;

import java.util.UUID;

// Player id and name, as sent in player lists
public record PlayerEntry(UUID uuid, String name) {}
