// Stand-in for GeckoLib's software.bernie.geckolib.renderer.GeoRenderer: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** A GeckoLib renderer, as its render layers see it. */
public interface GeoRenderer<T extends GeoAnimatable> {
    /** The texture of the animatable. */
    ResourceLocation getTextureLocation(T animatable);

    /** Draws the model again (as a layer does) into the given render type and buffer, at the current pose. */
    void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
            RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha);

    /** Draws the bone, its cubes and then its child bones. */
    void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha);
}
