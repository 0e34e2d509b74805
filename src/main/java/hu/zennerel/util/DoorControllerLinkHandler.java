/*
 * Resolves any clicked part of a supported door to the position of its controlling block, and
 * toggles that door from a distance. findDoorController reads the block at the clicked spot and
 * hands it to the matching per-door manager. Dedicated door and proxy blocks are matched by block
 * identity, shared multiblock proxies by their block entity's type string, and vanilla doors are
 * normalized to their lower half. toggleDoor first calls findDoorController, then reads the block
 * at the returned position and dispatches on it to a manager's toggle or forwardUse, or to the
 * block's own triggerControllerToggle. isInRange is a separate distance test that neither the
 * lookup nor the toggle applies on its own.
 */
package hu.zennerel.util;

import hu.zennerel.block.ArchDoorBlock;
import hu.zennerel.block.ArkDoorBlock;
import hu.zennerel.block.BigODoorBlock;
import hu.zennerel.block.ElevatorDoorBlock;
import hu.zennerel.block.FactoryDoor1Block;
import hu.zennerel.block.G3Door3x3Block;
import hu.zennerel.block.G3Door3x3V2Block;
import hu.zennerel.block.IrisDoorBlock;
import hu.zennerel.block.LabDoor1Block;
import hu.zennerel.block.LabDoor2Block;
import hu.zennerel.block.LabDoor3Block;
import hu.zennerel.block.LabDoor4Block;
import hu.zennerel.block.LabDoor5Block;
import hu.zennerel.block.LabDoor6Block;
import hu.zennerel.block.PlasmaDoorBlock;
import hu.zennerel.block.SecurityDoor1Block;
import hu.zennerel.block.SecurityDoor2Block;
import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.block.ShipDoorBlock;
import hu.zennerel.block.SiloDoorBlock;
import hu.zennerel.block.SlidingSecurityDoorBlock;
import hu.zennerel.block.TechDoor1Block;
import hu.zennerel.block.TechDoorGlassBlock;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.Nullable;

public final class DoorControllerLinkHandler {
    /**
     * Link limit in blocks; only its square is used, through MAX_RANGE_SQUARED.
     */
    private static final int MAX_RANGE_BLOCKS = 50;
    /**
     * 50 * 50 = 2500, small enough that the int product cannot overflow.
     */
    private static final int MAX_RANGE_SQUARED = MAX_RANGE_BLOCKS * MAX_RANGE_BLOCKS;

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private DoorControllerLinkHandler() {
    }

    /**
     * Compares against the precomputed square, 2500, rather than 50, so the distance value can be
     * checked directly without taking a root; a result of exactly 2500 still counts as in range.
     */
    public static boolean isInRange(BlockPos controllerPos, BlockPos doorPos) {
        return controllerPos.m_123331_(doorPos) <= MAX_RANGE_SQUARED;
    }

    /**
     * Returns null when the clicked block belongs to no supported door family; callers in this
     * class treat null as unsupported.
     */
    @Nullable
    public static BlockPos findDoorController(BlockGetter level, BlockPos clickedPos) {
        // The state is read once and tested against each family in turn, so the first matching
        // check decides which manager answers.
        BlockState clickedState = level.m_8055_(clickedPos);

        // A door family's main block and its dedicated proxy both go to the same manager's
        // findController, and that result is returned as is, including null, with no fallback to
        // later checks.
        if (clickedState.m_60713_(ModBlocks.RAMP.get()) || clickedState.m_60713_(ModBlocks.RAMP_PROXY.get())) {
            return RampManager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.HATCH_DOOR4.get()) || clickedState.m_60713_(ModBlocks.HATCH_DOOR4_PROXY.get())) {
            return HatchDoor4Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.HATCH_DOOR1.get()) || clickedState.m_60713_(ModBlocks.HATCH_DOOR1_PROXY.get())) {
            return HatchDoor1Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.HATCH_DOOR3.get()) || clickedState.m_60713_(ModBlocks.HATCH_DOOR3_PROXY.get())) {
            return HatchDoor3Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.HATCH_DOOR2.get()) || clickedState.m_60713_(ModBlocks.HATCH_DOOR2_PROXY.get())) {
            return HatchDoor2Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.BIGO.get()) || clickedState.m_60713_(ModBlocks.BIGO_PROXY.get())) {
            return BigODoorManager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.SECURITY_DOOR2.get()) || clickedState.m_60713_(ModBlocks.SECURITY_DOOR2_PROXY.get())) {
            return SecurityDoor2Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.SECURITY_DOOR3.get()) || clickedState.m_60713_(ModBlocks.SECURITY_DOOR3_PROXY.get())) {
            return SecurityDoor3Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.IRIS.get()) || clickedState.m_60713_(ModBlocks.IRIS_PROXY.get())) {
            return IrisDoorManager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.ARCH_DOOR.get()) || clickedState.m_60713_(ModBlocks.ARCH_DOOR_PROXY.get())) {
            return ArchDoorManager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.ELEVATOR_DOOR.get()) || clickedState.m_60713_(ModBlocks.ELEVATOR_DOOR_PROXY.get())) {
            return ElevatorDoorManager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.SLIDING_SECURITY_DOOR.get()) || clickedState.m_60713_(ModBlocks.SLIDING_SECURITY_DOOR_PROXY.get())) {
            return SlidingSecurityDoorManager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.PLASMA_DOOR.get()) || clickedState.m_60713_(ModBlocks.PLASMA_DOOR_PROXY.get())) {
            return PlasmaDoorManager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.SHIP_DOOR.get()) || clickedState.m_60713_(ModBlocks.SHIP_DOOR_PROXY.get())) {
            return ShipDoorManager.findController(level, clickedPos);
        }
        // ARK has no dedicated proxy block in this chain; its other parts are MULTIBLOCK_PROXY
        // entries of type "ark" or "ark_open_control". The same holds for FACTORY_DOOR1 and SECURITY_DOOR1.
        if (clickedState.m_60713_(ModBlocks.ARK.get())) {
            return ArkDoorManager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.G3_DOOR_3X3.get()) || clickedState.m_60713_(ModBlocks.G3_DOOR_3X3_PROXY.get())) {
            return G3Door3x3Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.G3_DOOR_3X3_V2.get()) || clickedState.m_60713_(ModBlocks.G3_DOOR_3X3_V2_PROXY.get())) {
            return G3Door3x3V2Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.FACTORY_DOOR1.get())) {
            return FactoryDoor1Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.SECURITY_DOOR1.get())) {
            return SecurityDoor1Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.SILO_DOOR.get()) || clickedState.m_60713_(ModBlocks.SILO_DOOR_PROXY.get())) {
            return SiloDoorManager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.TECH_DOOR1.get()) || clickedState.m_60713_(ModBlocks.TECH_DOOR1_PROXY.get())) {
            return TechDoor1Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.TECH_DOOR_GLASS.get()) || clickedState.m_60713_(ModBlocks.TECH_DOOR_GLASS_PROXY.get())) {
            return TechDoorGlassManager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.LAB_DOOR1.get()) || clickedState.m_60713_(ModBlocks.LAB_DOOR1_PROXY.get())) {
            return LabDoor1Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.LAB_DOOR2.get()) || clickedState.m_60713_(ModBlocks.LAB_DOOR2_PROXY.get())) {
            return LabDoor2Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.LAB_DOOR3.get()) || clickedState.m_60713_(ModBlocks.LAB_DOOR3_PROXY.get())) {
            return LabDoor3Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.LAB_DOOR4.get()) || clickedState.m_60713_(ModBlocks.LAB_DOOR4_PROXY.get())) {
            return LabDoor4Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.LAB_DOOR5.get()) || clickedState.m_60713_(ModBlocks.LAB_DOOR5_PROXY.get())) {
            return LabDoor5Manager.findController(level, clickedPos);
        }
        if (clickedState.m_60713_(ModBlocks.LAB_DOOR6.get()) || clickedState.m_60713_(ModBlocks.LAB_DOOR6_PROXY.get())) {
            return LabDoor6Manager.findController(level, clickedPos);
        }

        // MULTIBLOCK_PROXY is one block shared by several door families, so the family cannot be
        // told from the block and is read from its block entity instead.
        if (clickedState.m_60713_(ModBlocks.MULTIBLOCK_PROXY.get())) {
            return findMultiblockController(level, clickedPos);
        }

        // This generic check comes after every mod-specific one, so a block matched above is
        // routed to its own manager even if it also extends DoorBlock.
        if (clickedState.m_60734_() instanceof DoorBlock) {
            return normalizeVanillaDoorPos(level, clickedPos, clickedState);
        }

        // Any other block, including air, yields null.
        return null;
    }

    /**
     * Runs the full controller lookup, including any manager search, just to test for a non-null
     * result.
     */
    public static boolean isSupportedDoor(BlockGetter level, BlockPos pos) {
        return findDoorController(level, pos) != null;
    }

    /**
     * Returns false and changes nothing when no controller is found or when the block at the
     * controller position matches none of the branches below; no range check is made here.
     */
    public static boolean toggleDoor(ServerLevel level, BlockPos doorPos) {
        // Dispatch below depends on the block standing at the resolved controller position, not on
        // the block that was clicked.
        BlockPos controllerPos = findDoorController(level, doorPos);
        if (controllerPos == null) {
            return false;
        }

        BlockState controllerState = level.m_8055_(controllerPos);
        // The ramp and the hatch doors are matched by exact block identity and switched through
        // their manager's toggle method.
        if (controllerState.m_60713_(ModBlocks.RAMP.get())) {
            RampManager.toggle(level, controllerPos);
            return true;
        }

        if (controllerState.m_60713_(ModBlocks.HATCH_DOOR3.get())) {
            HatchDoor3Manager.toggle(level, controllerPos);
            return true;
        }
        if (controllerState.m_60713_(ModBlocks.HATCH_DOOR2.get())) {
            HatchDoor2Manager.toggle(level, controllerPos);
            return true;
        }
        if (controllerState.m_60713_(ModBlocks.HATCH_DOOR4.get())) {
            HatchDoor4Manager.toggle(level, controllerPos);
            return true;
        }
        if (controllerState.m_60713_(ModBlocks.HATCH_DOOR1.get())) {
            HatchDoor1Manager.toggle(level, controllerPos);
            return true;
        }
        // Iris, security, arch, BigO, ark, silo and tech door 1 controllers toggle themselves
        // through their block's triggerControllerToggle, which is given the controller state just
        // read.
        if (controllerState.m_60734_() instanceof IrisDoorBlock) {
            IrisDoorBlock door = (IrisDoorBlock) controllerState.m_60734_();
            door.triggerControllerToggle(level, controllerPos, controllerState);
            return true;
        }
        if (controllerState.m_60734_() instanceof SecurityDoor2Block) {
            SecurityDoor2Block door = (SecurityDoor2Block) controllerState.m_60734_();
            door.triggerControllerToggle(level, controllerPos, controllerState);
            return true;
        }
        if (controllerState.m_60734_() instanceof SecurityDoor3Block) {
            SecurityDoor3Block door = (SecurityDoor3Block) controllerState.m_60734_();
            door.triggerControllerToggle(level, controllerPos, controllerState);
            return true;
        }
        if (controllerState.m_60734_() instanceof ArchDoorBlock) {
            ArchDoorBlock door = (ArchDoorBlock) controllerState.m_60734_();
            door.triggerControllerToggle(level, controllerPos, controllerState);
            return true;
        }
        if (controllerState.m_60734_() instanceof BigODoorBlock) {
            BigODoorBlock door = (BigODoorBlock) controllerState.m_60734_();
            door.triggerControllerToggle(level, controllerPos, controllerState);
            return true;
        }
        // These families are matched by block class and toggled through their manager's forwardUse
        // at the controller position.
        if (controllerState.m_60734_() instanceof ElevatorDoorBlock) {
            ElevatorDoorManager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof SlidingSecurityDoorBlock) {
            SlidingSecurityDoorManager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof PlasmaDoorBlock) {
            PlasmaDoorManager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof ShipDoorBlock) {
            ShipDoorManager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof ArkDoorBlock) {
            ArkDoorBlock door = (ArkDoorBlock) controllerState.m_60734_();
            door.triggerControllerToggle(level, controllerPos, controllerState);
            return true;
        }
        if (controllerState.m_60734_() instanceof G3Door3x3Block) {
            G3Door3x3Manager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof G3Door3x3V2Block) {
            G3Door3x3V2Manager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof FactoryDoor1Block) {
            FactoryDoor1Manager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof SecurityDoor1Block) {
            SecurityDoor1Manager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof SiloDoorBlock) {
            SiloDoorBlock door = (SiloDoorBlock) controllerState.m_60734_();
            door.triggerControllerToggle(level, controllerPos, controllerState);
            return true;
        }
        if (controllerState.m_60734_() instanceof TechDoor1Block) {
            TechDoor1Block door = (TechDoor1Block) controllerState.m_60734_();
            door.triggerControllerToggle(level, controllerPos, controllerState);
            return true;
        }
        if (controllerState.m_60734_() instanceof TechDoorGlassBlock) {
            // Unlike the other forwardUse calls, this manager takes a third argument, passed here
            // as null.
            TechDoorGlassManager.forwardUse(level, controllerPos, null);
            return true;
        }
        if (controllerState.m_60734_() instanceof LabDoor1Block) {
            LabDoor1Manager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof LabDoor2Block) {
            LabDoor2Manager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof LabDoor3Block) {
            LabDoor3Manager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof LabDoor4Block) {
            LabDoor4Manager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof LabDoor5Block) {
            LabDoor5Manager.forwardUse(level, controllerPos);
            return true;
        }
        if (controllerState.m_60734_() instanceof LabDoor6Block) {
            LabDoor6Manager.forwardUse(level, controllerPos);
            return true;
        }

        // Vanilla door: flip its open state
        if (controllerState.m_60734_() instanceof DoorBlock && controllerState.m_61138_(BlockStateProperties.f_61446_)) {
            DoorBlock door = (DoorBlock) controllerState.m_60734_();
            // The target value is the inverse of the current one; Boolean.TRUE.equals counts
            // anything but true as closed, so a closed door gets true and an open one gets false.
            // The first argument is passed as null.
            door.m_153165_(null, level, controllerState, controllerPos, !Boolean.TRUE.equals(controllerState.m_61143_(BlockStateProperties.f_61446_)));
            return true;
        }

        // Reached when the controller position holds a block none of the branches recognize, so a
        // successful lookup does not guarantee a toggle.
        return false;
    }

    /**
     * Returns null when there is no MultiblockProxyBlockEntity at the position or when its type
     * matches none of the listed strings.
     */
    @Nullable
    private static BlockPos findMultiblockController(BlockGetter level, BlockPos pos) {
        // The pattern match both tests the block entity's class and binds it; a missing block
        // entity or one of any other class fails the test.
        if (!(level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy)) {
            return null;
        }

        // Each type string selects one manager, whose findController receives the proxy position
        // itself; the first matching string wins.
        if (proxy.isType("elevator_door")) {
            return ElevatorDoorManager.findController(level, pos);
        }
        if (proxy.isType("sliding_security_door")) {
            return SlidingSecurityDoorManager.findController(level, pos);
        }
        if (proxy.isType("plasma_door")) {
            return PlasmaDoorManager.findController(level, pos);
        }
        if (proxy.isType("g3_door_3x3")) {
            return G3Door3x3Manager.findController(level, pos);
        }
        if (proxy.isType("g3_door_3x3_v2")) {
            return G3Door3x3V2Manager.findController(level, pos);
        }
        if (proxy.isType("factory_door1")) {
            return FactoryDoor1Manager.findController(level, pos);
        }
        if (proxy.isType("security_door1")) {
            return SecurityDoor1Manager.findController(level, pos);
        }
        if (proxy.isType("silo_door")) {
            return SiloDoorManager.findController(level, pos);
        }
        if (proxy.isType("tech_door1")) {
            return TechDoor1Manager.findController(level, pos);
        }
        if (proxy.isType("tech_door_glass")) {
            return TechDoorGlassManager.findController(level, pos);
        }
        // The ship door and the ark each accept two type strings and send both to the same
        // manager.
        if (proxy.isType("ship_door_collision") || proxy.isType("ship_door_open_collision")) {
            return ShipDoorManager.findController(level, pos);
        }
        if (proxy.isType("ark") || proxy.isType("ark_open_control")) {
            return ArkDoorManager.findController(level, pos);
        }
        if (proxy.isType("lab_door1")) {
            return LabDoor1Manager.findController(level, pos);
        }
        if (proxy.isType("lab_door2")) {
            return LabDoor2Manager.findController(level, pos);
        }
        if (proxy.isType("lab_door3")) {
            return LabDoor3Manager.findController(level, pos);
        }
        if (proxy.isType("lab_door4")) {
            return LabDoor4Manager.findController(level, pos);
        }
        if (proxy.isType("lab_door5")) {
            return LabDoor5Manager.findController(level, pos);
        }
        if (proxy.isType("lab_door6")) {
            return LabDoor6Manager.findController(level, pos);
        }

        // Proxies of any other type are not resolved here, even if a manager exists for them
        // elsewhere.
        return null;
    }

    // Vanilla doors are addressed by their lower half
    private static BlockPos normalizeVanillaDoorPos(BlockGetter level, BlockPos pos, BlockState state) {
        // Only a state that has the half property and is UPPER is moved; a LOWER half, or a door
        // state without that property, keeps the clicked position unchanged.
        if (state.m_61138_(BlockStateProperties.f_61401_) && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER) {
            return pos.m_7495_();
        }

        return pos;
    }
}
