/*
 * Resolves hatch door 1's GeckoLib resources from three constants built once. Only the texture
 * depends on the entity, through DoorTextureBrush.simpleTexture. Geometry and animation are the
 * same for every instance.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.HatchDoor1BlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HatchDoor1Model extends GeoModel<HatchDoor1BlockEntity> {
    private static final ResourceLocation MODEL =
            new ResourceLocation("g3project_doors_reborn", "geo/hatch_door1.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("g3project_doors_reborn", "textures/block/hatch_door1.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("g3project_doors_reborn", "animations/hatch_door1.animation.json");

    @Override
    public ResourceLocation getModelResource(HatchDoor1BlockEntity door) {
        // The geometry is fixed, so only the texture can vary per entity.
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HatchDoor1BlockEntity door) {
        // The entity and the default texture go to DoorTextureBrush.simpleTexture, and its result
        // is used. This is a different call from the resource method the other door models use.
        return DoorTextureBrush.simpleTexture(door, TEXTURE);
    }

    @Override
    public ResourceLocation getAnimationResource(HatchDoor1BlockEntity door) {
        // A constant, shared by every hatch door 1.
        return ANIMATION;
    }
}
