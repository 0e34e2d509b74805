/*
 * Works out where a rider's feet should rest on a ramp whose moving part changes pose, and which
 * recent pose still holds the rider up. The moving-cell boxes for each facing and pose are built
 * once and cached. surface picks the highest box top that overlaps a body on X and Z inside a
 * height band. follow compares the old and new pose through surface to give a snap height, or NaN
 * to leave the rider alone. History keeps six ticks of pose-lowering changes so collisionPose can
 * find an older pose the body still stands on.
 */
package hu.zennerel.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RampSurfaceContact {
    private static final double EPS = 1.0e-5;
    private static final Map<String, List<AABB>> BOXES = new HashMap<>();

    private RampSurfaceContact() {}

    /**
     * Flattens every moving cell's shape into boxes moved by that cell's position key, so callers
     * test one flat list; the cached list cannot be modified.
     */
    private static synchronized List<AABB> boxes(Direction facing, int pose) {
        return BOXES.computeIfAbsent(facing + ":" + pose, key -> {
            List<AABB> result = new ArrayList<>();
            RampGeometry.movingCells(facing, pose).forEach((p, s) -> {
                for (AABB b : s.m_83299_()) result.add(b.m_82338_(p));
            });
            return List.copyOf(result);
        });
    }

    /**
     * Returns the highest top within [low - EPS, high + EPS] among boxes overlapping the body by
     * more than EPS on X and Z, or NaN when none qualifies. Example: band 0.87 to 1.13 with
     * overlapping tops 0.5, 1.0 and 1.25 gives 1.0.
     */
    public static double surface(Direction facing, int pose, AABB body, double low, double high) {
        double top = Double.NaN;
        for (AABB b : boxes(facing, pose)) {
            if (body.f_82291_ <= b.f_82288_ + EPS || body.f_82288_ >= b.f_82291_ - EPS
                    || body.f_82293_ <= b.f_82290_ + EPS || body.f_82290_ >= b.f_82293_ - EPS)
                continue;
            if (b.f_82292_ >= low - EPS && b.f_82292_ <= high + EPS
                    && (!Double.isFinite(top) || b.f_82292_ > top)) top = b.f_82292_;
        }
        return top >= low - EPS && top <= high + EPS ? top : Double.NaN;
    }

    /**
     * Gives the Y a rider's feet should be set to so it moves with the ramp from pose before to
     * pose after, or NaN when the rider should not be carried.
     */
    public static double follow(Direction facing, int before, int after,
                                AABB previous, AABB current, boolean jumping) {
        // Only lowering or unchanged poses are followed; a jump, or a move of more than 1.5 on X
        // or Z since the previous box, ends following.
        if (jumping || after > before || Math.abs(current.f_82288_ - previous.f_82288_) > 1.5
                || Math.abs(current.f_82290_ - previous.f_82290_) > 1.5
        ) return Double.NaN;
        double old = surface(facing, before, previous, previous.f_82289_ - 0.13,
                previous.f_82289_ + 0.13);
        if (!Double.isFinite(old) || current.f_82289_ < old - 0.6) return Double.NaN;

        double rise = RampRiderMotion.lift(facing, before, after, previous);
        // The band reaches from 0.6 below the old surface to 0.6 above it plus the reported rise.
        // Example: old 2.0, rise 0, a top at 1.75 and current feet at 1.8 pass both checks and
        // give 1.75 + EPS.
        double top = surface(facing, after, current, old - 0.6, old + rise + 0.6);
        if (!Double.isFinite(top) || current.f_82289_ > top + 0.6) return Double.NaN;
        // When the ramp top is below the feet, a fixed box that overlaps the body, rises above the
        // ramp top and lies within 0.13 of the feet means the rider stands on fixed geometry, so
        // no snap is given.
        if (top < current.f_82289_ - 0.001) for (var entry : RampGeometry.fixedCells(facing).entrySet())
            for (AABB local : entry.getValue().m_83299_()) {
                AABB b = local.m_82338_(entry.getKey());
                if (current.f_82291_ > b.f_82288_ + EPS && current.f_82288_ < b.f_82291_ - EPS
                        && current.f_82293_ > b.f_82290_ + EPS && current.f_82290_ < b.f_82293_ - EPS
                        && b.f_82292_ > top + EPS && Math.abs(b.f_82292_ - current.f_82289_) < .13
                ) return Double.NaN;
            }
        return top + EPS;
    }

    /** Recent closing ramp poses, used to keep riders supported for a few ticks. */
    public static final class History {
        private final Deque<Sample> poses = new ArrayDeque<>();
        private long lastClosing = Long.MIN_VALUE, checkedTick = Long.MIN_VALUE;
        private int checkedPose;
        private Direction checkedFacing;
        private AABB checkedBody;
        private int checkedContactPose = -1;
        private final Map<Object, Validation> validations = new WeakHashMap<>();

        private record Sample(long tick, int pose) {}
        private record Validation(long tick, int current, AABB start, int pose) {}

        /**
         * Only changes where the pose number drops are kept; both caches are dropped so answers
         * from before the change are not reused.
         */
        public void record(long tick, int before, int after) {
            if (after >= before) return;
            lastClosing = tick;
            checkedBody = null;
            validations.clear();
            poses.addLast(new Sample(tick, before));
            poses.addLast(new Sample(tick, after));
            prune(tick);
        }

        /**
         * Only the front is tested, so this relies on samples being appended in tick order.
         */
        private void prune(long tick) {
            while (!poses.isEmpty() && (tick < poses.getFirst().tick || tick - poses.getFirst().tick > 6))
                poses.removeFirst();
        }

        public boolean active(long tick) {
            prune(tick);
            return lastClosing != Long.MIN_VALUE && tick >= lastClosing && tick - lastClosing <= 6;
        }

        public boolean supports(long tick, Direction facing, int current, AABB body) {
            return collisionPose(tick, facing, current, body) >= 0;
        }

        /**
         * Reuses a rider's validation within the same tick and pose while the body stays close
         * to where it was validated; a rider that moved too far gets no contact pose.
         */
        public int collisionPose(Object rider, long tick, Direction facing,
                                 int current, AABB body) {
            if (!active(tick)) { validations.clear(); return -1; }
            Validation validation = validations.get(rider);
            if (validation != null && validation.tick == tick && validation.current == current) {
                // Example: within the tick a validated body may drift up to 1.5 on X or Z and 0.6
                // on Y from where it was validated before it loses its pose.
                if (Math.abs(body.f_82288_ - validation.start.f_82288_) <= 1.5
                        && Math.abs(body.f_82290_ - validation.start.f_82290_) <= 1.5
                        && Math.abs(body.f_82289_ - validation.start.f_82289_) <= .6
                ) return validation.pose;
                validations.remove(rider);
                return -1;
            }
            int pose = collisionPose(tick, facing, current, body);
            if (pose >= 0) validations.put(rider, new Validation(tick, current, body, pose));
            return pose;
        }

        /**
         * Among recorded poses at or above current, picks the one whose surface lies from about
         * 0.13 below the feet to just above them; the highest top wins and a tie within EPS goes
         * to the lower pose. Repeated calls with the same tick, pose, facing and an equal body
         * reuse the last answer.
         */
        public int collisionPose(long tick, Direction facing, int current, AABB body) {
            if (!active(tick)) return -1;
            if (checkedTick == tick && checkedPose == current &&
                    checkedFacing == facing && body.equals(checkedBody)) return checkedContactPose;

            checkedTick = tick;
            checkedPose = current;
            checkedFacing = facing;
            checkedBody = body;
            checkedContactPose = -1;
            double best = Double.NEGATIVE_INFINITY;
            for (Sample sample : poses) {
                if (sample.pose < current) continue;
                double top = surface(facing, sample.pose, body, body.f_82289_ - .13, body.f_82289_ + EPS);
                if (!Double.isFinite(top)) continue;
                if (top > best + EPS || Math.abs(top - best) <= EPS &&
                        (checkedContactPose < 0 || sample.pose < checkedContactPose)) {
                    best = top;
                    checkedContactPose = sample.pose;
                }
            }
            return checkedContactPose;
        }
    }

    /** Fixed cell shape combined with the moving shape cut off at the rider's feet. */
    public static VoxelShape delayedPlayerShape(Direction facing, int pose,
                                                BlockPos cell, double feet) {
        VoxelShape fixed = RampGeometry.fixedCells(facing).getOrDefault(cell, Shapes.m_83040_());
        VoxelShape moving = RampGeometry.movingCells(facing, pose).getOrDefault(cell, Shapes.m_83040_());
        // Feet height inside the cell: at or below 0 the moving part is dropped, between 0 and 1
        // it is cut to that height, from 1 up it stays whole. Example: feet 65.4 in cell y 65 keep
        // the lowest 0.4.
        double top = feet - cell.m_123342_();
        if (top <= 0) moving = Shapes.m_83040_();
        else if (top < 1) moving = Shapes.m_83113_(moving,
                Shapes.m_83048_(0, 0, 0, 1, top, 1), BooleanOp.f_82689_);
        return Shapes.m_83110_(fixed, moving);
    }
}
