/*
 * Renders the ramp with light sampled from nearby blocks, turns it by facing in rotateBlock, and
 * treats it as closed for lighting while its ANIMATION property is 0.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import hu.zennerel.ModConfig;
import hu.zennerel.block.RampBlock;
import hu.zennerel.blockentity.RampBlockEntity;
import hu.zennerel.model.RampModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public class RampRenderer extends LocallyLitDoorRenderer<RampBlockEntity> {

	public RampRenderer() {
		super(new RampModel());
	}

	@Override
	public boolean m_5932_(RampBlockEntity blockEntity) {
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
	protected DoorLightSampler createLightSampler(DoorLightSampler.LightLookup light) {
		// The supplier reads the property on each sampling call, not once when the sampler is
		// built.
		return new RampLightSampler(light, () ->
				getAnimatable().m_58900_().m_61143_(RampBlock.ANIMATION) == 0);
	}

	@Override
	protected void rotateBlock(Direction facing, PoseStack poseStack) {
		// NORTH and any other direction fall to 0 degrees.
		float rotY = switch (facing) {
			case SOUTH -> 180.0F;
			case EAST -> 270.0F;
			case WEST -> 90.0F;
			default -> 0.0F;
		};
		poseStack.m_252781_(Axis.f_252436_.m_252977_(rotY));
		// Comes after the turn, so the same (2, -4, 3) acts along the turned axes for each facing.
		poseStack.m_252880_(2.0F, -4.0F, 3.0F);
	}

	@Override
	public RenderType getRenderType(RampBlockEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		return RenderType.m_110458_(texture);
	}
}
