// Stand-in for Minecraft's SoundManager: the sounds playing; tickable ones tick until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /** A silent sound starts only if it may (it can grow louder later). */
    public void play(SoundInstance sound) {
        if (sound.getVolume() <= 0 && !sound.canStartSilent()) return;
        playing.add(sound);
    }

    /** One tick: tickable sounds update, stopped and one-shot sounds end. */
    public void tick() {
        for (SoundInstance s : List.copyOf(playing)) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) playing.remove(s);
            } else if (!s.isLooping()) {
                playing.remove(s);
            }
        }
    }

    public List<SoundInstance> getPlaying() { return List.copyOf(playing); }

    public void stopAll() { playing.clear(); }
}
