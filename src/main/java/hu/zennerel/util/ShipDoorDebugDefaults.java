/*
 * Keeps door collision shapes that can be tuned at run time and saved with the world, each paired
 * with a horizontal facing. Two slots hold the open-state collision box for the lower and upper
 * half, and a string-keyed map holds further shapes. Every lookup prefers a value set through the
 * setters or read back from disk, and otherwise falls back to the constant tables built into the
 * class. Setters mark the data changed; m_7176_ then writes only the slots and entries actually
 * set, so load restores exactly those overrides.
 */
package hu.zennerel.util;

import hu.zennerel.blockentity.ShipDoorBlockEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ShipDoorDebugDefaults extends SavedData {
    private static final String DATA_NAME = "g3project_doors_reborn_ship_door_debug_defaults";
    /**
     * Facing paired with both baked open boxes; it is returned whenever the matching slot is
     * unset, whatever that slot's own facing field holds.
     */
    private static final Direction BAKED_SHIP_OPEN_COLLISION_FACING = Direction.WEST;
    /**
     * The lower and upper baked boxes differ only in maxY, 1.0 versus 0.9375, so the upper one
     * stops one sixteenth short of the block top.
     */
    private static final ShipDoorBlockEntity.DebugShape BAKED_SHIP_LOWER_OPEN_COLLISION =
            new ShipDoorBlockEntity.DebugShape(0.375D, 0.0D, -0.0625D, 1.25D, 1.0D, 0.0625D);
    private static final ShipDoorBlockEntity.DebugShape BAKED_SHIP_UPPER_OPEN_COLLISION =
            new ShipDoorBlockEntity.DebugShape(0.375D, 0.0D, -0.0625D, 1.25D, 0.9375D, 0.0625D);
    /**
     * Built-in keyed shapes that getShape uses when no override exists under the same key;
     * Map.ofEntries makes this table immutable and rejects duplicate keys at class initialisation.
     */
    private static final Map<String, SavedShape> BAKED_KEYED_SHAPES = Map.ofEntries(
            Map.entry("tech_door_glass_1_0", saved(0.5D, 0.0D, 0.375D, 1.0D, 1.0D, 0.625D, Direction.NORTH)),
            Map.entry("tech_door_glass_-1_0", saved(0.0D, 0.0D, 0.375D, 0.5D, 1.0D, 0.625D, Direction.NORTH)),
            Map.entry("tech_door_glass_0_2", saved(0.0D, 0.375D, 0.125D, 1.0D, 1.0D, 0.875D, Direction.NORTH)),
            Map.entry("tech_door_glass_1_2", saved(0.0D, 0.3125D, 0.125D, 1.0D, 1.0D, 0.875D, Direction.NORTH)),
            Map.entry("tech_door_glass_-1_2", saved(0.0D, 0.3125D, 0.125D, 1.0D, 1.0D, 0.875D, Direction.NORTH)),
            Map.entry("tech_door_glass_closed_1_0", saved(0.5D, 0.0D, 0.375D, 1.0D, 1.0D, 0.625D, Direction.NORTH)),
            Map.entry("tech_door_glass_closed_-1_0", saved(0.0D, 0.0D, 0.375D, 0.5D, 1.0D, 0.625D, Direction.NORTH)),
            Map.entry("tech_door_glass_closed_0_2", saved(0.0D, 0.375D, 0.125D, 1.0D, 1.0D, 0.875D, Direction.NORTH)),
            Map.entry("tech_door_glass_closed_1_2", saved(0.0D, 0.3125D, 0.125D, 1.0D, 1.0D, 0.875D, Direction.NORTH)),
            Map.entry("tech_door_glass_closed_-1_2", saved(0.0D, 0.3125D, 0.125D, 1.0D, 1.0D, 0.875D, Direction.NORTH)),
            Map.entry("tech_door_glass_open_-1_0", saved(0.0D, 0.0D, 0.375D, 0.6875D, 1.0D, 0.625D, Direction.NORTH)),
            Map.entry("tech_door_glass_open_1_0", saved(0.3125D, 0.0D, 0.375D, 1.0D, 1.0D, 0.625D, Direction.NORTH)),
            Map.entry("tech_door_glass_open_-1_1", saved(0.0D, 0.0D, 0.375D, 0.5625D, 1.0D, 0.625D, Direction.NORTH)),
            Map.entry("tech_door_glass_open_0_1", saved(0.1875D, 0.0D, 0.5D, 1.0D, 1.0D, 0.5625D, Direction.NORTH)),
            Map.entry("tech_door_glass_open_1_1", saved(0.4375D, 0.0D, 0.375D, 1.0D, 1.0D, 0.625D, Direction.NORTH)),
            Map.entry("tech_door_glass_open_-1_2", saved(0.125D, 0.3125D, 0.0D, 0.875D, 1.0D, 1.0D, Direction.WEST)),
            Map.entry("tech_door_glass_open_0_2", saved(0.125D, 0.375D, 0.0D, 0.875D, 1.0D, 1.0D, Direction.WEST)),
            Map.entry("tech_door_glass_open_1_2", saved(0.125D, 0.3125D, 0.0D, 0.875D, 1.0D, 1.0D, Direction.WEST))
    );

    /**
     * Null means no override, so the getters use the baked values.
     */
    private ShipDoorBlockEntity.DebugShape lowerOpenCollisionShape;
    private ShipDoorBlockEntity.DebugShape upperOpenCollisionShape;
    /**
     * Used only while the matching shape field is non-null, so this NORTH start value is never
     * returned on its own.
     */
    private Direction lowerOpenCollisionFacing = Direction.NORTH;
    private Direction upperOpenCollisionFacing = Direction.NORTH;
    /**
     * Holds overrides only; baked entries are never copied in, so m_7176_ saves just what setShape
     * or load put here.
     */
    private final Map<String, SavedShape> keyedShapes = new HashMap<>();

    /**
     * Looks up the entry named DATA_NAME through the level's server storage. It reads the entry
     * with load when one was saved and otherwise builds an empty instance with no overrides.
     */
    public static ShipDoorDebugDefaults get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(ShipDoorDebugDefaults::load, ShipDoorDebugDefaults::new, DATA_NAME);
    }

    /**
     * Each slot is read on its own. An entry under KeyedShapes whose shape fails to load is
     * dropped rather than stored as null, which keeps keyedShapes free of null values.
     */
    public static ShipDoorDebugDefaults load(CompoundTag tag) {
        ShipDoorDebugDefaults data = new ShipDoorDebugDefaults();
        data.lowerOpenCollisionShape = ShipDoorBlockEntity.DebugShape.load(tag.m_128469_("LowerOpenCollisionShape"));
        data.upperOpenCollisionShape = ShipDoorBlockEntity.DebugShape.load(tag.m_128469_("UpperOpenCollisionShape"));
        data.lowerOpenCollisionFacing = loadFacing(tag.m_128461_("LowerOpenCollisionFacing"));
        data.upperOpenCollisionFacing = loadFacing(tag.m_128461_("UpperOpenCollisionFacing"));
        CompoundTag shapesTag = tag.m_128469_("KeyedShapes");
        for (String key : shapesTag.m_128431_()) {
            SavedShape shape = SavedShape.load(shapesTag.m_128469_(key));
            if (shape != null) {
                data.keyedShapes.put(key, shape);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        if (this.lowerOpenCollisionShape != null) {
            tag.m_128365_("LowerOpenCollisionShape", this.lowerOpenCollisionShape.save());
            tag.m_128359_("LowerOpenCollisionFacing", this.lowerOpenCollisionFacing.m_122433_());
        }
        if (this.upperOpenCollisionShape != null) {
            tag.m_128365_("UpperOpenCollisionShape", this.upperOpenCollisionShape.save());
            tag.m_128359_("UpperOpenCollisionFacing", this.upperOpenCollisionFacing.m_122433_());
        }
        CompoundTag shapesTag = new CompoundTag();
        for (Map.Entry<String, SavedShape> entry : this.keyedShapes.entrySet()) {
            shapesTag.m_128365_(entry.getKey(), entry.getValue().save());
        }
        tag.m_128365_("KeyedShapes", shapesTag);
        return tag;
    }

    /**
     * Example: with no lower override, getOpenCollisionShape(false) yields the baked lower box,
     * whose maxY is 1.0.
     */
    public ShipDoorBlockEntity.DebugShape getOpenCollisionShape(boolean upper) {
        ShipDoorBlockEntity.DebugShape shape = upper ? upperOpenCollisionShape : lowerOpenCollisionShape;
        return shape != null ? shape : upper ? BAKED_SHIP_UPPER_OPEN_COLLISION : BAKED_SHIP_LOWER_OPEN_COLLISION;
    }

    /**
     * The result depends on the shape field, not the facing field: getOpenCollisionFacing(true)
     * with no upper shape set returns WEST even though upperOpenCollisionFacing still holds NORTH.
     */
    public Direction getOpenCollisionFacing(boolean upper) {
        ShipDoorBlockEntity.DebugShape shape = upper ? upperOpenCollisionShape : lowerOpenCollisionShape;
        if (shape == null) {
            return BAKED_SHIP_OPEN_COLLISION_FACING;
        }
        return upper ? upperOpenCollisionFacing : lowerOpenCollisionFacing;
    }

    /**
     * Passing a null shape clears the override and restores the baked box and WEST facing for that
     * half; the facing argument is still stored, but the getters ignore it.
     */
    public void setOpenCollisionShape(boolean upper, ShipDoorBlockEntity.DebugShape shape, Direction facing) {
        if (upper) {
            upperOpenCollisionShape = shape;
            upperOpenCollisionFacing = facing;
        } else {
            lowerOpenCollisionShape = shape;
            lowerOpenCollisionFacing = facing;
        }
        // Flags the data as changed so a later world save writes it through m_7176_; without this
        // call the new value stays in memory only.
        m_77762_();
    }

    /**
     * An override wins over a baked entry with the same key. A key found in neither map yields
     * null.
     */
    public SavedShape getShape(String key) {
        SavedShape shape = keyedShapes.get(key);
        return shape != null ? shape : BAKED_KEYED_SHAPES.get(key);
    }

    /**
     * Replaces any earlier override under the key; nothing here removes an override to fall back
     * to the baked entry again.
     */
    public void setShape(String key, ShipDoorBlockEntity.DebugShape shape, Direction facing) {
        keyedShapes.put(key, new SavedShape(shape, facing));
        m_77762_();
    }

    /**
     * Falls back to NORTH when the name matches no direction or names one on the vertical axis, so
     * facings read back from disk are horizontal.
     */
    private static Direction loadFacing(String name) {
        Direction direction = Direction.m_122402_(name);
        return direction != null && !direction.m_122434_().m_122478_() ? direction : Direction.NORTH;
    }

    /**
     * Shorthand for the baked table that wraps six bounds and a facing.
     */
    private static SavedShape saved(double minX, double minY, double minZ, double maxX, double maxY, double maxZ, Direction facing) {
        return new SavedShape(new ShipDoorBlockEntity.DebugShape(minX, minY, minZ, maxX, maxY, maxZ), facing);
    }

    /**
     * Pairs a box with its facing and is stored as a compound with Shape and Facing keys.
     */
    public record SavedShape(ShipDoorBlockEntity.DebugShape shape, Direction facing) {
        private static SavedShape load(CompoundTag tag) {
            ShipDoorBlockEntity.DebugShape shape = ShipDoorBlockEntity.DebugShape.load(tag.m_128469_("Shape"));
            // A shape that fails to load makes the whole entry null, and load then skips it.
            if (shape == null) {
                return null;
            }
            return new SavedShape(shape, loadFacing(tag.m_128461_("Facing")));
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("Shape", this.shape.save());
            tag.m_128359_("Facing", this.facing.m_122433_());
            return tag;
        }
    }
}
