// Stand-in for Minecraft's net.minecraft.client.renderer.RenderBuffers: only the members this mod calls, worked out from its callers.
package net.minecraft.client.renderer;

/** The client's shared buffers. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** The main buffer source. */
    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
