// Stand-in for Forge's net.minecraftforge.client.event.RenderLevelStageEvent: only the members this mod calls, worked out from its callers.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

/** Fired at each stage of drawing the level. */
public class RenderLevelStageEvent extends net.minecraftforge.eventbus.api.Event {
    private final Stage stage;
    private final PoseStack poseStack;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack) {
        this.stage = stage;
        this.poseStack = poseStack;
    }

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public static class Stage {
        /** After the translucent blocks are drawn. */
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");

        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
