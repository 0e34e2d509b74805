// Stand-in for Minecraft's net.minecraft.world.phys.shapes.BooleanOp: only the members this mod calls, worked out from its callers.
package net.minecraft.world.phys.shapes;

/** How two shapes combine, point by point: is a point inside the result, given whether it is inside each input. */
@FunctionalInterface
public interface BooleanOp {
    /** Only in the second shape ("added" volume in SecurityDoor3EntityMotion). */
    BooleanOp f_82683_ = (first, second) -> !first && second;
    /** Only in the first shape (DoorNavigation: the part of a full block the door leaves free). */
    BooleanOp f_82685_ = (first, second) -> first && !second;
    /** In exactly one of them (the door managers' "shapes differ" test). */
    BooleanOp f_82687_ = (first, second) -> first != second;
    /** In both. */
    BooleanOp f_82689_ = (first, second) -> first && second;
    /** In either. */
    BooleanOp f_82695_ = (first, second) -> first || second;

    boolean apply(boolean first, boolean second);
}
