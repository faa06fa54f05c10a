// Stand-in for Xaero's Minimap's IMinecraftServer (mixed into the server by Xaero's Minimap).
package xaero.common.server;

public interface IMinecraftServer {
    MinecraftServerData getXaeroMinimapServerData();
}
