// Stand-in for Forge's PlayStreamingSourceEvent: a sound starts playing on a source (no audio is played).
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

public class PlayStreamingSourceEvent extends Event {
    private final SoundInstance sound;

    public PlayStreamingSourceEvent(SoundInstance sound) { this.sound = sound; }

    public SoundInstance getSound() { return sound; }
}
