// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties: the shared vanilla properties the mod reads.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Horizontal facing cycles north, south, west, east here; Minecraft orders it north, east, south,
 * west.
 */
public class BlockStateProperties {
    /** Waterlogged. */
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    /** Horizontal facing. */
    public static final DirectionProperty f_61374_ = DirectionProperty.create("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    /** Upper or lower half of a two-high block. */
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.create("half", DoubleBlockHalf.class);
    /** Top or bottom half of a trapdoor. */
    public static final EnumProperty<Half> f_61402_ = EnumProperty.create("half", Half.class);
    /** Open. */
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    /** Powered. */
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    /** Which side a door's hinge is on. */
    public static final EnumProperty<DoorHingeSide> DOOR_HINGE = EnumProperty.create("hinge", DoorHingeSide.class);
}
