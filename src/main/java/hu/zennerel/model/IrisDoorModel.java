/*
 * Maps IrisDoorBlockEntity to GeckoLib resources named iris. The geometry and texture defaults are
 * resolved per entity through DoorTextureBrush.resource, and the animation location is constant in
 * value.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.IrisDoorBlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class IrisDoorModel extends GeoModel<IrisDoorBlockEntity> {
    @Override
    public ResourceLocation getModelResource(IrisDoorBlockEntity animatable) {
        // A new default location is built on each call and handed with the entity to
        // DoorTextureBrush.resource.
        return DoorTextureBrush.resource(animatable,
                new ResourceLocation("g3project_doors_reborn", "geo/iris.geo.json"));
    }

    @Override
    public ResourceLocation getTextureResource(IrisDoorBlockEntity animatable) {
        return DoorTextureBrush.resource(animatable,
                new ResourceLocation("g3project_doors_reborn", "textures/block/iris.png"));
    }

    @Override
    public ResourceLocation getAnimationResource(IrisDoorBlockEntity animatable) {
        // Bypasses DoorTextureBrush, so the animation file never varies between iris doors.
        return new ResourceLocation("g3project_doors_reborn", "animations/iris.animation.json");
    }
}
