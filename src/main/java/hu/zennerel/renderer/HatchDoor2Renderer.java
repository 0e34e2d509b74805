/*
 * Draws the Hatch Door II block entity through the locally lit door renderer base and adds three
 * hatch-specific steps. Its light sampler sends the horizontal faces of a floor hatch to the light
 * above or below the block. preRender rounds the baked model's flat faces through
 * HatchDoor2RoundMesh and applies the wall-mount pose before the shared half-block centring.
 * rotateBlock yaws floor hatches only, because preRender gives wall hatches all of their
 * orientation.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import hu.zennerel.ModConfig;
import hu.zennerel.block.HatchDoor2Block;
import hu.zennerel.blockentity.HatchDoor2BlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;

import org.joml.Vector3f;

public class HatchDoor2Renderer extends LocallyLitDoorRenderer<HatchDoor2BlockEntity> {
    /**
     * Holds the baked model last passed to HatchDoor2RoundMesh.prepare. It is compared by
     * reference, so the rounding pass runs again only when a different model instance arrives.
     */
    private software.bernie.geckolib.cache.object.BakedGeoModel roundedModel;

    public HatchDoor2Renderer() {
        super(new hu.zennerel.model.HatchDoor2Model());
    }

    @Override
    public boolean m_5932_(HatchDoor2BlockEntity blockEntity) {
        return ModConfig.RENDER_OFF_SCREEN.get();
    }

    @Override
    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }

    @Override
    protected boolean usesLocalLighting() {
        return true;
    }

    @Override
    protected DoorLightSampler createLightSampler(DoorLightSampler.LightLookup lightLookup) {
        return new DoorLightSampler(lightLookup) {
            @Override
            int sampleSurface(float x, float y, float z, Vector3f normal) {
                // Floor hatch: faces at the hatch level take their light from
                // just above or just below the block instead.
                if (!HatchDoor2Renderer.this.getAnimatable().m_58900_().m_61143_(HatchDoor2Block.WALL)
                        && y >= 0.75F && y <= 1.2F) {
                    // Only faces that point clearly up or down are redirected. A face at y 0.9
                    // with normal (0, 1, 0) samples (x, 1.5, z), and one with normal (0, -1, 0)
                    // samples (x, -0.5, z). Side faces, whose y component is near zero, use the
                    // default sampling.
                    if (normal.y() > 0.001F)
                        return this.sample(x, 1.5F, z);
                    if (normal.y() < -0.001F)
                        return this.sample(x, -0.5F, z);
                }
                return super.sampleSurface(x, y, z, normal);
            }
        };
    }

    /**
     * Rounds the baked model once per model instance and, for wall mounts,
     * moves and tilts the hatch onto the wall before the block is centred.
     */
    @Override
    public void preRender(PoseStack poseStack, HatchDoor2BlockEntity animatable,
            software.bernie.geckolib.cache.object.BakedGeoModel model,
            MultiBufferSource bufferSource, VertexConsumer buffer,
            boolean isReRender, float partialTick,
            int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        // Rounding edits the model's cubes in place. If it ever runs twice on one model, the cubes
        // it already tessellated hold more than six quads and are skipped.
        if (roundedModel != model) {
            HatchDoor2RoundMesh.prepare(model);
            roundedModel = model;
        }
        if (animatable.m_58900_().m_61143_(HatchDoor2Block.WALL)) {
            Direction facing = animatable.m_58900_().m_61143_(HatchDoor2Block.FACING);
            // Pose steps compose, so each later translation is measured in the frame left by the
            // earlier turns. Reversed facings first shift the hatch and turn it 180 degrees, and
            // the axis-specific offset below then applies inside that turned frame.
            if (hu.zennerel.util.HatchWallMount.reverse(facing)) {
                boolean zAxis = facing.m_122434_() == Direction.Axis.X;
                poseStack.m_85837_(zAxis ? 0.875 : 2.0, 0.0, zAxis ? 2.0 : 0.875);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            }
            if (animatable.m_58900_().m_61143_(HatchDoor2Block.FACING).m_122434_()
                    == Direction.Axis.X) {
                poseStack.m_85837_(1.35625, 0.0, 2.0);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            } else {
                poseStack.m_85837_(0.0, 0.0, 1.35625);
            }
            // Tilt the hatch upright against the wall.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        }
        // Applies to floor and wall hatches alike and comes after any wall transform, so it
        // centres the model within the frame that has already been moved and tilted.
        poseStack.m_85837_(0.5, 0.0, 0.5);
        super.preRender(poseStack, animatable, model, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay,
                red, green, blue, alpha);
    }

    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        if (((HatchDoor2BlockEntity) this.getAnimatable()).m_58900_().m_61143_(
                HatchDoor2Block.WALL))
            return;

        // Facings other than the four horizontal ones keep a yaw of 0, the same as NORTH.
        float yaw = switch (facing) {
            case NORTH -> 0.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            case EAST -> 270.0F;
            default -> 0.0F;
        };
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
    }

    @Override
    public RenderType getRenderType(HatchDoor2BlockEntity animatable, net.minecraft.resources.ResourceLocation texture,
            MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }
}
