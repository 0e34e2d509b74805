// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoBlockEntity: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.animatable;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** A block entity GeckoLib animates. */
public interface GeoBlockEntity extends GeoAnimatable {
    /** The game time of the block entity's level, 0 without a level. */
    @Override
    default double getTick(Object blockEntity) {
        Level level = ((BlockEntity) blockEntity).m_58904_();
        return level == null ? 0 : level.m_46467_();
    }
}
