// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: only the members this mod calls, worked out from its callers.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    /** The main camera. */
    public Camera m_109153_() {
        return mainCamera;
    }
}
