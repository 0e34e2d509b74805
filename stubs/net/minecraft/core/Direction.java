// Stand-in for Minecraft's net.minecraft.core.Direction: only the members this mod calls, worked out from its callers.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/** The six block faces with their unit steps. */
public enum Direction {
    DOWN("down", Axis.Y, AxisDirection.NEGATIVE, 0, -1, 0),
    UP("up", Axis.Y, AxisDirection.POSITIVE, 0, 1, 0),
    NORTH("north", Axis.Z, AxisDirection.NEGATIVE, 0, 0, -1),
    SOUTH("south", Axis.Z, AxisDirection.POSITIVE, 0, 0, 1),
    WEST("west", Axis.X, AxisDirection.NEGATIVE, -1, 0, 0),
    EAST("east", Axis.X, AxisDirection.POSITIVE, 1, 0, 0);

    private final String name;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(String name, Axis axis, AxisDirection axisDirection, int stepX, int stepY, int stepZ) {
        this.name = name;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** Lower-case name, e.g. "north". */
    public String m_122433_() {
        return name;
    }

    /** The direction with the given lower-case name, or null. */
    public static Direction m_122402_(String name) {
        for (Direction direction : values()) {
            if (direction.name.equals(name)) return direction;
        }
        return null;
    }

    /** The direction on the given axis pointing the given way. */
    public static Direction m_122387_(Axis axis, AxisDirection axisDirection) {
        for (Direction direction : values()) {
            if (direction.axis == axis && direction.axisDirection == axisDirection) return direction;
        }
        throw new IllegalArgumentException(axis + " " + axisDirection);
    }

    /** The direction whose step is closest to the given vector (first one wins a tie). */
    public static Direction m_122372_(float x, float y, float z) {
        Direction best = NORTH;
        // This loop starts its best dot product at negative infinity, so a zero vector picks DOWN,
        // the first value, with a dot of 0. Minecraft's version of this method starts at
        // Float.MIN_VALUE, so a zero vector keeps NORTH there.
        float bestDot = Float.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            float dot = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }

    public Axis m_122434_() {
        return axis;
    }

    public AxisDirection m_122421_() {
        return axisDirection;
    }

    public int m_122429_() {
        return stepX;
    }

    public int m_122430_() {
        return stepY;
    }

    public int m_122431_() {
        return stepZ;
    }

    /** The opposite direction. */
    public Direction m_122424_() {
        return m_122387_(axis, axisDirection == AxisDirection.POSITIVE ? AxisDirection.NEGATIVE : AxisDirection.POSITIVE);
    }

    /** The next horizontal direction clockwise seen from above (north to east). */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("No clockwise direction for " + this);
        };
    }

    /** The next horizontal direction counter-clockwise seen from above (north to west). */
    public Direction m_122428_() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("No counter-clockwise direction for " + this);
        };
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis {
        X, Y, Z;

        /** The coordinate along this axis. */
        public int m_7863_(int x, int y, int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        /** True for Y. */
        public boolean m_122478_() {
            return this == Y;
        }

        /** True for X and Z. */
        public boolean m_122479_() {
            return this != Y;
        }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        /** +1 or -1. */
        public int m_122540_() {
            return step;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);

        private final List<Direction> faces;

        Plane(Direction... faces) {
            this.faces = List.of(faces);
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}
