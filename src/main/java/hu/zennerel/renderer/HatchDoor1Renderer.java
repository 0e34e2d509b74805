/*
 * Renders the first hatch door with local lighting. Only the bone named door goes through a clip
 * consumer from HatchDoor1Clipper; every other bone passes straight on. rotateBlock turns the
 * model for its facing, then shifts it for wall or bottom-half placement read from the block
 * state. The light sampler gets the same wall flag, so it picks matching sample sides. Off-screen
 * rendering and view distance come from ModConfig.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import hu.zennerel.ModConfig;
import hu.zennerel.block.HatchDoor1Block;
import hu.zennerel.blockentity.HatchDoor1BlockEntity;
import hu.zennerel.model.HatchDoor1Model;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.Half;

import software.bernie.geckolib.cache.object.GeoBone;

public class HatchDoor1Renderer extends LocallyLitDoorRenderer<HatchDoor1BlockEntity> {

    @Override
    protected boolean usesLocalLighting() {
        return true;
    }

    @Override
    protected DoorLightSampler createLightSampler(DoorLightSampler.LightLookup lookup) {
        // With no animatable, the sampler is built as a non-wall one.
        return new HatchDoor1LightSampler(lookup,
                getAnimatable() != null && getAnimatable().m_58900_().m_61143_(HatchDoor1Block.WALL));
    }


    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer,
                                  int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        if (!bone.getName().equals("door")) {
            super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, red, green, blue, alpha);
            return;
        }

        // The clip consumer is built from modelRenderTranslations, not from poseStack.
        DoorFrameClipConsumer clipper = HatchDoor1Clipper.create(buffer, modelRenderTranslations);
        super.renderCubesOfBone(poseStack, bone, clipper, packedLight, packedOverlay, red, green, blue, alpha);
    }

    public HatchDoor1Renderer() {
        super(new HatchDoor1Model());
    }

    @Override
    public boolean m_5932_(HatchDoor1BlockEntity blockEntity) {
        return ModConfig.RENDER_OFF_SCREEN.get();
    }

    @Override
    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }

    @Override
    protected void rotateBlock(Direction direction, PoseStack poseStack) {
        float rotationAngle = 0.0F;
        // UP, DOWN and any other direction keep angle 0, the same as NORTH.
        switch (direction) {
            case NORTH -> rotationAngle = 0.0F;
            case SOUTH -> rotationAngle = 180.0F;
            case EAST -> rotationAngle = 270.0F;
            case WEST -> rotationAngle = 90.0F;
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotationAngle));
        // These offsets come after the turn, so they act in the rotated frame. A wall hatch moves
        // by (0, 0.5, 0.934375) and tips -90 degrees about Axis.f_252529_. A floor hatch on the
        // bottom half drops by 0.86875.
        if (this.getAnimatable().m_58900_().m_61143_(HatchDoor1Block.WALL)) {
            poseStack.m_85837_(0, 0.5D, 0.934375D);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90));
        } else if (this.getAnimatable().m_58900_().m_61143_(HatchDoor1Block.HALF) == Half.BOTTOM) {
            poseStack.m_85837_(0, -0.86875D, 0);
        }
    }

    @Override
    public RenderType getRenderType(HatchDoor1BlockEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Unlike the G3 renderers, this uses the texture argument as passed.
        return RenderType.m_110458_(texture);
    }
}
