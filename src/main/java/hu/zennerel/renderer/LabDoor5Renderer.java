/*
 * Renders the fifth lab door through FrameClippedDoorRenderer with the same four values as
 * LabDoor4Renderer but two names, "main" and "main2". Its off-screen flag and distance come from
 * ModConfig.
 */
package hu.zennerel.renderer;

import hu.zennerel.ModConfig;
import hu.zennerel.blockentity.LabDoor5BlockEntity;
import hu.zennerel.model.LabDoor5Model;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class LabDoor5Renderer extends FrameClippedDoorRenderer<LabDoor5BlockEntity> {

	public LabDoor5Renderer() {
		super(new LabDoor5Model(), -0.5F, 0.5F, 0.0F, 2.0F, "main", "main2");
	}

	@Override
	public RenderType getRenderType(LabDoor5BlockEntity animatable, ResourceLocation texture,
									MultiBufferSource bufferSource, float partialTick) {
		// Takes the texture from getTextureLocation, not from the texture argument.
		return RenderType.m_110458_(getTextureLocation(animatable));
	}

	@Override
	public boolean m_5932_(LabDoor5BlockEntity blockEntity) {
		return ModConfig.RENDER_OFF_SCREEN.get();
	}

	@Override
	public int m_142163_() {
		return ModConfig.DOOR_RENDER_DISTANCE.get();
	}
}
