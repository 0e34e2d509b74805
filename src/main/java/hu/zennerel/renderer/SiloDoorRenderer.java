/*
 * Renders the silo door block entity with its model, shifted four units against its facing in
 * preRender. When the block state marks the door as light blocking, it swaps in a neighbour's
 * light. That swap happens in defaultRender before delegating, so the base renderer receives the
 * substituted packed light.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.ModConfig;
import hu.zennerel.block.SiloDoorBlock;
import hu.zennerel.block.SiloDoorProxyBlock;
import hu.zennerel.blockentity.SiloDoorBlockEntity;
import hu.zennerel.model.SiloDoorModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public class SiloDoorRenderer extends LocallyLitDoorRenderer<SiloDoorBlockEntity> {
    @Override
    public void defaultRender(com.mojang.blaze3d.vertex.PoseStack poses,
                              SiloDoorBlockEntity entity, net.minecraft.client.renderer.MultiBufferSource buffers,
                              net.minecraft.client.renderer.RenderType renderType, com.mojang.blaze3d.vertex.VertexConsumer buffer,
                              float partialTick, float rotation, int packedLight) {
        // Fényt blokkoló állapotban a kamera felőli szomszéd blokk fényét használjuk
        if (entity.m_58904_() != null && entity.m_58900_().m_61143_(SiloDoorProxyBlock.LIGHT_BLOCKING)) {
            // Compares the camera with the block's vertical centre: a camera y of at least origin
            // y + 0.5 samples the block above, otherwise the one below. For example, at origin y
            // 64, camera 64.5 uses y 65 and camera 64.4 uses y 63.
            BlockPos origin = entity.m_58899_();
            double cameraY = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().f_82480_;
            BlockPos sample = cameraY >= origin.m_123342_() + 0.5 ? origin.m_7494_() : origin.m_7495_();
            packedLight = LevelRenderer.m_109541_(entity.m_58904_(), sample);
        }
        super.defaultRender(poses, entity, buffers, renderType, buffer, partialTick, rotation, packedLight);
    }

    public SiloDoorRenderer() {
        super(new SiloDoorModel());
    }

    @Override
    public RenderType getRenderType(SiloDoorBlockEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    @Override
    public void preRender(PoseStack poseStack, SiloDoorBlockEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Shifts four units opposite the facing (north moves +z, east moves -x), matching the
        // four-block controller offset in the outline geometry; up and down leave the pose alone.
        // This happens before the base call, so the whole model inherits it.
        Direction facing = animatable.m_58900_().m_61143_(SiloDoorBlock.FACING);
        switch (facing) {
            case NORTH -> poseStack.m_252880_(0F, 0F, 4F);
            case SOUTH -> poseStack.m_252880_(0F, 0F, -4F);
            case EAST -> poseStack.m_252880_(-4F, 0F, 0F);
            case WEST -> poseStack.m_252880_(4F, 0F, 0F);
            default -> {}
        }
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public boolean m_5932_(SiloDoorBlockEntity blockEntity) {
        return ModConfig.RENDER_OFF_SCREEN.get();
    }

    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }
}
