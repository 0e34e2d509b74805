/*
 * Keeps a door's auto-close settings plus a pending close deadline that is never saved. configure
 * and load set enabled, a delay within 1..MAX_SECONDS and a revision, then clear the deadline. due
 * arms the deadline on its first call while the door is enabled, open and not held, and reports
 * once now reaches it.
 */
package hu.zennerel.util;

import net.minecraft.nbt.CompoundTag;

public final class DoorTimerState {
    public static final int MAX_SECONDS = 3600; private boolean enabled; private int seconds = 5; private long revision; private long closeAt = -1L;
    public boolean enabled(){return enabled;} public int seconds(){return seconds;} public long revision(){return revision;}
    public void configure(boolean enabled, int seconds, long revision){if (seconds < 1 || seconds > MAX_SECONDS) throw new IllegalArgumentException("Invalid auto-close delay"); this.enabled = enabled; this.seconds = seconds; this.revision = revision; reset();}
    public void reset(){closeAt = -1L;}
    /**
     * Example: seconds=5 and a first call at now=100 set closeAt=200, so the method returns true
     * from now=200. Any disabled, closed or held-open call clears the deadline again.
     */
    public boolean due(long now, boolean open, boolean heldOpen){if (!enabled || !open || heldOpen){reset(); return false;} if(closeAt<0) closeAt = now + seconds * 20L; return now >= closeAt;}
    public void retry(long now){closeAt = now + 20L;}
    public void load(CompoundTag tag){enabled=tag.m_128471_("AutoCloseEnabled"); seconds=Math.max(1,Math.min(MAX_SECONDS,tag.m_128441_("AutoCloseSeconds")?tag.m_128451_("AutoCloseSeconds"):5)); revision=tag.m_128454_("AutoCloseRevision"); reset();}
    public void save(CompoundTag tag){tag.m_128379_("AutoCloseEnabled",enabled); tag.m_128405_("AutoCloseSeconds",seconds); tag.m_128356_("AutoCloseRevision",revision);}
}
