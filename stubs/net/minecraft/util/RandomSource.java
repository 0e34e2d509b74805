// Stand-in for Minecraft's net.minecraft.util.RandomSource: only the members this mod calls, worked out from its callers.
package net.minecraft.util;

import java.util.Random;

/** A seedable random source backed by java.util.Random. */
public interface RandomSource {
    /** A source with the given seed. */
    static RandomSource m_216335_(long seed) {
        return new JavaRandomSource(seed);
    }

    /** Restarts the sequence from the given seed. */
    void m_188584_(long seed);

    /** A float in [0, 1). */
    float m_188501_();

    final class JavaRandomSource implements RandomSource {
        private final Random random;

        JavaRandomSource(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public void m_188584_(long seed) {
            random.setSeed(seed);
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }
    }
}
