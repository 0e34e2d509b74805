/*
 * Resolves GeckoLib resources for SecurityDoor2BlockEntity. The security_door2 geometry and
 * texture are built as defaults on each call and passed with the entity to
 * DoorTextureBrush.resource. The animation file is returned directly.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.SecurityDoor2BlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SecurityDoor2Model extends GeoModel<SecurityDoor2BlockEntity> {
    @Override
    public ResourceLocation getModelResource(SecurityDoor2BlockEntity animatable) {
        // DoorTextureBrush.resource's return value, not the literal path, is what GeckoLib loads.
        return DoorTextureBrush.resource(animatable,
                new ResourceLocation("g3project_doors_reborn", "geo/security_door2.geo.json"));
    }

    @Override
    public ResourceLocation getTextureResource(SecurityDoor2BlockEntity animatable) {
        return DoorTextureBrush.resource(animatable,
                new ResourceLocation("g3project_doors_reborn", "textures/block/security_door2.png"));
    }

    @Override
    public ResourceLocation getAnimationResource(SecurityDoor2BlockEntity animatable) {
        // Not routed through DoorTextureBrush, so the animation stays the same for every instance.
        return new ResourceLocation("g3project_doors_reborn", "animations/security_door2.animation.json");
    }
}
