/*
 * Clips a four-vertex record array to an axis-aligned rectangle in four successive plane passes.
 * The passes alternate between two preallocated buffers, so no arrays are created per quad. Fields
 * 15 and 16 are the coordinates tested, and all 18 fields are interpolated at each crossing.
 */
package hu.zennerel.renderer;

final class FrameBoundsClipper {
    /**
     * Twelve slots leave headroom. Each pass over a convex polygon adds at most one vertex, so a
     * clipped quad has at most eight.
     */
    private final float[][] firstBuffer = new float[12][18];
    private final float[][] secondBuffer = new float[12][18];

    /**
     * The result is valid only until the next clip call, whose final pass writes into this same
     * buffer.
     */
    float[][] polygon() {
        return secondBuffer;
    }

    int clip(float[][] quad, float minX, float maxX, float minY, float maxY) {
        int count = plane(quad, 4, firstBuffer, 15, minX, true);
        count = plane(firstBuffer, count, secondBuffer, 15, maxX, false);
        count = plane(secondBuffer, count, firstBuffer, 16, minY, true);
        return plane(firstBuffer, count, secondBuffer, 16, maxY, false);
    }

    private static int plane(float[][] input, int count, float[][] output, int axis, float bound, boolean minimum) {
        if (count == 0) return 0;
        int size = 0;
        float[] previous = input[count - 1];
        boolean wasInside = minimum ? previous[axis] >= bound : previous[axis] <= bound;
        for (int index = 0; index < count; index++) {
            float[] current = input[index];
            boolean inside = minimum ? current[axis] >= bound : current[axis] <= bound;
            if (inside != wasInside) {
                float t = (bound - previous[axis]) / (current[axis] - previous[axis]);
                float[] point = output[size++];
                for (int i = 0; i < 18; i++) point[i] = previous[i] + t * (current[i] - previous[i]);
                point[axis] = bound;
            }
            if (inside) System.arraycopy(current, 0, output[size++], 0, 18);
            previous = current;
            wasInside = inside;
        }
        return size;
    }
}
