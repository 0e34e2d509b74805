/*
 * Renders the third hatch door with light sampled from nearby blocks, in two mounts chosen by the
 * WALL property. For a wall mount, preRender stacks pose calls that depend on facing before the
 * shared (0.5, 0, 0.5) step, and rotateBlock adds nothing. For a floor mount, preRender only
 * applies that step and rotateBlock turns the model by facing. The light sampler sends the up- and
 * down-facing faces of floor hatches to neighbouring sample points. preRender also runs
 * HatchDoor3Mesh.prepare once for each model instance.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import hu.zennerel.ModConfig;
import hu.zennerel.block.HatchDoor3Block;
import hu.zennerel.blockentity.HatchDoor3BlockEntity;
import hu.zennerel.model.HatchDoor3Model;
import hu.zennerel.util.HatchWallMount;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public class HatchDoor3Renderer extends LocallyLitDoorRenderer<HatchDoor3BlockEntity> {

	/**
	 * Last model passed to HatchDoor3Mesh.prepare; it starts null, so the first render always
	 * prepares.
	 */
	private BakedGeoModel roundedModel;

	public HatchDoor3Renderer() {
		super(new HatchDoor3Model());
	}

	@Override
	public boolean m_5932_(HatchDoor3BlockEntity blockEntity) {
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
	protected hu.zennerel.renderer.DoorLightSampler createLightSampler(
			hu.zennerel.renderer.DoorLightSampler.LightLookup light) {
		return new hu.zennerel.renderer.DoorLightSampler(light) {
			@Override
			int sampleSurface(float x, float y, float z, Vector3f normal) {
				// Floor-mounted hatch: faces in this height band take light from above or below the block.
				if (!HatchDoor3Renderer.this.getAnimatable().m_58900_().m_61143_(HatchDoor3Block.WALL)
						&& y >= 0.75F && y <= 1.2F) {
					// Example: a face at y = 1.0 with normal (0, 1, 0) reads (x, 1.5, z); a normal
					// whose y lies within ±0.001 fails both tests and falls to the base sampler.
					if (normal.y > 0.001F) return sample(x, 1.5F, z);
					if (normal.y < -0.001F) return sample(x, -0.5F, z);
				}
				return super.sampleSurface(x, y, z, normal);
			}
		};
	}

	@Override
	public void preRender(PoseStack poseStack, HatchDoor3BlockEntity animatable, BakedGeoModel model,
			MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
			int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// Compared by identity, so prepare runs again only when a different model object arrives.
		if (roundedModel != model) {
			HatchDoor3Mesh.prepare(model);
			roundedModel = model;
		}
		if (animatable.m_58900_().m_61143_(HatchDoor3Block.WALL)) {
			var facing = animatable.m_58900_().m_61143_(HatchDoor3Block.FACING);
			// Reversed facings get an extra shift and a 180-degree turn first; an X-axis facing
			// passes (0.875, 0, 2), a Z-axis one (2, 0, 0.875).
			if (HatchWallMount.reverse(facing)) {
				boolean x = facing.m_122434_() == Direction.Axis.X;
				poseStack.m_85837_(x ? 0.875D : 2D, 0D, x ? 2D : 0.875D);
				poseStack.m_252781_(Axis.f_252436_.m_252977_(180F));
			}
			if (animatable.m_58900_().m_61143_(HatchDoor3Block.FACING).m_122434_() == Direction.Axis.X) {
				poseStack.m_85837_(1.35625D, 0D, 2D);
				poseStack.m_252781_(Axis.f_252436_.m_252977_(90F));
			} else {
				poseStack.m_85837_(0D, 0D, 1.35625D);
			}
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F));
		}
		// Runs for both mounts and after the wall steps, so it acts in the frame those steps leave
		// behind.
		poseStack.m_85837_(0.5D, 0D, 0.5D);
		super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
	}

	@Override
	protected void rotateBlock(Direction facing, PoseStack poseStack) {
		// Wall hatches take their orientation from preRender alone.
		if (this.getAnimatable().m_58900_().m_61143_(HatchDoor3Block.WALL)) return;
		float rotY = switch (facing) {
			case SOUTH -> 180.0F;
			case EAST -> 270.0F;
			case WEST -> 90.0F;
			default -> 0.0F;
		};
		poseStack.m_252781_(Axis.f_252436_.m_252977_(rotY));
	}

	@Override
	public RenderType getRenderType(HatchDoor3BlockEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		return RenderType.m_110458_(texture);
	}
}
