/*
 * Adds frame clipping to the locally lit door renderer. A bone counts as moving when its own name
 * or any ancestor's name is among the moving roots. The cubes of a moving bone are drawn through a
 * DoorFrameClipConsumer built from the current modelRenderTranslations and the configured bounds.
 * The per-bone answer is memoised in a weak map, so entries go away once a bone is no longer
 * referenced.
 */
package hu.zennerel.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public abstract class FrameClippedDoorRenderer<T extends BlockEntity & GeoAnimatable> extends LocallyLitDoorRenderer<T> {
    private final float minX;
    private final float maxX;
    private final float minY;
    private final float maxY;
    private final Set<String> movingRoots;

    private final Map<GeoBone, Boolean> movingBones = new WeakHashMap<>();

    private boolean isMovingBone(GeoBone bone) {
        for (GeoBone current = bone; current != null; current = current.getParent()) {
            if (movingRoots.contains(current.getName())) return true;
        }
        return false;
    }

    protected FrameClippedDoorRenderer(GeoModel<T> model, float minX, float maxX, float minY, float maxY, String... movingRoots) {
        super(model);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // Set.of throws on duplicate or null names, so each root name may be passed only once.
        this.movingRoots = Set.of(movingRoots);
    }

    @Override
    public void renderCubesOfBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        boolean moving = movingBones.computeIfAbsent(bone, this::isMovingBone);
        // Skipping a buffer that is already a clip consumer avoids stacking a second clipper on
        // top of the first.
        if (moving && !(buffer instanceof DoorFrameClipConsumer)) {
            buffer = new DoorFrameClipConsumer(buffer, this.modelRenderTranslations, minX, maxX, minY, maxY);
        }
        super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
