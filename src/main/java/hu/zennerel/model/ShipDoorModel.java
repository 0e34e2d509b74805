/*
 * Supplies GeckoLib with the fixed geometry, texture and animation locations for
 * ShipDoorBlockEntity, all in the g3project_doors_reborn namespace.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.ShipDoorBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model, texture and animation paths are fixed; the block entity has no texture variants.
 */
public class ShipDoorModel extends GeoModel<ShipDoorBlockEntity> {
    /**
     * Under the namespace:path convention, this resolves to
     * assets/g3project_doors_reborn/geo/ship_door.geo.json.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("g3project_doors_reborn", "geo/ship_door.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("g3project_doors_reborn", "textures/block/ship_door.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("g3project_doors_reborn", "animations/ship_door.animation.json");

    @Override
    public ResourceLocation getModelResource(ShipDoorBlockEntity animatable) {
        // The animatable argument is ignored, so every instance gets the same resource.
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ShipDoorBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ShipDoorBlockEntity animatable) {
        return ANIMATION;
    }
}
