// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderer: only the members this mod calls, worked out from its callers.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Draws one kind of block entity. */
public interface BlockEntityRenderer<T extends BlockEntity> {
    /** Draws the block entity; the pose stack starts at the block's corner. */
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay);

    /** Whether to draw even when the block's box is out of view. */
    default boolean m_5932_(T blockEntity) {
        return false;
    }

    /** How far away, in blocks, the block entity is still drawn. */
    default int m_142163_() {
        return 64;
    }
}
