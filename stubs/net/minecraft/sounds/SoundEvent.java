// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent: a sound named by id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** A sound whose range follows its volume. */
    public static SoundEvent m_262824_(ResourceLocation location) {
        // Keeps only the id, with no volume-based range.
        return new SoundEvent(location);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
