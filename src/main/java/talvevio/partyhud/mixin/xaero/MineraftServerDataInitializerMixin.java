/*
 * Hooks Xaero's server data initializer so that PartyHud's tracker system is registered once
 * Xaero's init finishes. @Pseudo and the string target let the mixin name a class that is not on
 * the compile path. remap = false keeps the Xaero names literal. Progress goes to standard output.
 */
package talvevio.partyhud.mixin.xaero;

import talvevio.partyhud.compat.xaero.PartyHudSyncedPlayerTrackerSystem;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.IXaeroMinimap;
import xaero.common.server.IMinecraftServer;
import xaero.common.server.MinecraftServerData;

@Pseudo
@Mixin(targets = "xaero.common.server.MineraftServerDataInitializer", remap = false)
public abstract class MineraftServerDataInitializerMixin {

    /**
     * TAIL injection runs after init's own work, so the server data object it sets up should
     * already be reachable.
     */
    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void partyhud$registerTrackerSystem(
        MinecraftServer server,
        IXaeroMinimap modMain,
        CallbackInfo ci
    ) {
        System.out.println("[PartyHud/Xaero] init inject fired");

        // The cast assumes the server implements Xaero's IMinecraftServer; the null branch below
        // covers missing data, but not a failed cast.
        MinecraftServerData data = ((IMinecraftServer) server).getXaeroMinimapServerData();
        System.out.println("[PartyHud/Xaero] serverData = " + data);

        if (data != null) {
            data.getSyncedPlayerTrackerSystemManager().register("partyhud", new PartyHudSyncedPlayerTrackerSystem());
            System.out.println("[PartyHud/Xaero] registered tracker system: partyhud");
        } else {
            System.out.println("[PartyHud/Xaero] serverData is null");
        }
    }
}
