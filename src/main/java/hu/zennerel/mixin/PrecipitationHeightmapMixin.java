/*
 * Alters the block predicate that Heightmap.Types returns for MOTION_BLOCKING. After the target
 * method returns, the original predicate is wrapped by DoorPrecipitation.motionBlocking and the
 * wrapper replaces it. Every other heightmap type keeps its predicate unchanged.
 */
package hu.zennerel.mixin;

import hu.zennerel.util.DoorPrecipitation;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Heightmap.Types.class)
public abstract class PrecipitationHeightmapMixin {
    /**
     * Both method names are listed with remap=false, so the injection matches whichever of the two
     * names the method has at runtime.
     */
    @Inject(method = {"isOpaque", "m_64299_"},
            at = @At("RETURN"),
            remap = false,
            cancellable = true)
    private void g3doors$includeClosedDoors(CallbackInfoReturnable<Predicate<BlockState>> callback) {
        // The cast through Object is needed because the mixin class is not a Heightmap.Types at
        // compile time.
        if ((Object) this == Heightmap.Types.MOTION_BLOCKING) {
            callback.setReturnValue(DoorPrecipitation.motionBlocking(callback.getReturnValue()));
        }
    }
}
