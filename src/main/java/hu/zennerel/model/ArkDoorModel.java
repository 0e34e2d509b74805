/*
 * Resolves the GeckoLib resources for ArkDoorBlockEntity. The ark geometry and texture defaults
 * are handed with the entity to DoorTextureBrush.resource, whose result is used. The animation
 * file is the same for every instance.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.ArkDoorBlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ArkDoorModel extends GeoModel<ArkDoorBlockEntity> {
    @Override
    public ResourceLocation getModelResource(ArkDoorBlockEntity animatable) {
        // The geometry and texture defaults share the base name ark, matching the animation file
        // below.
        return DoorTextureBrush.resource(animatable,
                new ResourceLocation("g3project_doors_reborn", "geo/ark.geo.json"));
    }

    @Override
    public ResourceLocation getTextureResource(ArkDoorBlockEntity animatable) {
        return DoorTextureBrush.resource(animatable,
                new ResourceLocation("g3project_doors_reborn", "textures/block/ark.png"));
    }

    @Override
    public ResourceLocation getAnimationResource(ArkDoorBlockEntity animatable) {
        // Returned directly, so changes from DoorTextureBrush never reach the animation.
        return new ResourceLocation("g3project_doors_reborn", "animations/ark.animation.json");
    }
}
