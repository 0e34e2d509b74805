/*
 * Keeps a saved map, per server level, from each door position to the set of Door Controller
 * positions linked to it, with at most four per door. Each static method gets the single shared
 * instance through get and reads a fresh set through getControllers. Any change is written back
 * with putControllers and marked dirty. cleanupDoor drops controllers that are loaded but are no
 * longer a Door Controller pointing at that door. Unloaded ones are kept because they cannot be
 * checked.
 */
package hu.zennerel.util;

import hu.zennerel.blockentity.DoorControllerBlockEntity;
import hu.zennerel.registry.ModBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DoorControllerLinks extends SavedData {
    /**
     * The data is looked up by this name in the level's data storage, so renaming it leaves
     * existing saved links unread.
     */
    private static final String DATA_NAME = "g3project_doors_reborn_door_controller_links";
    /**
     * Only tryRegister enforces this cap. Re-registering a controller that is already linked
     * succeeds even when the door is full.
     */
    private static final int MAX_CONTROLLERS_PER_DOOR = 4;

    // Door key -> set of linked Door Controller block positions.
    private final CompoundTag doorLinks = new CompoundTag();

    /**
     * Loads the stored instance through load, or creates an empty one on first use, so all static
     * methods share one map per level.
     */
    public static DoorControllerLinks get(ServerLevel level) {
        return level.m_8895_().m_164861_(DoorControllerLinks::load, DoorControllerLinks::new, DATA_NAME);
    }

    /**
     * Stale controllers are pruned first so they do not count against the cap. Returns false only
     * when four valid controllers remain. Example: with three valid links and one whose block was
     * broken, cleanup leaves three and the new controller is added.
     */
    public static boolean tryRegister(ServerLevel level, BlockPos doorPos, BlockPos controllerPos) {
        DoorControllerLinks links = get(level);
        links.cleanupDoor(level, doorPos);
        String doorKey = key(doorPos);
        Set<Long> controllers = links.getControllers(doorKey);
        if (controllers.contains(controllerPos.m_121878_())) {
            return true;
        }
        if (controllers.size() >= MAX_CONTROLLERS_PER_DOOR) {
            return false;
        }

        // getControllers returns a detached set, so the addition persists only after
        // putControllers writes it back and the data is marked dirty.
        controllers.add(controllerPos.m_121878_());
        links.putControllers(doorKey, controllers);
        links.m_77762_();
        return true;
    }

    /**
     * Does no pruning, and marks the data dirty only if the controller was actually in the set.
     */
    public static void unregister(ServerLevel level, BlockPos doorPos, BlockPos controllerPos) {
        DoorControllerLinks links = get(level);
        String doorKey = key(doorPos);
        Set<Long> controllers = links.getControllers(doorKey);
        if (controllers.remove(controllerPos.m_121878_())) {
            links.putControllers(doorKey, controllers);
            links.m_77762_();
        }
    }

    /**
     * Clears the link on each linked controller whose block entity is a Door Controller, then
     * deletes the door's entry.
     */
    public static void removeDoor(ServerLevel level, BlockPos doorPos) {
        DoorControllerLinks links = get(level);
        String doorKey = key(doorPos);
        if (!links.doorLinks.m_128441_(doorKey)) {
            return;
        }

        for (long controllerLong : links.getControllers(doorKey)) {
            BlockPos controllerPos = BlockPos.m_122022_(controllerLong);
            if (level.m_7702_(controllerPos) instanceof DoorControllerBlockEntity controller) {
                controller.clearLinkedDoor();
            }
        }
        links.doorLinks.m_128473_(doorKey);
        links.m_77762_();
    }

    /**
     * Read-only: unlike isDoorLinked it prunes nothing. A controller in an unloaded area counts as
     * valid, so the answer can be true without checking it.
     */
    public static boolean hasControllerLink(ServerLevel level, BlockPos doorPos) {
        DoorControllerLinks links = get(level);
        return links.getControllers(key(doorPos)).stream().anyMatch(value -> links.isValidController(level, BlockPos.m_122022_(value), doorPos));
    }

    /**
     * Prunes first, so calling this can mark the data dirty as a side effect.
     */
    public static boolean isDoorLinked(ServerLevel level, BlockPos doorPos) {
        DoorControllerLinks links = get(level);
        links.cleanupDoor(level, doorPos);
        return !links.getControllers(key(doorPos)).isEmpty();
    }

    public static boolean hasPoweredController(ServerLevel level, BlockPos doorPos) {
        DoorControllerLinks links = get(level);
        for (long value : links.getControllers(key(doorPos))) {
            BlockPos pos = BlockPos.m_122022_(value);
            if (!level.m_46805_(pos)) return true; // conservative fallback
            // The controller counts as powered if it is still valid and any of three signal checks
            // passes: at its own position, by its strongest neighbour signal being above zero, or
            // by the signal from the block above facing down.
            if (links.isValidController(level, pos, doorPos)
                    && (level.m_276867_(pos) || level.m_277086_(pos) > 0
                    || level.m_277185_(pos.m_7494_(), Direction.DOWN) > 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any part of a multi-block door is first resolved through
     * DoorControllerLinkHandler.findDoorController. A null result means there is nothing to block.
     */
    public static boolean shouldBlockExternalRedstone(ServerLevel level, BlockPos anyDoorPos) {
        BlockPos doorPos = DoorControllerLinkHandler.findDoorController(level, anyDoorPos);
        return doorPos != null && isDoorLinked(level, doorPos);
    }

    private DoorControllerLinks() {}

    /**
     * A missing DoorLinks tag, or one of another type, leaves the map empty instead of failing.
     */
    private static DoorControllerLinks load(CompoundTag tag) {
        DoorControllerLinks links = new DoorControllerLinks();
        if (tag.m_128425_("DoorLinks", 10)) links.doorLinks.m_128391_(tag.m_128469_("DoorLinks"));
        return links;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writes a copy under the same DoorLinks key that load reads.
        tag.m_128365_("DoorLinks", doorLinks.m_6426_());
        return tag;
    }

    private void cleanupDoor(ServerLevel level, BlockPos doorPos) {
        String doorKey = key(doorPos);
        Set<Long> controllers = getControllers(doorKey);
        if (controllers.removeIf(controllerLong -> !isValidController(level, BlockPos.m_122022_(controllerLong), doorPos))) {
            putControllers(doorKey, controllers);
            m_77762_();
        }
    }

    private boolean isValidController(ServerLevel level, BlockPos controllerPos, BlockPos doorPos) {
        // An unloaded position cannot be inspected, so it is kept rather than pruned.
        if (!level.m_46805_(controllerPos)) return true;
        if (!level.m_8055_(controllerPos).m_60713_(ModBlocks.DOOR_CONTROLLER.get())) return false;
        // A controller that now points at another door counts as stale for this one.
        return level.m_7702_(controllerPos) instanceof DoorControllerBlockEntity controller
                && doorPos.equals(controller.getLinkedDoorPos());
    }

    /**
     * Builds a new set on each call. An absent key, or one holding another tag type, gives an
     * empty set, and duplicate stored positions collapse into one.
     */
    private Set<Long> getControllers(String doorKey) {
        Set<Long> controllers = new HashSet<>();
        if (!doorLinks.m_128425_(doorKey, 9)) return controllers;

        ListTag list = doorLinks.m_128437_(doorKey, 10);
        for (Tag tag : list) controllers.add(((CompoundTag) tag).m_128454_("Pos"));
        return controllers;
    }

    private void putControllers(String doorKey, Set<Long> controllers) {
        // An empty set removes the key so that no empty lists are stored, which keeps removeDoor's
        // presence check meaningful.
        if (controllers.isEmpty()) {
            doorLinks.m_128473_(doorKey);
            return;
        }

        ListTag list = new ListTag();
        for (long controllerPos : controllers) {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("Pos", controllerPos);
            list.add(tag);
        }
        doorLinks.m_128365_(doorKey, list);
    }

    /**
     * The three coordinates are joined with commas, for example a door at 10, 64, -3 becomes
     * "10,64,-3".
     */
    private static String key(BlockPos pos) {
        return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }
}
