// Stand-in for GeckoLib's software.bernie.geckolib.renderer.GeoBlockRenderer: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws a GeckoLib block entity. One frame: defaultRender pushes the pose, picks the render type
 * and buffer, then runs preRender, actuallyRender (runs the animation controllers, centres the model
 * on the block, turns it to the block's facing and draws every top-level bone), the render layers,
 * and pops. The centring and turn stay on the pose for the layers; a re-render skips them.
 */
public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements GeoRenderer<T>, BlockEntityRenderer<T> {
    /** The overlay of a block: no hurt tint, no white flash. */
    private static final int NO_OVERLAY = 10 << 16;

    private final GeoModel<T> model;
    private final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    private T animatable;
    /** The pose the bones are drawn from: block centre, turned to the facing, set by actuallyRender. */
    protected Matrix4f modelRenderTranslations = new Matrix4f();

    public GeoBlockRenderer(GeoModel<T> model) {
        this.model = model;
    }

    /** The block entity being drawn (the last one drawn, between frames). */
    public T getAnimatable() {
        return animatable;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    /** Adds a layer drawn after the model each frame. */
    public GeoBlockRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    @Override
    public void render(T animatable, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        this.animatable = animatable;
        defaultRender(poseStack, animatable, bufferSource, null, null, 0, partialTick, packedLight);
    }

    /** One frame; a null render type or buffer is taken from getRenderType and the buffer source. */
    public void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType,
            VertexConsumer buffer, float yaw, float partialTick, int packedLight) {
        poseStack.m_85836_();
        BakedGeoModel bakedModel = model.getBakedModel(model.getModelResource(animatable));
        if (renderType == null) renderType = getRenderType(animatable, getTextureLocation(animatable), bufferSource, partialTick);
        if (buffer == null) buffer = bufferSource.m_6299_(renderType);
        preRender(poseStack, animatable, bakedModel, bufferSource, buffer, false, partialTick, packedLight, NO_OVERLAY, 1, 1, 1, 1);
        actuallyRender(poseStack, animatable, bakedModel, renderType, bufferSource, buffer, false, partialTick, packedLight, NO_OVERLAY, 1, 1, 1, 1);
        // GeckoLib's defaultRender also calls postRender and renderFinal and fires its pre- and
        // post-render events around these steps; this one does none of that.
        for (GeoRenderLayer<T> layer : renderLayers) {
            layer.render(poseStack, animatable, bakedModel, renderType, bufferSource, buffer, partialTick, packedLight, NO_OVERLAY);
        }
        poseStack.m_85849_();
    }

    /** Called before the model is drawn; does nothing by default. */
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
    }

    /**
     * Draws the model. On the main pass it first runs the animation controllers, moves to the block
     * centre (0.5, 0, 0.5) and turns to the facing.
     */
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        if (!isReRender) {
            this.model.handleAnimations(animatable, partialTick);
            poseStack.m_85837_(0.5, 0, 0.5);
            rotateBlock(getFacing(animatable), poseStack);
        }
        this.modelRenderTranslations = new Matrix4f(poseStack.m_85850_().m_252922_());
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    @Override
    public void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable,
            RenderType renderType, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        preRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }

    @Override
    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        // Only the bone's rotation about its pivot is applied here; GeckoLib also applies the
        // bone's position offset and scale, and it skips the cubes of a hidden bone and the
        // children of a bone that hides them.
        turnAbout(poseStack, bone.getPivotX(), bone.getPivotY(), bone.getPivotZ(), bone.getRotX(), bone.getRotY(), bone.getRotZ());
        renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight,
            int packedOverlay, float red, float green, float blue, float alpha) {
        for (GeoCube cube : bone.getCubes()) {
            poseStack.m_85836_();
            renderCube(poseStack, cube, buffer, packedLight, packedOverlay, red, green, blue, alpha);
            poseStack.m_85849_();
        }
    }

    /** Draws the cube's faces, turned about its pivot. */
    public void renderCube(PoseStack poseStack, GeoCube cube, VertexConsumer buffer, int packedLight,
            int packedOverlay, float red, float green, float blue, float alpha) {
        Vec3 pivot = cube.pivot();
        Vec3 rotation = cube.rotation();
        turnAbout(poseStack, (float) pivot.f_82479_, (float) pivot.f_82480_, (float) pivot.f_82481_,
                (float) rotation.f_82479_, (float) rotation.f_82480_, (float) rotation.f_82481_);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normalMatrix = poseStack.m_85850_().m_252943_();
        for (GeoQuad quad : cube.quads()) {
            if (quad == null) continue;
            Vector3f normal = normalMatrix.transform(new Vector3f(quad.normal()));
            createVerticesOfQuad(quad, pose, normal, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }

    /** Emits the quad's four vertices. */
    public void createVerticesOfQuad(GeoQuad quad, Matrix4f pose, Vector3f normal, VertexConsumer buffer,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        for (GeoVertex vertex : quad.vertices()) {
            Vector3f position = vertex.position();
            Vector4f posed = pose.transform(new Vector4f(position.x, position.y, position.z, 1.0F));
            buffer.m_5483_(posed.x, posed.y, posed.z)
                    .m_85950_(red, green, blue, alpha)
                    .m_7421_(vertex.texU(), vertex.texV())
                    .m_7122_(packedOverlay & 0xFFFF, packedOverlay >>> 16)
                    .m_7120_(packedLight & 0xFFFF, packedLight >>> 16)
                    .m_5601_(normal.x, normal.y, normal.z)
                    .m_5752_();
        }
    }

    /** The block's horizontal facing, NORTH when it has none. */
    protected Direction getFacing(T animatable) {
        // Only the horizontal facing is read here; GeckoLib also reads DirectionalBlock's six-way
        // facing before it falls back to NORTH.
        BlockState state = animatable.m_58900_();
        return state.m_61138_(HorizontalDirectionalBlock.f_54117_) ? state.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH;
    }

    /** Turns the model about y to the facing: north 0, west 90, south 180, east 270 degrees. */
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        // Up and down make no turn here, unlike GeckoLib, which turns the model a quarter turn
        // about x for each.
        switch (facing) {
            case SOUTH -> poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            case WEST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            case EAST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(270.0F));
            default -> { }
        }
    }

    /** Turns the pose about the pivot, z then y then x, in radians. */
    private static void turnAbout(PoseStack poseStack, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
        if (rotX == 0 && rotY == 0 && rotZ == 0) return;
        poseStack.m_252880_(pivotX, pivotY, pivotZ);
        poseStack.m_252781_(new Quaternionf().rotationZYX(rotZ, rotY, rotX));
        poseStack.m_252880_(-pivotX, -pivotY, -pivotZ);
    }
}
