/*
 * Pushes living entities out of Security Door 3's moving shape while it animates between poses 60
 * and 120. The per-cell shapes from SecurityDoor3Geometry are merged into one door-local shape per
 * facing, mount and pose. Each step between two poses is cached as a frame holding the old shape,
 * the next shape, the newly filled volume and the next shape's boxes. push walks one pose at a
 * time and adds up the displacement along the mount direction. moveEntities tries that
 * displacement first, then escapes in the other directions, and moves each affected entity to a
 * spot free of collisions. It reports whether every entity that needed a push could be moved.
 */
package hu.zennerel.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SecurityDoor3EntityMotion {
    /**
     * Tolerance so that touching faces do not count as overlap, and so that each escape clears
     * boxes by a tiny margin.
     */
    private static final double EPS = 1.0e-5;

    private record Pose(Direction facing, Direction mount, int pose) {}
    private record Step(Pose before, int after) {}
    private record Frame(
            VoxelShape oldShape,
            VoxelShape next,
            VoxelShape added,
            List<AABB> boxes
    ) {}

    /**
     * Thread-safe caches with no eviction, keyed by pose and by pose step.
     */
    private static final Map<Pose, VoxelShape> SHAPES =
            new ConcurrentHashMap<>();
    private static final Map<Step, Frame> FRAMES =
            new ConcurrentHashMap<>();

    private SecurityDoor3EntityMotion() {}

    /**
     * Each cell shape is moved by its offset and unioned into one shape relative to the door
     * origin, then optimized. A cell at offset (0, 1, 0) contributes its shape shifted up one
     * block.
     */
    public static VoxelShape shape(Direction facing, Direction mount, int pose) {
        return SHAPES.computeIfAbsent(new Pose(facing, mount, pose), missing -> {
            VoxelShape result = Shapes.m_83040_();
            for (var cell : SecurityDoor3Geometry.shapes(facing, pose, mount).entrySet()) {
                result = Shapes.m_83110_(
                        result,
                        cell.getValue().m_83216_(
                                cell.getKey().m_123341_(),
                                cell.getKey().m_123342_(),
                                cell.getKey().m_123343_()));
            }
            return result.m_83296_();
        });
    }

    /**
     * added is ONLY_SECOND of old and next: the volume the next pose fills that the old pose did
     * not.
     */
    private static Frame frame(Direction facing, Direction mount, int before, int after) {
        return FRAMES.computeIfAbsent(new Step(new Pose(facing, mount, before), after), missing -> {
            VoxelShape old = shape(facing, mount, before);
            VoxelShape next = shape(facing, mount, after);
            return new Frame(
                    old,
                    next,
                    Shapes.m_83113_(old, next, BooleanOp.f_82683_),
                    next.m_83299_());
        });
    }

    private static boolean intersects(VoxelShape shape, AABB box) {
        return Shapes.m_83157_(shape, Shapes.m_83064_(box), BooleanOp.f_82689_);
    }

    /**
     * Horizontal overlap needs more than EPS of penetration on both x and z, so touching edges do
     * not count.
     */
    private static boolean overlapsXZ(AABB a, AABB b) {
        return a.f_82291_ > b.f_82288_ + EPS
                && a.f_82288_ < b.f_82291_ - EPS
                && a.f_82293_ > b.f_82290_ + EPS
                && a.f_82290_ < b.f_82293_ - EPS;
    }

    /**
     * A body needs pushing only if the next shape overlaps it and either the added volume overlaps
     * it, or, for an UP mount, its bottom is within 0.125 of the top of an old box it overlaps
     * horizontally.
     */
    private static boolean needsPush(Frame frame, AABB body, Direction mount) {
        if (!intersects(frame.next(), body)) {
            return false;
        }
        if (intersects(frame.added(), body)) {
            return true;
        }
        if (mount == Direction.UP) {
            for (AABB base : frame.oldShape().m_83299_()) {
                if (overlapsXZ(body, base)
                        && Math.abs(body.f_82289_ - base.f_82292_) <= 0.125) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Distance the body must travel along direction to clear box; for UP, a box top at 1.5 and a
     * body bottom at 1.2 give 0.3.
     */
    private static double depth(AABB box, AABB body, Direction direction) {
        return switch (direction) {
            case UP -> box.f_82292_ - body.f_82289_;
            case DOWN -> body.f_82292_ - box.f_82289_;
            case EAST -> box.f_82291_ - body.f_82288_;
            case WEST -> body.f_82291_ - box.f_82288_;
            case SOUTH -> box.f_82293_ - body.f_82290_;
            case NORTH -> body.f_82293_ - box.f_82290_;
        };
    }

    private static Vec3 vector(Direction direction, double distance) {
        return new Vec3(
                direction.m_122429_() * distance,
                direction.m_122430_() * distance,
                direction.m_122431_() * distance);
    }

    /**
     * Moves the body by the deepest overlap plus EPS, over and over, until it overlaps none of the
     * next-shape boxes. The number of passes is capped at one more than the box count, and running
     * out throws.
     */
    private static Vec3 escape(Frame frame, AABB body, Direction direction) {
        double distance = 0.0;
        for (int pass = 0; pass <= frame.boxes().size(); ++pass) {
            AABB moved = body.m_82383_(vector(direction, distance));
            double overlap = 0.0;
            for (AABB box : frame.boxes()) {
                if (box.m_82381_(moved)) {
                    overlap = Math.max(overlap, depth(box, moved, direction));
                }
            }
            if (overlap <= 0.0) {
                return vector(direction, distance);
            }
            distance += overlap + EPS;
        }
        throw new IllegalStateException("Cannot resolve MTD surface displacement");
    }

    /**
     * Returns zero outside poses 60 to 120 or when after does not come after before. Each
     * single-pose step is tested against the body already moved by earlier pushes, so step
     * displacements add up along mount.
     */
    public static Vec3 push(
            Direction facing, Direction mount, int before, int after, AABB body) {
        if (before < 60 || after <= before || after > 120) {
            return Vec3.f_82478_;
        }
        Vec3 result = Vec3.f_82478_;
        for (int pose = before; pose < after; ++pose) {
            Frame frame = frame(facing, mount, pose, pose + 1);
            AABB moved = body.m_82383_(result);
            if (needsPush(frame, moved, mount)) {
                result = result.m_82549_(escape(frame, moved, mount));
            }
        }
        return result;
    }

    public static boolean moveEntities(
            Level level,
            BlockPos origin,
            Direction facing,
            Direction mount,
            int before,
            int after) {
        if (before < 60 || after <= before || after > 120) {
            return true;
        }

        Frame frame = frame(facing, mount, before, after);
        // The search area is the union of both shapes' bounds, moved to the door's world position
        // and inflated by 2 blocks.
        AABB area = frame.oldShape().m_83215_()
                .m_82367_(frame.next().m_83215_())
                .m_82338_(origin)
                .m_82400_(2.0);
        boolean clear = true;
        // Selects living entities that are not spectators, not noPhysics and not passengers. On
        // the client, only entities controlled by the local instance are selected.
        List<Entity> entities = level.m_6249_(
                null,
                area,
                entity -> entity instanceof LivingEntity
                        && !entity.m_5833_()
                        && !entity.f_19794_
                        && !entity.m_20159_()
                        && (!level.m_5776_() || entity.m_6109_()));

        for (Entity entity : entities) {
            // The bounding box is shifted into door-local coordinates to match the cached shapes.
            AABB local = entity.m_20191_()
                    .m_82386_(-origin.m_123341_(), -origin.m_123342_(), -origin.m_123343_());
            Vec3 primary = push(facing, mount, before, after, local);
            if (primary.m_82556_() == 0.0) {
                continue;
            }

            // Candidates are the mount-direction push first, then one escape along each other
            // direction, shortest first. These escapes use the single before-to-after frame.
            List<Vec3> tests = new ArrayList<>();
            for (Direction direction : Direction.values()) {
                if (direction != mount) {
                    tests.add(escape(frame, local, direction));
                }
            }
            tests.sort(Comparator.comparingDouble(Vec3::m_82556_));
            tests.add(0, primary);

            boolean moved = false;
            for (Vec3 delta : tests) {
                // A candidate is rejected if it is zero, still inside the next shape, blocked at
                // the world target, or changed by the vanilla collision result by more than 1e-8
                // squared.
                if (delta.m_82556_() == 0.0
                        || intersects(frame.next(), local.m_82383_(delta))) {
                    continue;
                }

                AABB worldTarget = entity.m_20191_().m_82383_(delta);
                if (!level.m_45756_(entity, worldTarget)) {
                    continue;
                }
                Vec3 collisionCheck = Entity.m_198894_(
                        entity,
                        delta,
                        entity.m_20191_(),
                        level,
                        level.m_183134_(
                                entity, entity.m_20191_().m_82369_(delta)));
                if (collisionCheck.m_82546_(delta).m_82556_() > 1.0e-8) {
                    continue;
                }

                // Upward moves reset fall distance, cancel any downward velocity and mark the
                // entity on the ground.
                entity.m_6478_(MoverType.SHULKER_BOX, delta);
                if (delta.f_82480_ > 0.0) {
                    entity.f_19789_ = 0.0F;
                    if (entity.m_20184_().f_82480_ < 0.0) {
                        entity.m_20256_(entity.m_20184_().m_82542_(1.0, 0.0, 1.0));
                    }
                    entity.m_6853_(true);
                }
                moved = true;
                break;
            }
            // clear turns false once any entity that needed a push found no acceptable move.
            clear &= moved;
        }
        return clear;
    }
}
