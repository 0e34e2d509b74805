/*
 * Hands GeckoLib the geometry, texture and animation files for the sliding security door. Each
 * getter ignores the block entity it is given and returns one shared constant, so every door of
 * this type draws from the same three assets.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.SlidingSecurityDoorBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model, texture and animation paths are fixed; the block entity has no texture variants.
 */
public class SlidingSecurityDoorModel extends GeoModel<SlidingSecurityDoorBlockEntity> {
    /**
     * All three paths use the g3project_doors_reborn namespace; renaming an asset file means
     * updating its path here.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("g3project_doors_reborn", "geo/sliding_security_door.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("g3project_doors_reborn", "textures/block/sliding_security_door.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("g3project_doors_reborn", "animations/sliding_security_door.animation.json");

    @Override
    public ResourceLocation getModelResource(SlidingSecurityDoorBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SlidingSecurityDoorBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SlidingSecurityDoorBlockEntity animatable) {
        return ANIMATION;
    }
}
