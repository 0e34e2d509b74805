/*
 * Clips a quad to the unit tile [u, u+1] by [v, v+1] in face-plane coordinates (slots 7 and 8),
 * one boundary at a time in the Sutherland–Hodgman manner. The polygon is passed back and forth
 * between two buffers. The result ends in secondBuffer, which polygon exposes and the next tile
 * call overwrites.
 */
package hu.zennerel.renderer;

final class FrameTileClipper {
    /**
     * Twelve slots are enough. Each clip of a convex polygon against one line adds at most one
     * vertex, so four boundaries grow four vertices to at most eight.
     */
    private final float[][] firstBuffer = new float[12][16];
    private final float[][] secondBuffer = new float[12][16];

    float[][] polygon() {
        return secondBuffer;
    }

    int tile(float[][] quad, int u, int v) {
        int count = clip(quad, 4, firstBuffer, 7, u, true);
        count = clip(firstBuffer, count, secondBuffer, 7, u + 1, false);
        count = clip(secondBuffer, count, firstBuffer, 8, v, true);
        return clip(firstBuffer, count, secondBuffer, 8, v + 1, false);
    }

    /**
     * Keeps the side where the axis value is at least boundary when minimum is true, and at most
     * boundary otherwise. Each crossing edge adds a point with all sixteen values interpolated and
     * the axis snapped exactly to boundary.
     */
    private static int clip(float[][] input, int count, float[][] output, int axis,
                            float boundary, boolean minimum) {
        if (count == 0) return 0;
        int size = 0;
        float[] previous = input[count - 1];
        boolean wasInside = minimum ? previous[axis] >= boundary : previous[axis] <= boundary;
        for (int index = 0; index < count; index++) {
            float[] current = input[index];
            boolean inside = minimum ? current[axis] >= boundary : current[axis] <= boundary;
            if (inside != wasInside) {
                float t = (boundary - previous[axis]) / (current[axis] - previous[axis]);
                float[] intersection = output[size++];
                for (int i = 0; i < 16; i++)
                    intersection[i] = previous[i] + t * (current[i] - previous[i]);
                intersection[axis] = boundary;
            }
            if (inside) System.arraycopy(current, 0, output[size++], 0, 16);
            previous = current;
            wasInside = inside;
        }
        return size;
    }
}
