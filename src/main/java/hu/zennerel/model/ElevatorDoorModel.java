/*
 * Supplies GeckoLib with the fixed geometry, texture and animation locations for
 * ElevatorDoorBlockEntity, all in the g3project_doors_reborn namespace.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.ElevatorDoorBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model, texture and animation paths are fixed; the block entity has no texture variants.
 */
public class ElevatorDoorModel extends GeoModel<ElevatorDoorBlockEntity> {
    /**
     * Under the namespace:path convention, this resolves to
     * assets/g3project_doors_reborn/geo/elevator_door.geo.json.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("g3project_doors_reborn", "geo/elevator_door.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("g3project_doors_reborn", "textures/block/elevator_door.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("g3project_doors_reborn", "animations/elevator_door.animation.json");

    @Override
    public ResourceLocation getModelResource(ElevatorDoorBlockEntity animatable) {
        // The animatable argument is ignored, so every elevator door shares the same resource.
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ElevatorDoorBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ElevatorDoorBlockEntity animatable) {
        return ANIMATION;
    }
}
