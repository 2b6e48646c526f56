// Stand-in for Minecraft's SoundManager: `played` lists every sound started; `playing` holds those still sounding.
// Each client tick updates tickable sounds (dropping them once stopped); a one-shot sound ends after its first tick,
// a looping one when stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound() || sound.getVolume() <= 0.0F && !sound.canStartSilent()) return;
        played.add(sound);
        playing.add(sound);
    }

    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) playing.remove(sound);
            } else if (!sound.isLooping()) {
                playing.remove(sound);
            }
        }
    }
}
