/*
 * Renders the fourth lab door through FrameClippedDoorRenderer with the values -0.5, 0.5, 0.0 and
 * 2.0 and the single name "main". Its off-screen flag and distance come from ModConfig.
 */
package hu.zennerel.renderer;

import hu.zennerel.ModConfig;
import hu.zennerel.blockentity.LabDoor4BlockEntity;
import hu.zennerel.model.LabDoor4Model;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class LabDoor4Renderer extends FrameClippedDoorRenderer<LabDoor4BlockEntity> {

	public LabDoor4Renderer() {
		super(new LabDoor4Model(), -0.5F, 0.5F, 0.0F, 2.0F, "main");
	}

	@Override
	public RenderType getRenderType(LabDoor4BlockEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		// The texture argument is unused; the texture comes from getTextureLocation.
		return RenderType.m_110458_(getTextureLocation(animatable));
	}

	@Override
	public boolean m_5932_(LabDoor4BlockEntity blockEntity) {
		return ModConfig.RENDER_OFF_SCREEN.get();
	}

	@Override
	public int m_142163_() {
		return ModConfig.DOOR_RENDER_DISTANCE.get();
	}
}
