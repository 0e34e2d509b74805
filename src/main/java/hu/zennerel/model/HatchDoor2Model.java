/*
 * Resolves hatch door 2's GeckoLib resources from three constants built once. Only the texture
 * depends on the entity, through DoorTextureBrush.simpleTexture. Geometry and animation are the
 * same for every instance.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.HatchDoor2BlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HatchDoor2Model extends GeoModel<HatchDoor2BlockEntity> {
    private static final ResourceLocation MODEL =
            new ResourceLocation("g3project_doors_reborn", "geo/hatch_door2.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("g3project_doors_reborn", "textures/block/hatch_door2.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("g3project_doors_reborn", "animations/hatch_door2.animation.json");

    @Override
    public ResourceLocation getModelResource(HatchDoor2BlockEntity door) {
        // The geometry is never routed through DoorTextureBrush, so swapping it requires changing
        // MODEL.
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HatchDoor2BlockEntity door) {
        // The entity and the default texture are passed to DoorTextureBrush.simpleTexture, whose
        // return value GeckoLib draws.
        return DoorTextureBrush.simpleTexture(door, TEXTURE);
    }

    @Override
    public ResourceLocation getAnimationResource(HatchDoor2BlockEntity door) {
        // The same animation constant serves every hatch door 2.
        return ANIMATION;
    }
}
