/*
 * Holds one door's original-texture flag and a tick-based cooldown of 1200 ticks between toggles
 * by non-creative players, and reads and writes both in NBT.
 */
package hu.zennerel.util;

import net.minecraft.nbt.CompoundTag;

/** Shared state and cooldown for the original-texture toggle. */
public final class DoorTextureState {
    private final boolean defaultOriginal;
    private boolean original;
    private long readyAt;

    public DoorTextureState() { this(false); }

    public DoorTextureState(boolean defaultOriginal) {
        this.defaultOriginal = defaultOriginal;
        this.original = defaultOriginal;
    }

    public boolean original() { return original; }

    public long remaining(long now) { return Math.max(0L, readyAt - now); }

    public boolean tryToggle(long now, boolean creative) {
        // Creative players skip the cooldown and do not start a new one.
        if (!creative && remaining(now) > 0L) return false;
        original = !original;
        // Example: a toggle at tick 5000 sets readyAt to 6200, so at tick 6000 remaining returns
        // 200.
        if (!creative) readyAt = now + 1_200L;
        return true;
    }

    public void load(CompoundTag tag) {
        // A missing flag falls back to the constructor's default instead of false.
        original = tag.m_128441_("OriginalTexture") ? tag.m_128471_("OriginalTexture") : defaultOriginal;
        readyAt = tag.m_128454_("TextureChangeReadyAt");
    }

    public void save(CompoundTag tag) {
        tag.m_128379_("OriginalTexture", original);
        tag.m_128356_("TextureChangeReadyAt", readyAt);
    }
}
