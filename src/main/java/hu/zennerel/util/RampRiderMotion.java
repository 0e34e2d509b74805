/*
 * Works out how far an entity standing on a closing ramp must rise, and applies that rise. carry
 * collects nearby entities, lift adds up the per-pose rise in coordinates relative to the
 * controller, and the rise collision allows is applied through the Rider adapter. Pose boxes are
 * built once for each facing and progress and then cached.
 */
package hu.zennerel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Lifts entities resting on a ramp's moving surface. */
public final class RampRiderMotion {
    /**
     * How far a box top may sit from the feet and still count as support, and how far below the
     * old support a new top may be.
     */
    private static final double FOOT_RECOVERY = 0.125D;
    private static final Map<String, List<AABB>> BOXES = new HashMap<>();

    private RampRiderMotion() {}

    /**
     * The cache key is the facing and progress as text. The method is synchronized because the
     * cache is a plain HashMap shared by every caller. Each cell's boxes are shifted by that
     * cell's offset, so every box shares the controller's frame.
     */
    private static synchronized List<AABB> boxes(Direction facing, int progress) {
        return BOXES.computeIfAbsent(facing + ":" + progress, key -> {
            List<AABB> result = new ArrayList<>();
            RampGeometry.cells(facing, progress).forEach((pos, shape) -> {
                for (AABB box : shape.m_83299_()) result.add(box.m_82338_(pos));
            });
            return List.copyOf(result);
        });
    }

    /**
     * Checks horizontal overlap only, since height is handled by the callers. Faces that only
     * touch, within 1e-7, do not count as overlapping.
     */
    private static boolean overlaps(AABB first, AABB second) {
        return first.f_82291_ > second.f_82288_ + 1.0e-7 && first.f_82288_ < second.f_82291_ - 1.0e-7
                && first.f_82293_ > second.f_82290_ + 1.0e-7 && first.f_82290_ < second.f_82293_ - 1.0e-7;
    }

    /**
     * Sums the lift of every single-pose step between the two poses, so no step is skipped.
     */
    public static double lift(Direction facing, int before, int after, AABB body) {
        // Only a falling pose (closing) lifts anything.
        if (after >= before) return 0.0D;
        double total = 0.0D;
        // Each step checks the body already raised by the lift so far. For example, going from
        // pose 5 to pose 3 runs 5 to 4, then 4 to 3 from the new height.
        for (int frame = before; frame > after; frame--)
            total += stepLift(facing, frame, frame - 1, body.m_82386_(0.0D, total, 0.0D));
        return total;
    }

    private static double stepLift(Direction facing, int before, int after, AABB body) {
        // Support is the highest top face at the old pose that overlaps the body and lies within
        // 0.125 of the feet. With no support the entity is not resting on the ramp, and nothing
        // rises.
        double support = Double.NEGATIVE_INFINITY;
        for (AABB box : boxes(facing, before)) {
            if (overlaps(body, box) && box.f_82292_ <= body.f_82289_ + FOOT_RECOVERY
                    && box.f_82292_ >= body.f_82289_ - FOOT_RECOVERY)
                support = Math.max(support, box.f_82292_);
        }
        if (!Double.isFinite(support)) return 0.0D;

        // Raise to the highest top face within reach of the feet.
        double top = body.f_82289_;
        for (AABB box : boxes(facing, after)) {
            // New tops must be no lower than support minus 0.125 and no higher than feet plus
            // 0.40. For example, with feet and support at 0.5, a top at 0.75 gives 0.25001, while
            // a top at 0.95 is out of reach.
            if (overlaps(body, box) && box.f_82292_ >= support - FOOT_RECOVERY
                    && box.f_82292_ <= body.f_82289_ + 0.40D)
                top = Math.max(top, box.f_82292_);
        }
        // The extra 1e-5 lifts the feet just clear of the face they land on.
        return top > body.f_82289_ ? top - body.f_82289_ + 1.0e-5D : 0.0D;
    }

    public static void carry(Level level, BlockPos main, Direction facing, int before, int after) {
        if (after >= before) return;
        // Searches a box reaching 9 blocks sideways and 6 up and down from the controller block.
        // Which entities qualify depends on carriesHere.
        for (Entity rider : level.m_6249_((Entity) null, new AABB(main).m_82377_(9.0D, 6.0D, 9.0D),
                entity -> !entity.m_5833_() && !entity.f_19794_ && !entity.m_20159_()
                        && carriesHere(level.m_5776_(), entity instanceof Player,
                        entity.m_6109_()))) {
            double lift = lift(facing, before, after, rider.m_20191_()
                    .m_82386_(-main.m_123341_(), -main.m_123342_(), -main.m_123343_()));
            if (lift <= 0.0D) continue;
            Vec3 wanted = new Vec3(0.0D, lift, 0.0D);
            // Collision limits the lift, so a rider under a ceiling rises only as far as it can.
            // Anything under 1e-7 is skipped.
            Vec3 allowed = Entity.m_198894_(rider, wanted, rider.m_20191_(), level,
                    level.m_183134_(rider, rider.m_20191_().m_82369_(wanted)));
            double rise = allowed.f_82480_;
            if (rise <= 1.0e-7D) continue;
            // The entity is wrapped in a Rider, so applyLift reaches it only through that
            // interface.
            applyLift(new Rider() {
                @Override public Vec3 position() { return rider.m_20182_(); }

                @Override public Vec3 velocity() { return rider.m_20184_(); }

                @Override public void position(Vec3 pos) {
                    rider.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                }

                @Override public void velocity(Vec3 velocity) { rider.m_20256_(velocity); }

                @Override public void supported() {
                    rider.f_19789_ = 0.0F;
                    rider.m_6853_(true);
                }
            }, rise);
        }
    }

    /** On the client only locally controlled entities are carried; on the server every entity but players. */
    static boolean carriesHere(boolean clientSide, boolean player, boolean locallyControlled) {
        // On the client only locally controlled entities qualify, players included. On the server
        // every entity except players qualifies, since players are moved on their own client.
        return clientSide ? locallyControlled : !player;
    }

    /** Moves the rider up, keeping its horizontal velocity and stopping any fall. */
    static void applyLift(Rider rider, double rise) {
        // Only the rise is added to position, and horizontal velocity is kept. Downward speed is
        // cleared, so the rider does not keep falling into the raised surface.
        if (rise <= 1.0e-7D) return;
        Vec3 pos = rider.position();
        Vec3 velocity = rider.velocity();
        rider.position(new Vec3(pos.f_82479_, pos.f_82480_ + rise, pos.f_82481_));
        if (velocity.f_82480_ < 0.0D) rider.velocity(new Vec3(velocity.f_82479_, 0.0D, velocity.f_82481_));
        rider.supported();
    }

    /**
     * The minimal view of an entity that applyLift needs: reading and setting position and
     * velocity, and marking it as standing on something.
     */
    interface Rider {
        Vec3 position();

        Vec3 velocity();

        void position(Vec3 pos);

        void velocity(Vec3 velocity);

        void supported();
    }
}
