/*
 * Draws the iris door through FrameClippedDoorRenderer with the door bone clipped to its face.
 * preRender moves the pose from the controller cell to the door's middle before the base class
 * runs; there is no frame material handling, so every bone uses the door texture. Off-screen
 * drawing and view distance come from ModConfig.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.ModConfig;
import hu.zennerel.block.IrisDoorBlock;
import hu.zennerel.blockentity.IrisDoorBlockEntity;
import hu.zennerel.model.IrisDoorModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public class IrisDoorRenderer extends FrameClippedDoorRenderer<IrisDoorBlockEntity> {

    /**
     * The door bone and everything under it are clipped to X -2.5..2.5, Y 0..5 in model space,
     * the 5 by 5 face of the door.
     */
    public IrisDoorRenderer() {
        super(new IrisDoorModel(), -2.5F, 2.5F, 0.0F, 5.0F, "door");
    }

    /**
     * Ignores the texture argument and builds the render type from getTextureLocation for this
     * block entity.
     */
    @Override
    public RenderType getRenderType(IrisDoorBlockEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    /**
     * The controller sits at the door's lateral corner, so the model is shifted 2 blocks to the
     * centre cell: along X when the door faces along the Z axis, along Z otherwise.
     */
    @Override
    public void preRender(PoseStack poseStack, IrisDoorBlockEntity animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        // Only the FACING axis is tested, so opposite facings get the same shift.
        Direction facing = animatable.m_58900_().m_61143_(IrisDoorBlock.FACING);
        if (facing.m_122434_() == Direction.Axis.Z) {
            // A 5-wide door occupies cells 0 to 4 from its controller corner; the middle one is
            // cell 2, hence the shift of 2.
            poseStack.m_85837_(2.0, 0.0, 0.0);
        } else {
            poseStack.m_85837_(0.0, 0.0, 2.0);
        }
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Both settings are read from ModConfig on every call.
     */
    @Override
    public boolean m_5932_(IrisDoorBlockEntity blockEntity) {
        return ModConfig.RENDER_OFF_SCREEN.get();
    }

    @Override
    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }
}
