/*
 * Picks the GeckoLib geometry and texture for BigODoorBlockEntity from a single flag,
 * usesOriginalTexture, so both switch together between the bigo_original and bigo files. No
 * DoorTextureBrush step is involved, and both variants share one animation.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.BigODoorBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BigODoorModel extends GeoModel<BigODoorBlockEntity> {
    @Override
    public ResourceLocation getModelResource(BigODoorBlockEntity animatable) {
        // True selects bigo_original.geo.json and false selects bigo.geo.json. This must stay
        // paired with the texture choice below, or a texture would be drawn on the wrong geometry.
        return new ResourceLocation("g3project_doors_reborn",
                animatable.usesOriginalTexture() ? "geo/bigo_original.geo.json" : "geo/bigo.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BigODoorBlockEntity animatable) {
        return new ResourceLocation("g3project_doors_reborn",
                animatable.usesOriginalTexture() ? "textures/block/bigo_original.png" : "textures/block/bigo.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BigODoorBlockEntity animatable) {
        // Shared by both variants, so the two geometry files need compatible bones for this
        // animation.
        return new ResourceLocation("g3project_doors_reborn", "animations/bigo.animation.json");
    }
}
