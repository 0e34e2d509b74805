// Stand-in for Minecraft's net.minecraft.world.phys.AABB: only the members this mod calls, worked out from its callers.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** An immutable axis-aligned box; the constructor sorts each pair of bounds. */
public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    /** The unit box of one block. */
    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    /** Moved by (dx, dy, dz). */
    public AABB m_82386_(double dx, double dy, double dz) {
        return new AABB(f_82288_ + dx, f_82289_ + dy, f_82290_ + dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz);
    }

    /** Moved by a vector. */
    public AABB m_82383_(Vec3 offset) {
        return m_82386_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
    }

    /** Moved by a block position. */
    public AABB m_82338_(BlockPos offset) {
        return m_82386_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_());
    }

    /** Grown by the given amounts on both sides of each axis. */
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    /** Grown by the same amount on every side. */
    public AABB m_82400_(double amount) {
        return m_82377_(amount, amount, amount);
    }

    /** Stretched towards (x, y, z): a positive amount moves the max side, a negative one the min side. */
    public AABB m_82363_(double x, double y, double z) {
        return new AABB(f_82288_ + Math.min(0, x), f_82289_ + Math.min(0, y), f_82290_ + Math.min(0, z),
                f_82291_ + Math.max(0, x), f_82292_ + Math.max(0, y), f_82293_ + Math.max(0, z));
    }

    /** Stretched towards a vector (the space swept when moving by it). */
    public AABB m_82369_(Vec3 motion) {
        return m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
    }

    /** The smallest box containing both. */
    public AABB m_82367_(AABB other) {
        return new AABB(Math.min(f_82288_, other.f_82288_), Math.min(f_82289_, other.f_82289_),
                Math.min(f_82290_, other.f_82290_), Math.max(f_82291_, other.f_82291_),
                Math.max(f_82292_, other.f_82292_), Math.max(f_82293_, other.f_82293_));
    }

    /** True when the interiors overlap (touching faces do not count). */
    public boolean m_82381_(AABB other) {
        return f_82288_ < other.f_82291_ && f_82291_ > other.f_82288_
                && f_82289_ < other.f_82292_ && f_82292_ > other.f_82289_
                && f_82290_ < other.f_82293_ && f_82293_ > other.f_82290_;
    }

    /** True when the point lies inside, min sides included and max sides excluded. */
    public boolean m_82390_(Vec3 point) {
        return point.f_82479_ >= f_82288_ && point.f_82479_ < f_82291_
                && point.f_82480_ >= f_82289_ && point.f_82480_ < f_82292_
                && point.f_82481_ >= f_82290_ && point.f_82481_ < f_82293_;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof AABB b && Double.compare(f_82288_, b.f_82288_) == 0
                && Double.compare(f_82289_, b.f_82289_) == 0 && Double.compare(f_82290_, b.f_82290_) == 0
                && Double.compare(f_82291_, b.f_82291_) == 0 && Double.compare(f_82292_, b.f_82292_) == 0
                && Double.compare(f_82293_, b.f_82293_) == 0;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(f_82288_);
        h = h * 31 + Double.hashCode(f_82289_);
        h = h * 31 + Double.hashCode(f_82290_);
        h = h * 31 + Double.hashCode(f_82291_);
        h = h * 31 + Double.hashCode(f_82292_);
        return h * 31 + Double.hashCode(f_82293_);
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> ["
                + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
