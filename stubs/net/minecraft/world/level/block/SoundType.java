// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType: a block's break and place sounds.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType f_56742_ = new SoundType("stone");
    /** Wood. */
    public static final SoundType f_56736_ = new SoundType("wood");
    /** Metal. */
    public static final SoundType f_56743_ = new SoundType("metal");
    /** Netherite. */
    public static final SoundType f_56725_ = new SoundType("netherite_block");
    /** Glass. */
    public static final SoundType f_56744_ = new SoundType("glass");

    private final SoundEvent breakSound;
    private final SoundEvent placeSound;

    /**
     * Only break and place ids, built from the name; Minecraft's SoundType also holds volume,
     * pitch, and step, hit and fall sounds.
     */
    public SoundType(String name) {
        this.breakSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + ".break"));
        this.placeSound = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + name + ".place"));
    }

    public SoundEvent m_56777_() {
        return placeSound;
    }
}
