// Stand-in for Minecraft's net.minecraft.client.Camera: only the members this mod calls, worked out from its callers.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the view is rendered from. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;

    /** The camera's position in the world. */
    public Vec3 m_90583_() {
        return position;
    }

    /** Moves the camera (set by the host). */
    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
