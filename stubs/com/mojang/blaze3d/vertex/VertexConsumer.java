// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: only the members this mod calls, worked out from its callers.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Receives vertices element by element: position, colour, texture uv, overlay, light, normal,
 * then m_5752_ ends the vertex.
 */
public interface VertexConsumer {
    /** Position. */
    VertexConsumer m_5483_(double x, double y, double z);

    /** Colour, 0..255 per channel. */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** Texture coordinates. */
    VertexConsumer m_7421_(float u, float v);

    /** Overlay coordinates. */
    VertexConsumer m_7122_(int u, int v);

    /** Light coordinates (block light, sky light). */
    VertexConsumer m_7120_(int u, int v);

    /** Normal. */
    VertexConsumer m_5601_(float x, float y, float z);

    /** Ends the current vertex. */
    void m_5752_();

    /** Sets a colour used for every following vertex. */
    void m_7404_(int red, int green, int blue, int alpha);

    /** Clears the colour set by m_7404_. */
    void m_141991_();

    /** Colour, 0..1 per channel. */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** Position transformed by the pose matrix. */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f position = pose.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(position.x, position.y, position.z);
    }

    /** Normal transformed by the normal matrix. */
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        Vector3f transformed = normal.transform(new Vector3f(x, y, z));
        return m_5601_(transformed.x, transformed.y, transformed.z);
    }
}
