// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockSetType: whether doors of a set open by hand and the sounds they make.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public record BlockSetType(String name, boolean canOpenByHand, SoundEvent f_271502_, SoundEvent f_271141_,
                           SoundEvent f_271425_, SoundEvent f_271258_) {
    /** Iron: doors and trapdoors ignore hands. */
    public static final BlockSetType f_271132_ = create("iron", false);
    /** Oak. */
    public static final BlockSetType f_271198_ = create("oak", true);

    private static BlockSetType create(String name, boolean canOpenByHand) {
        String sound = name.equals("iron") ? "iron" : "wooden";
        // Only door and trapdoor sounds are made; Minecraft's sets also carry button and
        // pressure-plate sounds.
        return new BlockSetType(name, canOpenByHand,
                sound("block." + sound + "_door.close"), sound("block." + sound + "_door.open"),
                sound("block." + sound + "_trapdoor.close"), sound("block." + sound + "_trapdoor.open"));
    }

    private static SoundEvent sound(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }
}
