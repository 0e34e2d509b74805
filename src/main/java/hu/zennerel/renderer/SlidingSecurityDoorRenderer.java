/*
 * Renders the sliding security door block entity through the frame-clipping base, using its
 * resolved texture and config-driven off-screen and distance settings.
 */
package hu.zennerel.renderer;

import hu.zennerel.ModConfig;
import hu.zennerel.blockentity.SlidingSecurityDoorBlockEntity;
import hu.zennerel.model.SlidingSecurityDoorModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class SlidingSecurityDoorRenderer extends FrameClippedDoorRenderer<SlidingSecurityDoorBlockEntity> {
    /**
     * Passes the model, four fixed float values and the bone names left_door and right_door; the
     * base class decides how they are used.
     */
    public SlidingSecurityDoorRenderer() {
        super(new SlidingSecurityDoorModel(), -1.50625F, 0.50625F, 0.0F, 2.00625F,
                "left_door", "right_door");
    }

    @Override
    public RenderType getRenderType(SlidingSecurityDoorBlockEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    @Override
    public boolean m_5932_(SlidingSecurityDoorBlockEntity blockEntity) { return ModConfig.RENDER_OFF_SCREEN.get(); }

    public int m_142163_() { return ModConfig.DOOR_RENDER_DISTANCE.get(); }
}
