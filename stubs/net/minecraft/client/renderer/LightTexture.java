// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture: only the members this mod calls, worked out from its callers.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Packs block light (0..15) and sky light (0..15) into one light value. */
    public static int m_109885_(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
