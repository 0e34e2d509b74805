/*
 * Draws the ark door through FrameClippedDoorRenderer, which is given the door bone's clip bounds.
 * preRender first moves the pose from the controller cell to the door's middle and then defers to
 * the base class. While the bone tree is walked, renderRecursively swaps in a block-atlas render
 * type and a FrameTextureConsumer for the frameblocks bone whenever the block entity reports a
 * frame material, while every other bone keeps the door texture. Off-screen drawing and view
 * distance come from ModConfig.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.ModConfig;
import hu.zennerel.block.ArkDoorBlock;
import hu.zennerel.blockentity.ArkDoorBlockEntity;
import hu.zennerel.model.ArkDoorModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public class ArkDoorRenderer extends FrameClippedDoorRenderer<ArkDoorBlockEntity> {
    /**
     * The block atlas. Frame cells drawn in a chosen material take their sprites from it, so they
     * need a render type bound to it rather than to the door texture.
     */
    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    /**
     * The door bone and everything under it are clipped to X -6.5..6.5, Y 0..12 in model space,
     * the 13 by 12 extent of the door.
     */
    public ArkDoorRenderer() {
        super(new ArkDoorModel(), -6.5F, 6.5F, 0.0F, 12.0F, "door");
    }

    /**
     * The texture argument is ignored; the render type is rebuilt from getTextureLocation for this
     * block entity on each call.
     */
    @Override
    public RenderType getRenderType(ArkDoorBlockEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    /**
     * The controller sits at the door's lateral corner, so the model is shifted 6 blocks to the
     * centre cell: along X when the door faces along the Z axis, along Z otherwise.
     */
    @Override
    public void preRender(PoseStack poseStack, ArkDoorBlockEntity animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        // Only the axis of FACING is tested, so a door facing north is shifted exactly like one
        // facing south.
        Direction facing = animatable.m_58900_().m_61143_(ArkDoorBlock.FACING);
        if (facing.m_122434_() == Direction.Axis.Z) {
            // For an ark whose controller is at x -6 and whose footprint spans x -6..6, the model
            // origin moves to x 0, the middle of the 13-wide door.
            poseStack.m_85837_(6.0, 0.0, 0.0);
        } else {
            poseStack.m_85837_(0.0, 0.0, 6.0);
        }
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * With a frame material chosen, the frameblocks bone and its children are drawn into the block
     * atlas buffer, each face re-textured with that block's sprite per unit tile. Without one the
     * frame keeps the door texture.
     */
    @Override
    public void renderRecursively(PoseStack poseStack, ArkDoorBlockEntity animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                                  float red, float green, float blue, float alpha) {
        // The name match is exact; any other bone passes through with the render type and buffer
        // it was given.
        if ("frameblocks".equals(bone.getName())) {
            BlockState material = animatable.getFrameMaterial();
            if (material != null) {
                renderType = RenderType.m_110458_(BLOCK_ATLAS);
                // The atlas buffer is fetched from bufferSource on this call and wrapped, with the
                // model translations, the level and the controller position handed to
                // FrameTextureConsumer alongside the material.
                buffer = new FrameTextureConsumer(bufferSource.m_6299_(renderType), this.modelRenderTranslations,
                        animatable.m_58904_(), animatable.m_58899_(), material);
            }
        }
        // Every bone reaches super, which draws it with whichever render type and buffer are set
        // at this point.
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Both settings are read from ModConfig on every call.
     */
    @Override
    public boolean m_5932_(ArkDoorBlockEntity blockEntity) {
        return ModConfig.RENDER_OFF_SCREEN.get();
    }

    @Override
    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }
}
