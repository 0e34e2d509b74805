/*
 * Supplies GeckoLib with G3Door3x3V2BlockEntity's resources, mirroring the 3x3 door with v2 file
 * names. Geometry and texture defaults are resolved through DoorTextureBrush.resource using the
 * entity, and the animation file g3_door_3x3_v2 is fixed.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.G3Door3x3V2BlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class G3Door3x3V2Model extends GeoModel<G3Door3x3V2BlockEntity> {
    @Override
    public ResourceLocation getModelResource(
            G3Door3x3V2BlockEntity animatable) {
        // A fresh default location is built per call and passed with the entity, and
        // DoorTextureBrush.resource's result is returned.
        return DoorTextureBrush.resource(animatable, new ResourceLocation(
                "g3project_doors_reborn", "geo/g3_door_3x3_v2.geo.json"));
    }

    @Override
    public ResourceLocation getTextureResource(
            G3Door3x3V2BlockEntity animatable) {
        // The texture keeps the g3_3x3_door_v2 ordering, which differs from the geometry and
        // animation names.
        return DoorTextureBrush.resource(animatable, new ResourceLocation(
                "g3project_doors_reborn", "textures/block/g3_3x3_door_v2.png"));
    }

    @Override
    public ResourceLocation getAnimationResource(
            G3Door3x3V2BlockEntity animatable) {
        // Returned without DoorTextureBrush, so each v2 door instance shares this animation.
        return new ResourceLocation(
                "g3project_doors_reborn",
                "animations/g3_door_3x3_v2.animation.json");
    }
}
