// Stand-in for Minecraft's net.minecraft.world.entity.Entity: a box in a level with a position, a velocity and collision-limited movement; no physics beyond that.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private Level level;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB boundingBox;
    private final float width;
    private final float height;
    private float yRot;
    private boolean onGround;
    public float f_19789_;
    public boolean f_19794_;
    private boolean shiftKeyDown;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
        m_6034_(0, 0, 0);
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.boundingBox = new AABB(x - width / 2.0, y, z - width / 2.0, x + width / 2.0, y + height, z + width / 2.0);
    }

    public AABB m_20191_() {
        return boundingBox;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 movement) {
        this.deltaMovement = movement;
    }

    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** The horizontal direction the entity looks along. */
    public Direction m_6350_() {
        int quarter = Math.floorMod(Math.round(yRot / 90.0F), 4);
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * Always false, because this stub has no vehicles; the game's version is true while the entity
     * rides another.
     */
    public boolean m_20159_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }

    /** Whether this side moves the entity itself (the server for everything but players). */
    public boolean m_6109_() {
        return !level.m_5776_();
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean sneaking) {
        this.shiftKeyDown = sneaking;
    }

    public boolean blocksBuilding() {
        return true;
    }

    public double m_20275_(double x, double y, double z) {
        double dx = position.f_82479_ - x, dy = position.f_82480_ - y, dz = position.f_82481_ - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Moves by the movement as far as block collisions allow. */
    public void m_6478_(MoverType type, Vec3 movement) {
        Vec3 allowed = m_198894_(this, movement, boundingBox, level, level.m_183134_(this, boundingBox.m_82369_(movement)));
        m_6034_(position.f_82479_ + allowed.f_82479_, position.f_82480_ + allowed.f_82480_, position.f_82481_ + allowed.f_82481_);
        // Only ever sets onGround to true; the game sets it to whether a downward move was cut
        // short, and its move also handles step-up and fall distance.
        if (movement.f_82480_ != allowed.f_82480_ && movement.f_82480_ < 0) m_6853_(true);
    }

    /**
     * How much of the movement a box can make before it hits a block (or one of the given entity
     * shapes): y first, then x, then z, each cut to the nearest face in its way.
     */
    public static Vec3 m_198894_(Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> entityShapes) {
        List<AABB> obstacles = new java.util.ArrayList<>(level.blockCollisions(entity, box.m_82369_(movement)));
        for (VoxelShape shape : entityShapes) obstacles.addAll(shape.m_83299_());
        double dy = clip(obstacles, box, Direction.Axis.Y, movement.f_82480_);
        box = box.m_82386_(0, dy, 0);
        // X is always cut before Z here; the game cuts Z first when the Z movement is larger than
        // the X movement.
        double dx = clip(obstacles, box, Direction.Axis.X, movement.f_82479_);
        box = box.m_82386_(dx, 0, 0);
        double dz = clip(obstacles, box, Direction.Axis.Z, movement.f_82481_);
        return new Vec3(dx, dy, dz);
    }

    private static double clip(List<AABB> obstacles, AABB box, Direction.Axis axis, double delta) {
        for (AABB obstacle : obstacles) {
            if (!overlapsOtherAxes(obstacle, box, axis)) continue;
            double boxMin = min(box, axis), boxMax = max(box, axis);
            if (delta > 0 && min(obstacle, axis) >= boxMax - 1.0E-7) {
                delta = Math.min(delta, min(obstacle, axis) - boxMax);
            } else if (delta < 0 && max(obstacle, axis) <= boxMin + 1.0E-7) {
                delta = Math.max(delta, max(obstacle, axis) - boxMin);
            }
        }
        return Math.abs(delta) < 1.0E-7 ? 0.0 : delta;
    }

    private static boolean overlapsOtherAxes(AABB a, AABB b, Direction.Axis axis) {
        for (Direction.Axis other : Direction.Axis.values()) {
            if (other == axis) continue;
            if (max(a, other) <= min(b, other) + 1.0E-7 || min(a, other) >= max(b, other) - 1.0E-7) return false;
        }
        return true;
    }

    private static double min(AABB box, Direction.Axis axis) {
        return switch (axis) {
            case X -> box.f_82288_;
            case Y -> box.f_82289_;
            case Z -> box.f_82290_;
        };
    }

    private static double max(AABB box, Direction.Axis axis) {
        return switch (axis) {
            case X -> box.f_82291_;
            case Y -> box.f_82292_;
            case Z -> box.f_82293_;
        };
    }

    /** One tick: an entity that is not on the ground falls until something holds it. */
    public void m_8119_() {
        // Falls 0.5 blocks every tick unless f_19794_ is set; the game's Entity.tick applies no
        // gravity itself.
        if (f_19794_) return;
        Vec3 before = position;
        m_6478_(MoverType.SELF, new Vec3(0, -0.5, 0));
        m_6853_(position.f_82480_ == before.f_82480_);
    }
}
