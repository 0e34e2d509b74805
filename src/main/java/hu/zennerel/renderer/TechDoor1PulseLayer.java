/*
 * Adds a second pass over the tech door model that redraws it with a blue mask texture, tinted
 * cyan and lit at full brightness, so the masked areas glow regardless of world light. The pass
 * runs inside its own pose push and pop, so its offset and slight enlargement do not reach other
 * layers.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.block.TechDoor1Block;
import hu.zennerel.blockentity.TechDoor1BlockEntity;
import hu.zennerel.util.DoorTextureBrush;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class TechDoor1PulseLayer extends GeoRenderLayer<TechDoor1BlockEntity> {
    private static final ResourceLocation BLUE_MASK = new ResourceLocation(
            "g3project_doors_reborn", "textures/block/tech_door1_blue_mask.png");

    /**
     * Packed light with both the block and sky parts at 0xF0, which is the maximum level 15
     * shifted left by four.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    public TechDoor1PulseLayer(GeoRenderer<TechDoor1BlockEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, TechDoor1BlockEntity animatable, BakedGeoModel bakedModel,
                       RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                       float partialTick, int packedLight, int packedOverlay) {

        // An entity not in a level draws no mask.
        if (animatable.m_58904_() == null) return;

        poseStack.m_85836_();
        Direction facing = animatable.m_58900_().m_61143_(TechDoor1Block.FACING);
        applyDebugOffset(poseStack, facing);

        // === KULCS 1: Kis skálázás, hogy 100%-ban a fehér textúra tetejére kerüljön! ===
        poseStack.m_85841_(1.0005F, 1.0005F, 1.0005F);

        // Maszk kirajzolása
        RenderType blueRenderType = RenderType.m_110488_(DoorTextureBrush.resource(animatable, BLUE_MASK));
        VertexConsumer blueBuffer = bufferSource.m_6299_(blueRenderType);

        // Re-renders the same baked model into the mask buffer with colour multipliers of red 0,
        // green 0.95, blue 1 and alpha 1.
        this.getRenderer().reRender(
                bakedModel, poseStack, bufferSource, animatable, blueRenderType, blueBuffer,
                partialTick, FULL_BRIGHT, packedOverlay,
                0.0f, 0.95f, 1.0f, 1.0f
        );

        poseStack.m_85849_();
    }

    /**
     * Moves the pose four units along the axis at right angles to the facing: north +x, south -x,
     * east +z, west -z. Vertical facings are not moved.
     */
    private static void applyDebugOffset(PoseStack poseStack, Direction facing) {
        switch (facing) {
            case NORTH -> poseStack.m_85837_(4.0, 0.0, 0.0);
            case SOUTH -> poseStack.m_85837_(-4.0, 0.0, 0.0);
            case EAST  -> poseStack.m_85837_(0.0, 0.0, 4.0);
            case WEST  -> poseStack.m_85837_(0.0, 0.0, -4.0);
            default -> {}
        }
    }
}
