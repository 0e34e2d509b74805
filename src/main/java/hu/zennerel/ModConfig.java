/*
 * Builds one ForgeConfigSpec in a static initializer with two entries under a rendering section,
 * and exposes the spec plus typed handles; the spec must be registered before the handles are
 * read.
 */
package hu.zennerel;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ModConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue DOOR_RENDER_DISTANCE;

    public static final ForgeConfigSpec.BooleanValue RENDER_OFF_SCREEN;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("rendering");
        DOOR_RENDER_DISTANCE = builder
                .comment("Maximum animated door render distance in blocks. Restart the game after editing.")
                .defineInRange("doorRenderDistance", 96, 16, 512);
        RENDER_OFF_SCREEN = builder
                .comment("Render doors outside the camera frustum. Normally leave false for better FPS.")
                .define("renderOffScreen", false);
        builder.pop();

        SPEC = builder.build();
    }

    private ModConfig() {
    }
}
