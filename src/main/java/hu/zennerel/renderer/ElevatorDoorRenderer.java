/*
 * Sets up the frame-clipping door renderer for the elevator door. Geometry under d1, d1.1, d2 and
 * d2.2 is clipped to model-space X -1.5..1.5 and Y 0..3. Its render type and visibility settings
 * work the same way as in the other door renderers.
 */
package hu.zennerel.renderer;

import hu.zennerel.ModConfig;
import hu.zennerel.blockentity.ElevatorDoorBlockEntity;
import hu.zennerel.model.ElevatorDoorModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class ElevatorDoorRenderer extends FrameClippedDoorRenderer<ElevatorDoorBlockEntity> {

    public ElevatorDoorRenderer() {
        super(
                new ElevatorDoorModel(),
                -1.5F, 1.5F, 0.0F, 3.0F,
                "d1",
                "d1.1",
                "d2",
                "d2.2"
        );
    }

    @Override
    public RenderType getRenderType(
            ElevatorDoorBlockEntity animatable,
            ResourceLocation texture,
            MultiBufferSource bufferSource,
            float partialTick
    ) {
        // The texture comes from the animatable's texture location; the texture argument is
        // ignored.
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    @Override
    public boolean m_5932_(ElevatorDoorBlockEntity blockEntity) {
        return ModConfig.RENDER_OFF_SCREEN.get();
    }

    @Override
    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }
}
