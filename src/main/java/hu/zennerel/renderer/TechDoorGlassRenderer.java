/*
 * Renders the glass tech door through the frame-clipping base and keeps its two glass bones out of
 * the main pass, leaving them to re-render passes. The constructor also attaches a
 * TechDoorGlassLayer. Texture and render type both come from the per-entity texture resolved
 * through DoorTextureBrush.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.ModConfig;
import hu.zennerel.blockentity.TechDoorGlassBlockEntity;
import hu.zennerel.model.TechDoorGlassModel;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;

public class TechDoorGlassRenderer extends FrameClippedDoorRenderer<TechDoorGlassBlockEntity> {
    private static final ResourceLocation BASE_TEXTURE = new ResourceLocation(
            "g3project_doors_reborn", "textures/block/tech_door_glass.png");

    public TechDoorGlassRenderer() {
        // Passes the model, four fixed float values and four bone names, two of which are the
        // glass bones filtered below.
        super(new TechDoorGlassModel(), -1.5F, 1.5F, -0.0002F, 3.0016F,
                "glass_side1", "glass_side2", "side1", "side2");
        addRenderLayer(new TechDoorGlassLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(TechDoorGlassBlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, BASE_TEXTURE);
    }

    @Override
    public RenderType getRenderType(TechDoorGlassBlockEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The texture argument is ignored; the render type follows getTextureLocation.
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    @Override
    public void renderRecursively(PoseStack poseStack, TechDoorGlassBlockEntity animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        // Returning early also skips the bone's children, because the base recursion is never
        // entered for it. On a re-render the glass bones pass through normally.
        if (!isReRender && isGlassBone(bone)) return;

        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    private static boolean isGlassBone(GeoBone bone) {
        String name = bone.getName();
        // Exact, case-sensitive match against the two glass bone names.
        return "glass_side1".equals(name) || "glass_side2".equals(name);
    }

    @Override
    public boolean m_5932_(TechDoorGlassBlockEntity blockEntity) { return ModConfig.RENDER_OFF_SCREEN.get(); }

    public int m_142163_() { return ModConfig.DOOR_RENDER_DISTANCE.get(); }
}
