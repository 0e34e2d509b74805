/*
 * Renders the security door block entity through GeckoLib, orienting it by its mount direction
 * before the superclass draws it. When the root base bone is rendered and
 * SecurityDoor3EdgeConnections finds contacts, that bone's buffer is wrapped in a
 * SecurityDoor3EdgeConsumer built from the contacts and modelRenderTranslations. Off-screen
 * rendering and view distance come from ModConfig.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.ModConfig;
import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.blockentity.SecurityDoor3BlockEntity;
import hu.zennerel.model.SecurityDoor3Model;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Renderer for the {@link SecurityDoor3BlockEntity} animation block.
 * Handles directional rotation based on block state.
 */
public class SecurityDoor3Renderer extends FrameClippedDoorRenderer<SecurityDoor3BlockEntity> {

    public SecurityDoor3Renderer() {
        super(new SecurityDoor3Model(), -0.6f, 0.6f, 0f, 8f, "p1");
    }

    @Override
    public RenderType getRenderType(SecurityDoor3BlockEntity animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTicks) {
        // The render type is chosen from the entity's texture alone; the other arguments are not
        // used.
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    /** Apply the mount direction transform before rendering. */
    @Override
    public void preRender(PoseStack poseStack, SecurityDoor3BlockEntity animatable, BakedGeoModel model,
                          MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        // The mount transform goes onto the stack before super.preRender, so whatever the
        // superclass adds is applied inside the mounted frame.
        SecurityDoor3RenderTransform.mount(poseStack, SecurityDoor3Block.getMountDirection(animatable.m_58900_()));
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender,
                        partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public void renderRecursively(PoseStack poses, SecurityDoor3BlockEntity entity, GeoBone bone,
                                  RenderType type, MultiBufferSource buffers, VertexConsumer buffer,
                                  boolean reRender, float partialTick, int light, int overlay,
                                  float red, float green, float blue, float alpha) {
        // Only the unparented bone named base triggers the contact search, not every bone in the
        // tree.
        if (bone.getParent() == null && "base".equals(bone.getName())) {
            List<SecurityDoor3EdgeAlignment.Contact> contacts =
                SecurityDoor3EdgeConnections.find(entity, bone);
            if (!contacts.isEmpty()) {
                // Route the model's vertices through the edge consumer for neighbouring contacts.
                buffer = new SecurityDoor3EdgeConsumer(buffer, modelRenderTranslations, contacts);
            }
        }
        // The buffer super receives for this bone is the wrapped one whenever contacts were found.
        super.renderRecursively(poses, entity, bone, type, buffers, buffer, reRender, partialTick, light, overlay, red, green, blue, alpha);
    }

    @Override
    public boolean m_5932_(SecurityDoor3BlockEntity blockEntity) {
        // Both settings are read from ModConfig on every call rather than cached here.
        return ModConfig.RENDER_OFF_SCREEN.get();
    }

    @Override
    public int m_142163_() {
        return ModConfig.DOOR_RENDER_DISTANCE.get();
    }
}
