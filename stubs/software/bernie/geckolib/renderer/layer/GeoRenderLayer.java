// Stand-in for GeckoLib's software.bernie.geckolib.renderer.layer.GeoRenderLayer: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/** Extra drawing a renderer runs after the model, at the model's pose. */
public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    /**
     * Unlike GeckoLib's layer, this one has no per-bone hook, so a layer is called only once per
     * frame, after the whole model.
     */
    private final GeoRenderer<T> renderer;

    public GeoRenderLayer(GeoRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public GeoRenderer<T> getRenderer() {
        return renderer;
    }

    /** The renderer's texture for the animatable. */
    protected ResourceLocation getTextureResource(T animatable) {
        return renderer.getTextureLocation(animatable);
    }

    /** Called once per frame after the model is drawn; draws nothing by default. */
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
    }
}
