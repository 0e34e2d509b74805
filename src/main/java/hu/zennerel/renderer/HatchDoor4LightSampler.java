package hu.zennerel.renderer;

import org.joml.Vector3f;

/** Lightmap lookup for the door-4 hatch; the wall variant also samples sideways. */
final class HatchDoor4LightSampler extends DoorLightSampler {
	private final boolean wall;

	/**
	 * The one-argument form builds the floor variant.
	 */
	HatchDoor4LightSampler(LightLookup light) {
		this(light, false);
	}

	HatchDoor4LightSampler(LightLookup light, boolean wall) {
		super(light);
		this.wall = wall;
	}

	@Override
	int sampleSurface(float x, float y, float z, Vector3f normal) {
		if (wall) {
			// Horizontal faces take light from the neighbouring block along their dominant axis.
			if (Math.abs(normal.x) > Math.abs(normal.y) && Math.abs(normal.x) > Math.abs(normal.z))
				return sample(normal.x > 0.0F ? 1.5F : -0.5F, y, z);
			if (Math.abs(normal.z) > Math.abs(normal.y))
				return sample(x, y, normal.z > 0.0F ? 1.5F : -0.5F);
		}
		// Unlike the door-3 hatch, every face with a vertical normal samples above or below,
		// whatever its height.
		if (normal.y > 0.001F) return sample(x, 1.5F, z);
		if (normal.y < -0.001F) return sample(x, -0.5F, z);
		return super.sampleSurface(x, y, z, normal);
	}
}
