/*
 * Resolves the GeckoLib resources for the first tech door from three constant locations in the mod
 * namespace. Geometry and texture are passed with the block entity to DoorTextureBrush.resource
 * and its result is returned as is. The animation skips that helper.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.TechDoor1BlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TechDoor1Model extends GeoModel<TechDoor1BlockEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("g3project_doors_reborn", "geo/tech_door1.geo.json");
    private static final ResourceLocation ANIMATION = new ResourceLocation("g3project_doors_reborn", "animations/tech_door1.animation.json");
    /**
     * This base texture is the value handed to DoorTextureBrush; the helper decides which location
     * is finally returned for each entity.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("g3project_doors_reborn", "textures/block/tech_door1_base.png");

    @Override
    public ResourceLocation getModelResource(TechDoor1BlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, MODEL);
    }

    @Override
    public ResourceLocation getTextureResource(TechDoor1BlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, TEXTURE);
    }

    @Override
    public ResourceLocation getAnimationResource(TechDoor1BlockEntity animatable) {
        return ANIMATION;
    }
}
