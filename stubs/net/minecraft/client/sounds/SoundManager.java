// Stand-in for Minecraft's SoundManager: a played sound prints [sound] id.
package net.minecraft.client.sounds;

import host.Host;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {
        Host.print("[sound] " + sound.sound().location());
    }
}
