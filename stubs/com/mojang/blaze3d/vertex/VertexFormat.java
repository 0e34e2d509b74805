// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat: only the members this mod calls, worked out from its callers.
package com.mojang.blaze3d.vertex;

/** A named vertex layout; nothing is uploaded in this stand-in, so it carries only its name. */
public class VertexFormat {
    private final String name;

    VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Only QUADS here; Minecraft's Mode has more drawing modes.
     */
    public enum Mode { QUADS }
}
