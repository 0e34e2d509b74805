/*
 * Renders the G3Door3x3 block entity through FrameClippedDoorRenderer, reading off-screen
 * rendering and view distance from ModConfig.
 */
package hu.zennerel.renderer;

import hu.zennerel.ModConfig;
import hu.zennerel.blockentity.G3Door3x3BlockEntity;
import hu.zennerel.model.G3Door3x3Model;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class G3Door3x3Renderer extends FrameClippedDoorRenderer<G3Door3x3BlockEntity> {
    public G3Door3x3Renderer() {
        // The extents -1.5 to 1.5 and 0 to 3 each span three blocks, and only the bones part1 and
        // part2 are named.
        super(new G3Door3x3Model(), -1.5F, 1.5F, 0, 3, "part1", "part2");
    }

    @Override
    public RenderType getRenderType(G3Door3x3BlockEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Uses the animatable's own texture location and ignores the texture argument.
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    @Override
    public boolean m_5932_(G3Door3x3BlockEntity blockEntity) {
        return ModConfig.RENDER_OFF_SCREEN.get();
    }
    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }
}
