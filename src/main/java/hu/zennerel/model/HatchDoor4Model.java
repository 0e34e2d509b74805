/*
 * Resolves hatch door 4's GeckoLib resources from three constants built once. Only the texture
 * depends on the entity, through DoorTextureBrush.simpleTexture. Geometry and animation are the
 * same for every instance.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.HatchDoor4BlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HatchDoor4Model extends GeoModel<HatchDoor4BlockEntity> {
    private static final ResourceLocation MODEL =
            new ResourceLocation("g3project_doors_reborn", "geo/hatch_door4.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("g3project_doors_reborn", "textures/block/hatch_door4.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("g3project_doors_reborn", "animations/hatch_door4.animation.json");

    @Override
    public ResourceLocation getModelResource(HatchDoor4BlockEntity door) {
        // The entity argument is ignored, so every hatch door 4 uses this geometry.
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HatchDoor4BlockEntity door) {
        // TEXTURE is only the default; DoorTextureBrush.simpleTexture's result, computed with the
        // door, is what gets drawn.
        return DoorTextureBrush.simpleTexture(door, TEXTURE);
    }

    @Override
    public ResourceLocation getAnimationResource(HatchDoor4BlockEntity door) {
        // The same constant is reused on every call, with no per-instance choice.
        return ANIMATION;
    }
}
