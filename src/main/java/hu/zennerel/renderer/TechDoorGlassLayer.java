/*
 * Draws a door's two glass bones as an extra GeckoLib layer over the main model, using a glass
 * render type without depth writes built from the animatable's texture. render builds that type
 * and one vertex consumer, then passes both, with the caller's pose, light and overlay, to
 * renderGlassBone once per bone name; a missing bone is skipped.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.blockentity.TechDoorGlassBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class TechDoorGlassLayer extends GeoRenderLayer<TechDoorGlassBlockEntity> {
    public TechDoorGlassLayer(GeoRenderer<TechDoorGlassBlockEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, TechDoorGlassBlockEntity animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {
        // The incoming renderType and buffer are not used; the glass type is derived from the
        // texture resource reported for this animatable.
        RenderType glassRenderType = DoorRenderTypes.glassNoDepthWrite(getTextureResource(animatable));
        // One consumer is fetched and shared by both bones, so their vertices go to the same
        // buffer.
        VertexConsumer glassBuffer = bufferSource.m_6299_(glassRenderType);

        renderGlassBone("glass_side1", poseStack, animatable, bakedModel, glassRenderType, bufferSource,
                glassBuffer, partialTick, packedLight, packedOverlay);
        renderGlassBone("glass_side2", poseStack, animatable, bakedModel, glassRenderType, bufferSource,
                glassBuffer, partialTick, packedLight, packedOverlay);
    }

    private void renderGlassBone(String boneName, PoseStack poseStack, TechDoorGlassBlockEntity animatable,
                                 BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource,
                                 VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        // An absent bone name yields null here, and that bone is simply not drawn.
        GeoBone bone = bakedModel.getBone(boneName).orElse(null);
        if (bone == null) {
            return;
        }

        // Draws the bone and its children as a re-render with all four colour factors at 1.0F,
        // leaving texture colour and alpha unscaled.
        getRenderer().renderRecursively(poseStack, animatable, bone, renderType, bufferSource,
                buffer, true, partialTick, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
