/*
 * Sets up the frame-clipping door renderer for this factory door. Only geometry under the bone
 * named bone is clipped, to model-space X -0.5..3.5 and Y 0..3.
 */
package hu.zennerel.renderer;

import hu.zennerel.ModConfig;
import hu.zennerel.blockentity.FactoryDoor1BlockEntity;
import hu.zennerel.model.FactoryDoor1Model;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class FactoryDoor1Renderer extends FrameClippedDoorRenderer<FactoryDoor1BlockEntity> {

    public FactoryDoor1Renderer() {
        super(
                new FactoryDoor1Model(),
                -0.5F,
                3.5F,
                0.0F,
                3.0F,
                "bone"
        );
    }

    @Override
    public RenderType getRenderType(
            FactoryDoor1BlockEntity animatable,
            ResourceLocation texture,
            MultiBufferSource bufferSource,
            float partialTick
    ) {
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    @Override
    public boolean m_5932_(FactoryDoor1BlockEntity blockEntity) {
        // This and the render distance are read from the config on every call.
        return ModConfig.RENDER_OFF_SCREEN.get();
    }

    @Override
    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }
}
