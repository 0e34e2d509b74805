/*
 * Renders the first security door through FrameClippedDoorRenderer with two names, "side1" and
 * "side2", and reads its off-screen flag and distance from ModConfig.
 */
package hu.zennerel.renderer;

import hu.zennerel.ModConfig;
import hu.zennerel.blockentity.SecurityDoor1BlockEntity;
import hu.zennerel.model.SecurityDoor1Model;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class SecurityDoor1Renderer extends FrameClippedDoorRenderer<SecurityDoor1BlockEntity> {

	public SecurityDoor1Renderer() {
		// Wider values than the lab doors: -0.5 to 4.5 for the first pair and -0.0008 to 3.0008
		// for the second, the latter lying 0.0008 past 0 and past 3.
		super(new SecurityDoor1Model(), -0.5F, 4.5F, -0.0008F, 3.0008F, "side1", "side2");
	}

	@Override
	public RenderType getRenderType(SecurityDoor1BlockEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		return RenderType.m_110458_(getTextureLocation(animatable));
	}

	@Override
	public boolean m_5932_(SecurityDoor1BlockEntity blockEntity) {
		return ModConfig.RENDER_OFF_SCREEN.get();
	}

	@Override
	public int m_142163_() {
		return ModConfig.DOOR_RENDER_DISTANCE.get();
	}
}
