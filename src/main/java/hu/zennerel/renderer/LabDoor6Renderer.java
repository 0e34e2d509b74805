/*
 * Renders the sixth lab door through FrameClippedDoorRenderer with the names "main" and "main2",
 * reading its off-screen flag and distance from ModConfig.
 */
package hu.zennerel.renderer;

import hu.zennerel.ModConfig;
import hu.zennerel.blockentity.LabDoor6BlockEntity;
import hu.zennerel.model.LabDoor6Model;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class LabDoor6Renderer extends FrameClippedDoorRenderer<LabDoor6BlockEntity> {

	public LabDoor6Renderer() {
		// Three values lie 0.00625 past LabDoor5's: -0.50625 against -0.5, 0.50625 against 0.5,
		// and 2.00625 against 2.0; the 0.0 is unchanged.
		super(new LabDoor6Model(), -0.50625F, 0.50625F, 0.0F, 2.00625F, "main", "main2");
	}

	@Override
	public RenderType getRenderType(LabDoor6BlockEntity animatable, ResourceLocation texture,
									MultiBufferSource bufferSource, float partialTick) {
		return RenderType.m_110458_(getTextureLocation(animatable));
	}

	@Override
	public boolean m_5932_(LabDoor6BlockEntity blockEntity) {
		return ModConfig.RENDER_OFF_SCREEN.get();
	}

	@Override
	public int m_142163_() {
		return ModConfig.DOOR_RENDER_DISTANCE.get();
	}
}
