// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat: only the members this mod calls, worked out from its callers.
package com.mojang.blaze3d.vertex;

/**
 * Only a name here, with no vertex elements as in Minecraft's format.
 */
public class DefaultVertexFormat {
    /** Entity vertices: position, colour, uv, overlay, light, normal. */
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
}
