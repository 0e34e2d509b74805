/*
 * Supplies GeckoLib with the fixed geometry, texture and animation locations for
 * LabDoor1BlockEntity, all in the g3project_doors_reborn namespace.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.LabDoor1BlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model, texture and animation paths are fixed; the block entity has no texture variants.
 */
public class LabDoor1Model extends GeoModel<LabDoor1BlockEntity> {
    /**
     * Under the namespace:path convention, this resolves to
     * assets/g3project_doors_reborn/geo/lab_door1.geo.json.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("g3project_doors_reborn", "geo/lab_door1.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("g3project_doors_reborn", "textures/block/lab_door1.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("g3project_doors_reborn", "animations/lab_door1.animation.json");

    @Override
    public ResourceLocation getModelResource(LabDoor1BlockEntity animatable) {
        // The animatable argument is ignored, so every instance gets the same resource.
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(LabDoor1BlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(LabDoor1BlockEntity animatable) {
        return ANIMATION;
    }
}
