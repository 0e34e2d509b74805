/*
 * Replaces the light of each vertex with light sampled from the blocks around a door, for
 * subclasses that opt in through usesLocalLighting. defaultRender builds the state for one render:
 * the inverse of the current pose matrix and a sampler from createLightSampler. actuallyRender
 * then marks emissive re-renders, and renderCubesOfBone wraps each bone's buffer in
 * DoorLocalLightConsumer using that state. The three fields are shared instance state. Each
 * override saves them on entry and restores them in a finally block, so a nested or failing render
 * leaves the outer values intact.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

/** Samples the surrounding block light for animatable doors. */
public abstract class LocallyLitDoorRenderer<T extends BlockEntity & GeoAnimatable> extends GeoBlockRenderer<T> {
	private Matrix4f toBlock;
	private DoorLightSampler lighting;
	private boolean emissivePass;

	protected LocallyLitDoorRenderer(GeoModel<T> model) {
		super(model);
	}

	protected boolean usesLocalLighting() {
		return false;
	}

	protected DoorLightSampler createLightSampler(DoorLightSampler.LightLookup light) {
		return new DoorLightSampler(light);
	}

	@Override
	public void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType,
			VertexConsumer buffer, float yaw, float partialTick, int packedLight) {
		if (!usesLocalLighting()) {
			super.defaultRender(poseStack, animatable, bufferSource, renderType, buffer, yaw, partialTick, packedLight);
			return;
		}
		var previousToBlock = toBlock;
		var previousLighting = lighting;
		var previousEmissive = emissivePass;
		// Copied before invert() so the pose stack's own matrix is left as it is.
		toBlock = new Matrix4f(poseStack.m_85850_().m_252922_()).invert();
		Level level = animatable.m_58904_();
		BlockPos pos = animatable.m_58899_();
		// Without a level no sampler is made, and renderCubesOfBone then leaves buffers unwrapped.
		// The lookup returns 0 where m_46805_ is false; otherwise it packs the BLOCK and SKY layer
		// values at the offset position.
		lighting = level == null ? null : createLightSampler((x, y, z) -> {
			var block = pos.m_7918_(x, y, z);
			if (!level.m_46805_(block)) return 0;
			return LightTexture.m_109885_(level.m_45517_(LightLayer.BLOCK, block), level.m_45517_(LightLayer.SKY, block));
		});
		emissivePass = false;
		try {
			super.defaultRender(poseStack, animatable, bufferSource, renderType, buffer, yaw, partialTick, packedLight);
		} finally {
			toBlock = previousToBlock;
			lighting = previousLighting;
			emissivePass = previousEmissive;
		}
	}

	@Override
	public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
			MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
			int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		boolean previous = emissivePass;
		// A full-bright re-render is an emissive layer and keeps its own light.
		emissivePass = isReRender && packedLight == 15728880;
		try {
			super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer,
					isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
		} finally {
			emissivePass = previous;
		}
	}

	@Override
	public void renderCubesOfBone(PoseStack poseStack, GeoBone bone,
			VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		// The instanceof test keeps an already wrapped buffer from being wrapped twice; each bone
		// otherwise gets a new wrapper.
		if (lighting != null && !emissivePass && !(buffer instanceof DoorLocalLightConsumer))
			buffer = new DoorLocalLightConsumer(buffer, toBlock, lighting);
		super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, red, green, blue, alpha);
	}
}
