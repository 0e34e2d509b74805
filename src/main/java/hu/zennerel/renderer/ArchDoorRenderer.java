/*
 * Sets up the shared frame-clipping door renderer for the arch door. Geometry under door1, door2
 * or center is clipped to model-space X -2.5..2.5 and Y -0.0038..3. The whole model is shifted two
 * units before the parent's pre-render step. Whether it renders off screen and how far it is
 * visible both come from the mod config.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.ModConfig;
import hu.zennerel.block.ArchDoorBlock;
import hu.zennerel.blockentity.ArchDoorBlockEntity;
import hu.zennerel.model.ArchDoorModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public class ArchDoorRenderer extends FrameClippedDoorRenderer<ArchDoorBlockEntity> {

    public ArchDoorRenderer() {
        // The four floats are minX, maxX, minY and maxY in the order the parent takes them. A
        // vertex at model X 2.6 on a moving bone therefore falls outside and is clipped.
        super(
                new ArchDoorModel(),
                -2.5F, 2.5F, -0.0038F, 3F,
                "door1",
                "door2",
                "center"
        );
    }

    @Override
    public RenderType getRenderType(
            ArchDoorBlockEntity animatable,
            ResourceLocation texture,
            MultiBufferSource bufferSource,
            float partialTick
    ) {
        // The texture comes from the animatable's own texture location; the texture argument is
        // not used.
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    @Override
    public void preRender(
            PoseStack poseStack,
            ArchDoorBlockEntity animatable,
            BakedGeoModel model,
            MultiBufferSource bufferSource,
            VertexConsumer buffer,
            boolean isReRender,
            float partialTick,
            int packedLight,
            int packedOverlay,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        Direction facing = animatable.m_58900_().m_61143_(ArchDoorBlock.FACING);

        // A door whose facing lies on the Z axis is moved +2 on X, and any other facing +2 on Z.
        // The shift comes before super.preRender, so the parent starts from the shifted pose.
        if (facing.m_122434_() == Direction.Axis.Z) {
            poseStack.m_85837_(2.0, 0.0, 0.0);
        } else {
            poseStack.m_85837_(0.0, 0.0, 2.0);
        }

        super.preRender(
                poseStack,
                animatable,
                model,
                bufferSource,
                buffer,
                isReRender,
                partialTick,
                packedLight,
                packedOverlay,
                red,
                green,
                blue,
                alpha
        );
    }

    @Override
    public boolean m_5932_(ArchDoorBlockEntity blockEntity) {
        return ModConfig.RENDER_OFF_SCREEN.get();
    }

    @Override
    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }
}
