/*
 * Gives GeckoLib the ramp's resources. The geometry and animation are fixed paths, and only the
 * texture is resolved per entity through DoorTextureBrush.simpleTexture.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.RampBlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class RampModel extends GeoModel<RampBlockEntity> {
    @Override
    public ResourceLocation getModelResource(RampBlockEntity animatable) {
        // No DoorTextureBrush step, so every ramp uses this geometry.
        return new ResourceLocation("g3project_doors_reborn", "geo/ramp.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RampBlockEntity animatable) {
        // The entity and the default ramp texture go to DoorTextureBrush.simpleTexture, and its
        // result is returned.
        return DoorTextureBrush.simpleTexture(animatable,
                new ResourceLocation("g3project_doors_reborn", "textures/block/ramp.png"));
    }

    @Override
    public ResourceLocation getAnimationResource(RampBlockEntity animatable) {
        // A fixed animation, shared by every ramp.
        return new ResourceLocation("g3project_doors_reborn", "animations/ramp.animation.json");
    }
}
