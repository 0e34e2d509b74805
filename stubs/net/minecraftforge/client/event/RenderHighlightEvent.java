// Stand-in for Forge's net.minecraftforge.client.event.RenderHighlightEvent: only the members this mod calls, worked out from its callers.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.BlockHitResult;

/** Fired before the outline of the targeted block is drawn; cancelling it skips the vanilla outline. */
public abstract class RenderHighlightEvent extends net.minecraftforge.eventbus.api.Event {
    @Override
    public boolean isCancelable() {
        return true;
    }

    /** The player is looking at a block. */
    public static class Block extends RenderHighlightEvent {
        private final Camera camera;
        private final BlockHitResult target;
        private final PoseStack poseStack;
        private final MultiBufferSource multiBufferSource;

        public Block(Camera camera, BlockHitResult target, PoseStack poseStack, MultiBufferSource multiBufferSource) {
            this.camera = camera;
            this.target = target;
            this.poseStack = poseStack;
            this.multiBufferSource = multiBufferSource;
        }

        public Camera getCamera() {
            return camera;
        }

        public BlockHitResult getTarget() {
            return target;
        }

        public PoseStack getPoseStack() {
            return poseStack;
        }

        public MultiBufferSource getMultiBufferSource() {
            return multiBufferSource;
        }
    }
}
