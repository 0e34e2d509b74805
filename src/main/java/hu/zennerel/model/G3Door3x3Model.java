/*
 * Maps G3Door3x3BlockEntity to its GeckoLib resources. The geometry file g3_door_3x3 and the
 * texture g3_3x3_door are given as defaults to DoorTextureBrush.resource along with the entity.
 * The animation location is returned directly.
 */
package hu.zennerel.model;

import hu.zennerel.blockentity.G3Door3x3BlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class G3Door3x3Model extends GeoModel<G3Door3x3BlockEntity> {
    @Override
    public ResourceLocation getModelResource(G3Door3x3BlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, new ResourceLocation(
                "g3project_doors_reborn", "geo/g3_door_3x3.geo.json"));
    }

    @Override
    public ResourceLocation getTextureResource(G3Door3x3BlockEntity animatable) {
        // The texture name orders its parts as g3_3x3_door, unlike the geometry and animation
        // names, which use g3_door_3x3.
        return DoorTextureBrush.resource(animatable, new ResourceLocation(
                "g3project_doors_reborn", "textures/block/g3_3x3_door.png"));
    }

    @Override
    public ResourceLocation getAnimationResource(G3Door3x3BlockEntity animatable) {
        // No DoorTextureBrush step here, so the animation stays fixed whatever the other two
        // resolve to.
        return new ResourceLocation("g3project_doors_reborn", "animations/g3_door_3x3.animation.json");
    }
}
