/*
 * Gives GeckoLib the model, texture and animation of the glass tech door. The model and texture
 * constants are passed through DoorTextureBrush.resource with the entity on each call, so the
 * returned locations can depend on the entity. The animation constant is returned unchanged for
 * every entity.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.TechDoorGlassBlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class TechDoorGlassModel extends GeoModel<TechDoorGlassBlockEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("g3project_doors_reborn", "geo/tech_door_glass.geo.json");
    private static final ResourceLocation ANIMATION = new ResourceLocation("g3project_doors_reborn", "animations/tech_door_glass.animation.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("g3project_doors_reborn", "textures/block/tech_door_glass.png");

    @Override
    public ResourceLocation getModelResource(TechDoorGlassBlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, MODEL);
    }

    @Override
    public ResourceLocation getTextureResource(TechDoorGlassBlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, TEXTURE);
    }

    @Override
    public ResourceLocation getAnimationResource(TechDoorGlassBlockEntity animatable) {
        // This fixed constant is returned without consulting the entity.
        return ANIMATION;
    }
}
