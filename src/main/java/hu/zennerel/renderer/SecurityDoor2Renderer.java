/*
 * Renders the second security door model through the frame-clipping door base. It reads the
 * texture from the animatable itself and adjusts the pose stack by facing axis before the base
 * pre-render runs. The off-screen flag and the distance are read from mod config values each time
 * they are queried.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.ModConfig;
import hu.zennerel.block.SecurityDoor2Block;
import hu.zennerel.blockentity.SecurityDoor2BlockEntity;
import hu.zennerel.model.SecurityDoor2Model;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public class SecurityDoor2Renderer extends FrameClippedDoorRenderer<SecurityDoor2BlockEntity> {
    /**
     * Hands the model, four fixed numbers and the name "door" to the base renderer, which defines
     * how they are used.
     */
    public SecurityDoor2Renderer() {
        super(new SecurityDoor2Model(), -1.5f, 1.5f, 0.0f, 3.0f, "door");
    }

    @Override
    public RenderType getRenderType(SecurityDoor2BlockEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The texture argument is ignored; the render type is always built from getTextureLocation
        // for this block entity.
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    @Override
    public void preRender(PoseStack poseStack, SecurityDoor2BlockEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        Direction facing = animatable.m_58900_().m_61143_(SecurityDoor2Block.FACING);
        // Runs before super.preRender so the base works on the already adjusted stack; the vector
        // passed depends only on whether the facing lies on the Z axis, (1,0,0) for Z and (0,0,1)
        // otherwise.
        if (facing.m_122434_() == Direction.Axis.Z) poseStack.m_85837_(1, 0, 0);
        else poseStack.m_85837_(0, 0, 1);
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public boolean m_5932_(SecurityDoor2BlockEntity te) { return ModConfig.RENDER_OFF_SCREEN.get(); }

    @Override
    public int m_142163_() { return ModConfig.DOOR_RENDER_DISTANCE.get(); }
}
