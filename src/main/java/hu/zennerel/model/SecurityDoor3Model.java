/*
 * Supplies GeckoLib with the geometry, texture and animation locations for the third security
 * door's block entity, all in the g3project_doors_reborn namespace. Only the texture depends on
 * the entity's state.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.SecurityDoor3BlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SecurityDoor3Model extends GeoModel<SecurityDoor3BlockEntity> {
    @Override
    public ResourceLocation getModelResource(SecurityDoor3BlockEntity animatable) {
        return new ResourceLocation("g3project_doors_reborn", "geo/securitydoor3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SecurityDoor3BlockEntity animatable) {
        // When the entity's texture state reports original() as true, the detailed texture is
        // used; otherwise the plain one is. A new location is built on every call.
        String texture = animatable.textureState().original() ? "textures/block/securitydoor3_detailed.png" : "textures/block/securitydoor3.png";
        return new ResourceLocation("g3project_doors_reborn", texture);
    }

    @Override
    public ResourceLocation getAnimationResource(SecurityDoor3BlockEntity animatable) {
        return new ResourceLocation("g3project_doors_reborn", "animations/securitydoor3.animation.json");
    }
}
