/*
 * Works like G3Door3x3Renderer but for the V2 block entity, with slightly wider extents and four
 * named bones. Off-screen rendering and view distance come from ModConfig.
 */
package hu.zennerel.renderer;

import hu.zennerel.ModConfig;
import hu.zennerel.blockentity.G3Door3x3V2BlockEntity;
import hu.zennerel.model.G3Door3x3V2Model;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class G3Door3x3V2Renderer extends FrameClippedDoorRenderer<G3Door3x3V2BlockEntity> {
    public G3Door3x3V2Renderer() {
        // Each extent reaches 0.00625 past the three-block span, for example 1.5 + 0.00625 =
        // 1.50625.
        super(new G3Door3x3V2Model(), -1.50625F, 1.50625F, -0.00625F, 3.00625F, "part1", "part2",
                "part3", "part4");
    }

    @Override
    public RenderType getRenderType(G3Door3x3V2BlockEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The texture comes from getTextureLocation, not from the texture argument.
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    @Override
    public boolean m_5932_(G3Door3x3V2BlockEntity blockEntity) {
        return ModConfig.RENDER_OFF_SCREEN.get();
    }
    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }
}
