/*
 * Gives GeckoLib the factory door's geometry, texture and animation. Three locations are built
 * once as constants and reused on every call. Geometry and texture go through
 * DoorTextureBrush.resource with the entity, and the animation is returned as is.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.FactoryDoor1BlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class FactoryDoor1Model extends GeoModel<FactoryDoor1BlockEntity> {
    /**
     * Static, so no new ResourceLocation is created per render call; each serves as the default
     * passed to DoorTextureBrush.resource.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("g3project_doors_reborn", "geo/factory_door1.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("g3project_doors_reborn", "textures/block/factory_door1.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("g3project_doors_reborn", "animations/factory_door1.animation.json");

    @Override
    public ResourceLocation getModelResource(FactoryDoor1BlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, MODEL);
    }

    @Override
    public ResourceLocation getTextureResource(FactoryDoor1BlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, TEXTURE);
    }

    @Override
    public ResourceLocation getAnimationResource(FactoryDoor1BlockEntity animatable) {
        // The constant is returned untouched, so every factory door instance animates from the
        // same file.
        return ANIMATION;
    }
}
