/*
 * Draws the second lab door through FrameClippedDoorRenderer, clipping its main bone. preRender
 * half-turns the pose about the block centre unless the MIRRORED property is set, then calls the
 * base class; the render type comes from the block entity's texture and the visibility limits from
 * ModConfig.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import hu.zennerel.ModConfig;
import hu.zennerel.block.LabDoor2Block;
import hu.zennerel.blockentity.LabDoor2BlockEntity;
import hu.zennerel.model.LabDoor2Model;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public class LabDoor2Renderer extends FrameClippedDoorRenderer<LabDoor2BlockEntity> {

	public LabDoor2Renderer() {
		// The bounds and bone name are handed to FrameClippedDoorRenderer unchanged.
		super(new LabDoor2Model(), -0.5F, 0.5F, 0.0F, 2.0F, "main");
	}

	@Override
	public RenderType getRenderType(LabDoor2BlockEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
		// Uses the animatable's own texture and ignores the texture argument.
		return RenderType.m_110458_(getTextureLocation(animatable));
	}

	/**
	 * Turns the model half a turn around the block's centre unless the block
	 * state marks the door as mirrored.
	 */
	@Override
	public void preRender(PoseStack poseStack, LabDoor2BlockEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource,
						  VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
						  float red, float green, float blue, float alpha) {
		// MIRRORED is looked up in the block state on each frame, so nothing about it is stored in
		// the renderer.
		if (!animatable.m_58900_().m_61143_(LabDoor2Block.MIRRORED)) {
			// Translating by (1,0,1) before the 180 degree turn pivots about the block centre:
			// corner (0,0,0) ends at (1,0,1), and (1,0,1) ends at (0,0,0).
			poseStack.m_252880_(1.0F, 0.0F, 1.0F);
			// Because the translation was pushed first, the rotation acts on points before it, and
			// the translation then carries the turned model back into the cell.
			poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		}
		// super.preRender is reached either way; for a mirrored door the pose arrives untouched.
		super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
	}

	@Override
	public boolean m_5932_(LabDoor2BlockEntity blockEntity) {
		// Both config values are read on every call, so changes apply without recreating the
		// renderer.
		return ModConfig.RENDER_OFF_SCREEN.get();
	}

	@Override
	public int m_142163_() {
		return ModConfig.DOOR_RENDER_DISTANCE.get();
	}
}
