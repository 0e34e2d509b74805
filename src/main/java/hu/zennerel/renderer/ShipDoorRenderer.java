/*
 * Renders the ship door block entity through the locally lit base with its fixed model, using the
 * entity's resolved texture and taking off-screen rendering and view distance from the mod config.
 */
package hu.zennerel.renderer;

import hu.zennerel.ModConfig;
import hu.zennerel.blockentity.ShipDoorBlockEntity;
import hu.zennerel.model.ShipDoorModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class ShipDoorRenderer extends LocallyLitDoorRenderer<ShipDoorBlockEntity> {
    public ShipDoorRenderer() {
        super(new ShipDoorModel());
    }

    /**
     * Ignores the texture argument and builds the render type from getTextureLocation instead.
     */
    @Override
    public RenderType getRenderType(ShipDoorBlockEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    @Override
    public boolean m_5932_(ShipDoorBlockEntity blockEntity) {
        return ModConfig.RENDER_OFF_SCREEN.get();
    }

    /**
     * The config value is queried on each call rather than stored.
     */
    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }
}
