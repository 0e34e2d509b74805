/*
 * Renders the first tech door through the frame-clipping base with a per-entity base texture, a
 * glow layer on top and a four-unit shift derived from the span direction. The constructor
 * registers the pulse layer once, so it is attached to every door this renderer draws.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.ModConfig;
import hu.zennerel.block.TechDoor1Block;
import hu.zennerel.blockentity.TechDoor1BlockEntity;
import hu.zennerel.model.TechDoor1Model;
import hu.zennerel.util.DoorTextureBrush;
import hu.zennerel.util.TechDoor1Manager;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public class TechDoor1Renderer extends FrameClippedDoorRenderer<TechDoor1BlockEntity> {
    private static final ResourceLocation BASE_TEXTURE = new ResourceLocation(
            "g3project_doors_reborn",
            "textures/block/tech_door1_base.png"
    );

    public TechDoor1Renderer() {
        // Passes the model, four fixed float values and twelve bone names to the base, which
        // decides how they are used.
        super(new TechDoor1Model(), -4.5F, 4.5F, 0.0F, 5.0F,
                "bone", "bone2", "bone3", "bone4", "bone5", "bone6",
                "d1", "d2", "d3", "d4", "hexadecagon", "hexadecagon2");

        addRenderLayer(new TechDoor1PulseLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(TechDoor1BlockEntity animatable) {
        return DoorTextureBrush.resource(animatable, BASE_TEXTURE);
    }

    @Override
    public RenderType getRenderType(TechDoor1BlockEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Ne a paraméterként kapott textúrát használjuk,
        // hanem a getTextureLocation() által meghatározottat!
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    @Override
    public void preRender(PoseStack poseStack, TechDoor1BlockEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        Direction facing = animatable.m_58900_().m_61143_(TechDoor1Block.FACING);
        Direction spanDirection = TechDoor1Manager.getSpanDirection(facing);

        switch (spanDirection) {
            case EAST -> poseStack.m_252880_(-4.0f, 0.0f, 0.0f);
            case WEST -> poseStack.m_252880_(4.0f, 0.0f, 0.0f);
            case SOUTH -> poseStack.m_252880_(0.0f, 0.0f, -4.0f);
            case NORTH -> poseStack.m_252880_(0.0f, 0.0f, 4.0f);
            default -> {}
        }

        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public boolean m_5932_(TechDoor1BlockEntity blockEntity) { return ModConfig.RENDER_OFF_SCREEN.get(); }

    public int m_142163_() { return ModConfig.DOOR_RENDER_DISTANCE.get(); }
}
