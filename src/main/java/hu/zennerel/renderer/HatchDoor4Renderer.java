/*
 * Renders the fourth hatch door with light sampled from nearby blocks, placing it in rotateBlock
 * by facing, the WALL property and the HALF property. The sampler is built with a wall flag read
 * from the animatable, so wall hatches also light their side faces from neighbouring blocks.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import hu.zennerel.ModConfig;
import hu.zennerel.block.HatchDoor4Block;
import hu.zennerel.blockentity.HatchDoor4BlockEntity;
import hu.zennerel.model.HatchDoor4Model;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.Half;

public class HatchDoor4Renderer extends LocallyLitDoorRenderer<HatchDoor4BlockEntity> {

	@Override
	protected boolean usesLocalLighting() {
		return true;
	}

	@Override
	protected DoorLightSampler createLightSampler(DoorLightSampler.LightLookup light) {
		// A null animatable counts as a floor hatch.
		return new HatchDoor4LightSampler(light, getAnimatable() != null && getAnimatable().m_58900_().m_61143_(HatchDoor4Block.WALL));
	}

	public HatchDoor4Renderer() {
		super(new HatchDoor4Model());
	}

	@Override
	public boolean m_5932_(HatchDoor4BlockEntity blockEntity) {
		return ModConfig.RENDER_OFF_SCREEN.get();
	}

	@Override
	public int m_142163_() {
		return ModConfig.DOOR_RENDER_DISTANCE.get();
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
		// Wall hatches are tipped onto the wall; bottom-half hatches are lowered.
		if (getAnimatable().m_58900_().m_61143_(HatchDoor4Block.WALL)) {
			// The turn comes first, so these offsets act along the turned axes; a top-half floor
			// hatch gets no offset at all.
			poseStack.m_85837_(0D, 0.5D, 0.928125D);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F));
		} else if (getAnimatable().m_58900_().m_61143_(HatchDoor4Block.HALF) == Half.BOTTOM) {
			poseStack.m_85837_(0D, -0.85625D, 0D);
		}
	}

	@Override
	public RenderType getRenderType(HatchDoor4BlockEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		return RenderType.m_110458_(texture);
	}
}
