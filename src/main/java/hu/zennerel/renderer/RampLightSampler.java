/*
 * Light sampler for the ramp: while closed reports true, faces with y in -0.001..1.2 are sent to y
 * = 1.5 or y = -0.5; otherwise the base sampler is used.
 */
package hu.zennerel.renderer;

import java.util.function.BooleanSupplier;

import org.joml.Vector3f;

final class RampLightSampler extends DoorLightSampler {
	private final BooleanSupplier closed;

	RampLightSampler(LightLookup light, BooleanSupplier closed) {
		super(light);
		this.closed = closed;
	}

	@Override
	int sampleSurface(float x, float y, float z, Vector3f normal) {
		if (closed.getAsBoolean() && y >= -0.001F && y <= 1.2F) {
			if (normal.y > 0.001F) return sample(x, 1.5F, z);
			// Every face that does not point up, sideways ones included, shifts by the normal's x
			// and z; normal (1, 0, 0) at x = 0.9 samples (1.9, -0.5, z).
			return sample(x + normal.x, -0.5F, z + normal.z);
		}
		return super.sampleSurface(x, y, z, normal);
	}
}
