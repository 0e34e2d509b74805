/*
 * Supplies GeckoLib with the geometry, texture and animation locations for ArchDoorBlockEntity,
 * all in the g3project_doors_reborn namespace. Geometry and texture pass their defaults through
 * DoorTextureBrush.resource together with the entity, while the animation path is fixed.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.ArchDoorBlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ArchDoorModel extends GeoModel<ArchDoorBlockEntity> {
    @Override
    public ResourceLocation getModelResource(ArchDoorBlockEntity animatable) {
        // A new default location is built on every call, and DoorTextureBrush.resource's return
        // value is what GeckoLib receives.
        return DoorTextureBrush.resource(animatable, new ResourceLocation(
                "g3project_doors_reborn", "geo/arch_door.geo.json"));
    }

    @Override
    public ResourceLocation getTextureResource(ArchDoorBlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, new ResourceLocation(
                "g3project_doors_reborn", "textures/block/arch_door.png"));
    }

    @Override
    public ResourceLocation getAnimationResource(ArchDoorBlockEntity animatable) {
        // Not routed through DoorTextureBrush, so every arch door uses this animation file
        // whatever geometry it gets.
        return new ResourceLocation("g3project_doors_reborn", "animations/arch_door.animation.json");
    }
}
