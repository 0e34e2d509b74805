/*
 * Resolves the GeckoLib resources for the silo door from three locations built once as constants.
 * The model and texture constants go to DoorTextureBrush.resource together with the block entity,
 * and whatever that helper returns is used. The animation is returned directly.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.SiloDoorBlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SiloDoorModel extends GeoModel<SiloDoorBlockEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("g3project_doors_reborn", "geo/silo_door.geo.json");
    private static final ResourceLocation ANIMATION = new ResourceLocation("g3project_doors_reborn", "animations/silo_door.animation.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("g3project_doors_reborn", "textures/block/silo_door.png");

    @Override
    public ResourceLocation getModelResource(SiloDoorBlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, MODEL);
    }

    @Override
    public ResourceLocation getTextureResource(SiloDoorBlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, TEXTURE);
    }

    @Override
    public ResourceLocation getAnimationResource(SiloDoorBlockEntity animatable) {
        // The animation does not go through DoorTextureBrush, so every silo door entity gets this
        // same animation file.
        return ANIMATION;
    }
}
