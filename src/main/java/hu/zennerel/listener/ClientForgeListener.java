/*
 * Client-side Forge event handlers that customise block outlines, draw timed highlight boxes and
 * particles for door tools, and show proxy collision shapes while the player holds a proxy debug
 * tool. onRenderBlockHighlight takes the block under the crosshair to its door controller, either
 * by a manager's findController or a MultiblockProxyBlockEntity's stored controller. It then
 * suppresses the vanilla outline, replaces it with a custom renderer, or draws one box around the
 * whole door. onRenderLevelStage runs once per frame after translucent blocks and prunes the
 * expiry-stamped highlight maps held by ProxyDetectorItem and DoorControllerItem before drawing
 * them. It then draws the debug boxes into the same lines buffer and flushes that batch at the
 * end. onRampPlayerTick brackets every player tick with RampPlayerSupport's before and after
 * hooks.
 */
package hu.zennerel.listener;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import hu.zennerel.block.ArchDoorBlock;
import hu.zennerel.block.BigODoorBlock;
import hu.zennerel.block.HatchDoor1Block;
import hu.zennerel.block.HatchDoor2Block;
import hu.zennerel.block.HatchDoor3Block;
import hu.zennerel.block.HatchDoor4Block;
import hu.zennerel.block.IrisDoorBlock;
import hu.zennerel.block.RampBlock;
import hu.zennerel.block.SecurityDoor2Block;
import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.block.SiloDoorBlock;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.blockentity.RampProxyBlockEntity;
import hu.zennerel.item.DoorControllerItem;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.item.ProxyDetectorItem;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.renderer.HatchDoor2OutlineRenderer;
import hu.zennerel.renderer.HatchDoor3OutlineRenderer;
import hu.zennerel.renderer.SiloDoorOutlineRenderer;
import hu.zennerel.util.ArchDoorGeometry;
import hu.zennerel.util.ArkDoorManager;
import hu.zennerel.util.BigODoorGeometry;
import hu.zennerel.util.ElevatorDoorManager;
import hu.zennerel.util.FactoryDoor1Manager;
import hu.zennerel.util.G3Door3x3Manager;
import hu.zennerel.util.G3Door3x3V2Manager;
import hu.zennerel.util.HatchDoor1Geometry;
import hu.zennerel.util.HatchDoor2Geometry;
import hu.zennerel.util.HatchDoor2Manager;
import hu.zennerel.util.HatchDoor3Geometry;
import hu.zennerel.util.HatchDoor3Manager;
import hu.zennerel.util.HatchDoor4Geometry;
import hu.zennerel.util.IrisDoorGeometry;
import hu.zennerel.util.LabDoor1Manager;
import hu.zennerel.util.LabDoor2Manager;
import hu.zennerel.util.LabDoor3Manager;
import hu.zennerel.util.LabDoor4Manager;
import hu.zennerel.util.LabDoor5Manager;
import hu.zennerel.util.LabDoor6Manager;
import hu.zennerel.util.PlasmaDoorManager;
import hu.zennerel.util.ProxyDebugDefaults;
import hu.zennerel.util.RampPlayerSupport;
import hu.zennerel.util.SecurityDoor1Manager;
import hu.zennerel.util.SecurityDoor2Geometry;
import hu.zennerel.util.SecurityDoor3Geometry;
import hu.zennerel.util.SecurityDoor3RowManager;
import hu.zennerel.util.SecurityDoor3Rows;
import hu.zennerel.util.ShipDoorManager;
import hu.zennerel.util.SiloDoorManager;
import hu.zennerel.util.SlidingSecurityDoorManager;
import hu.zennerel.util.TechDoor1Manager;
import hu.zennerel.util.TechDoorGlassManager;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "g3project_doors_reborn", value = Dist.CLIENT)
final class ClientForgeListener {
    /**
     * Red dust, colour (1.0, 0.05, 0.05) at scale 2.2, matching the colour of the linked-door
     * outline drawn in onRenderLevelStage so the particles and the box read as one marker.
     */
    private static final DustParticleOptions LINKED_DOOR_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.05F, 0.05F), 2.2F);

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private ClientForgeListener() {
    }

    /**
     * Splits each player tick into two halves: beforeTick runs in the START phase and afterTick in
     * every other phase, so RampPlayerSupport can compare the player before and after movement is
     * applied.
     */
    @SubscribeEvent
    public static void onRampPlayerTick(TickEvent.PlayerTickEvent event) {
        // Any phase other than START, which for this event is END, goes to afterTick; a new phase
        // value would also land there.
        if (event.phase == TickEvent.Phase.START) {
            RampPlayerSupport.beforeTick(event.player);
        } else {
            RampPlayerSupport.afterTick(event.player);
        }
    }

    /**
     * Decides, per targeted block, whether the vanilla outline stays, is hidden, or is replaced.
     * The order of the checks matters: the ramp branch always returns, the hatch and silo branches
     * return only when they resolve a controller, the long list then hides the outline outright,
     * and only after that is the generic whole-door box tried.
     */
    @SubscribeEvent
    public static void onRenderBlockHighlight(RenderHighlightEvent.Block event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a loaded client level there is no block to resolve, so the vanilla outline is
        // left as is.
        if (minecraft.f_91073_ == null) {
            return;
        }

        BlockPos targetPos = event.getTarget().m_82425_();
        BlockState targetState = minecraft.f_91073_.m_8055_(targetPos);
        // Ramp blocks and ramp proxies keep an outline only where the hit lands on the ramp's
        // border strip; everywhere else the outline is cancelled.
        if (targetState.m_60713_(ModBlocks.RAMP.get()) || targetState.m_60713_(ModBlocks.RAMP_PROXY.get())) {
            // The ramp block is its own controller; a proxy reads the controller from its
            // RampProxyBlockEntity; a proxy without that block entity yields null.
            BlockPos controller = targetState.m_60713_(ModBlocks.RAMP.get())
                    ? targetPos
                    : minecraft.f_91073_.m_7702_(targetPos) instanceof RampProxyBlockEntity proxy ? proxy.controller() : null;
            // Leaves the vanilla outline untouched when no controller is found or the stored
            // controller position no longer holds a ramp, such as after the controller was broken.
            if (controller == null || !minecraft.f_91073_.m_8055_(controller).m_60713_(ModBlocks.RAMP.get())) {
                return;
            }

            // The hit point is made relative to the controller block's corner, so a hit inside the
            // controller block itself has x, y and z between 0 and 1.
            Vec3 hit = event.getTarget().m_82450_();
            double x = hit.f_82479_ - controller.m_123341_();
            double y = hit.f_82480_ - controller.m_123342_();
            double z = hit.f_82481_ - controller.m_123343_();
            Direction facing = minecraft.f_91073_.m_8055_(controller).m_61143_(RampBlock.FACING);
            // Rotates the relative hit into the ramp's local frame by its FACING, where NORTH and
            // any other unlisted value use the raw axes. Example for SOUTH: a hit offset of x =
            // 0.25, z = -2 gives localX = 1 - 0.25 = 0.75 and localZ = 1 - (-2) = 3.0.
            double localX = switch (facing) {
                case EAST -> z;
                case SOUTH -> 1.0 - x;
                case WEST -> 1.0 - z;
                default -> x;
            };
            double localZ = switch (facing) {
                case EAST -> 1.0 - x;
                case SOUTH -> 1.0 - z;
                case WEST -> x;
                default -> z;
            };
            // Counts as frame when the hit is within one block of the controller's base height and
            // lies in the half-block border at local X 0.5 or 3.5 or local Z 0.5 or 6.5; the
            // 0.00001 margins keep hits exactly on a face from flickering. In the SOUTH example,
            // localX 0.75 and localZ 3.0 are both inside the border, so the outline is cancelled.
            boolean frame = y >= -0.00001 && y <= 1.00001
                    && (localX <= 0.50001 || localX >= 3.49999 || localZ <= 0.50001 || localZ >= 6.49999);
            if (!frame) {
                event.setCanceled(true);
            }
            return;
        }

        // Hatch door 3 replaces the vanilla outline with a dedicated renderer built from the
        // controller's FACING and WALL and a flag that is true when ANIMATION is 2; if no
        // controller is found, handling falls through to the later checks.
        if (targetState.m_60713_(ModBlocks.HATCH_DOOR3.get()) || targetState.m_60713_(ModBlocks.HATCH_DOOR3_PROXY.get())) {
            BlockPos controller = HatchDoor3Manager.findController(minecraft.f_91073_, targetPos);
            if (controller != null) {
                BlockState state = minecraft.f_91073_.m_8055_(controller);
                event.setCanceled(true);
                // Draws into the event's lines buffer and passes the camera position so the
                // renderer can translate world coordinates into camera space itself.
                HatchDoor3OutlineRenderer.render(
                        event.getPoseStack(),
                        event.getMultiBufferSource().m_6299_(RenderType.m_110504_()),
                        controller,
                        state.m_61143_(HatchDoor3Block.FACING),
                        state.m_61143_(HatchDoor3Block.ANIMATION) == 2,
                        state.m_61143_(HatchDoor3Block.WALL),
                        event.getCamera().m_90583_()
                );
                return;
            }
        }

        // Same handling as hatch door 3, but with HatchDoor2Manager, HatchDoor2Block properties
        // and HatchDoor2OutlineRenderer.
        if (targetState.m_60713_(ModBlocks.HATCH_DOOR2.get()) || targetState.m_60713_(ModBlocks.HATCH_DOOR2_PROXY.get())) {
            BlockPos controller = HatchDoor2Manager.findController(minecraft.f_91073_, targetPos);
            if (controller != null) {
                BlockState state = minecraft.f_91073_.m_8055_(controller);
                event.setCanceled(true);
                HatchDoor2OutlineRenderer.render(
                        event.getPoseStack(),
                        event.getMultiBufferSource().m_6299_(RenderType.m_110504_()),
                        controller,
                        state.m_61143_(HatchDoor2Block.FACING),
                        state.m_61143_(HatchDoor2Block.ANIMATION) == 2,
                        state.m_61143_(HatchDoor2Block.WALL),
                        event.getCamera().m_90583_()
                );
                return;
            }
        }

        // Silo doors can be targeted through their own proxy block or through a generic multiblock
        // proxy whose type is "silo_door"; both paths use the silo outline renderer.
        if (targetState.m_60713_(ModBlocks.SILO_DOOR.get())
                || targetState.m_60713_(ModBlocks.SILO_DOOR_PROXY.get())
                || (targetState.m_60713_(ModBlocks.MULTIBLOCK_PROXY.get())
                && minecraft.f_91073_.m_7702_(targetPos) instanceof MultiblockProxyBlockEntity siloProxy
                && siloProxy.isType("silo_door"))) {
            BlockPos controller = SiloDoorManager.findController(minecraft.f_91073_, targetPos);
            if (controller != null) {
                BlockState state = minecraft.f_91073_.m_8055_(controller);
                // The found controller must still be a silo door before its properties are read;
                // otherwise the check falls through to the generic path below, which applies the
                // same check again and ends with no highlight.
                if (state.m_60713_(ModBlocks.SILO_DOOR.get())) {
                    event.setCanceled(true);
                    SiloDoorOutlineRenderer.render(
                            event.getPoseStack(),
                            event.getMultiBufferSource().m_6299_(RenderType.m_110504_()),
                            controller,
                            state.m_61143_(SiloDoorBlock.FACING),
                            state.m_61143_(SiloDoorBlock.ANIMATION) == 2,
                            event.getCamera().m_90583_()
                    );
                    return;
                }
            }
        }

        // For these door types and for multiblock proxies of type "ark", the outline is cancelled
        // here without drawing anything, which keeps later branches from drawing a box for them in
        // this handler.
        if (targetState.m_60713_(ModBlocks.IRIS.get())
                || targetState.m_60713_(ModBlocks.IRIS_PROXY.get())
                || targetState.m_60713_(ModBlocks.BIGO.get())
                || targetState.m_60713_(ModBlocks.BIGO_PROXY.get())
                || targetState.m_60713_(ModBlocks.ARCH_DOOR_PROXY.get())
                || targetState.m_60713_(ModBlocks.ARCH_DOOR.get())
                || targetState.m_60713_(ModBlocks.SECURITY_DOOR2.get())
                || targetState.m_60713_(ModBlocks.SECURITY_DOOR2_PROXY.get())
                || targetState.m_60713_(ModBlocks.SECURITY_DOOR3.get())
                || targetState.m_60713_(ModBlocks.SECURITY_DOOR3_PROXY.get())
                || (minecraft.f_91073_.m_7702_(targetPos) instanceof MultiblockProxyBlockEntity proxy && proxy.isType("ark"))) {
            event.setCanceled(true);
            return;
        }

        // Every remaining case goes through getDoorHighlight; null means the block is not a
        // recognised door part and the vanilla outline stays.
        DoorHighlight highlight = getDoorHighlight(minecraft, targetPos, targetState);
        if (highlight == null) {
            return;
        }

        event.setCanceled(true);
        VoxelShape shape = highlight.shape();
        // Collapses the door's selection shape to a single bounding box, moves it from
        // controller-relative to world coordinates, grows it by 0.002 so it does not z-fight with
        // the block faces, and subtracts the camera position for rendering.
        AABB box = shape.m_83215_()
                .m_82338_(highlight.controllerPos())
                .m_82400_(0.002)
                .m_82386_(-event.getCamera().m_90583_().f_82479_, -event.getCamera().m_90583_().f_82480_, -event.getCamera().m_90583_().f_82481_);
        VertexConsumer buffer = event.getMultiBufferSource().m_6299_(RenderType.m_110504_());
        // Draws the box as thin black lines at alpha 0.4, in the same style as the vanilla outline
        // it replaces.
        LevelRenderer.m_109646_(event.getPoseStack(), buffer, box, 0.0F, 0.0F, 0.0F, 0.4F);
    }

    /**
     * Maps a targeted block to a door's controller position and whole-door selection shape, or
     * returns null. Dedicated proxy blocks are resolved by their manager's findController; generic
     * multiblock proxies are resolved by their stored controller position and dispatched on their
     * type string.
     */
    private static DoorHighlight getDoorHighlight(Minecraft minecraft, BlockPos targetPos, BlockState targetState) {
        // In each dedicated-proxy branch, a failed controller search returns null at once instead
        // of falling through to later checks.
        if (targetState.m_60713_(ModBlocks.ELEVATOR_DOOR_PROXY.get())) {
            BlockPos controllerPos = ElevatorDoorManager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : elevatorHighlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.SLIDING_SECURITY_DOOR_PROXY.get())) {
            BlockPos controllerPos = SlidingSecurityDoorManager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : slidingSecurityHighlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.PLASMA_DOOR_PROXY.get())) {
            BlockPos controllerPos = PlasmaDoorManager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : plasmaHighlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.SHIP_DOOR_PROXY.get())) {
            BlockPos controllerPos = ShipDoorManager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : shipDoorHighlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.G3_DOOR_3X3_PROXY.get())) {
            BlockPos controllerPos = G3Door3x3Manager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : g3Door3x3Highlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.G3_DOOR_3X3_V2_PROXY.get())) {
            BlockPos controllerPos = G3Door3x3V2Manager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : g3Door3x3V2Highlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.SILO_DOOR_PROXY.get())) {
            BlockPos controllerPos = SiloDoorManager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : siloDoorHighlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.TECH_DOOR1_PROXY.get())) {
            BlockPos controllerPos = TechDoor1Manager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : techDoor1Highlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.TECH_DOOR_GLASS_PROXY.get())) {
            BlockPos controllerPos = TechDoorGlassManager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : techDoorGlassHighlight(minecraft, controllerPos);
        }
        // Lab door proxy blocks are checked in their own helper before the generic multiblock
        // path, so a lab proxy block never reaches the type-string dispatch below.
        DoorHighlight labLegacyHighlight = getLabLegacyHighlight(minecraft, targetPos, targetState);
        if (labLegacyHighlight != null) {
            return labLegacyHighlight;
        }
        // Only generic multiblock proxy blocks go on from here; any other block is not a door
        // part.
        if (!targetState.m_60713_(ModBlocks.MULTIBLOCK_PROXY.get())) {
            return null;
        }

        // The controller position comes straight from the block entity without a search, and each
        // branch's helper then checks that the block there is the expected controller type.
        if (minecraft.f_91073_.m_7702_(targetPos) instanceof MultiblockProxyBlockEntity proxy) {
            BlockPos controllerPos = proxy.getControllerPos();
            if (proxy.isType("elevator_door")) {
                return elevatorHighlight(minecraft, controllerPos);
            }
            if (proxy.isType("sliding_security_door")) {
                return slidingSecurityHighlight(minecraft, controllerPos);
            }
            if (proxy.isType("plasma_door")) {
                return plasmaHighlight(minecraft, controllerPos);
            }
            if (proxy.isType("g3_door_3x3")) {
                return g3Door3x3Highlight(minecraft, controllerPos);
            }
            if (proxy.isType("g3_door_3x3_v2")) {
                return g3Door3x3V2Highlight(minecraft, controllerPos);
            }
            if (proxy.isType("factory_door1")) {
                return factoryDoor1Highlight(minecraft, controllerPos);
            }
            if (proxy.isType("security_door1")) {
                return securityDoor1Highlight(minecraft, controllerPos);
            }
            if (proxy.isType("ark")) {
                return arkHighlight(minecraft, controllerPos);
            }
            if (proxy.isType("silo_door")) {
                return siloDoorHighlight(minecraft, controllerPos);
            }
            if (proxy.isType("tech_door1")) {
                return techDoor1Highlight(minecraft, controllerPos);
            }
            if (proxy.isType("tech_door_glass")) {
                return techDoorGlassHighlight(minecraft, controllerPos);
            }
            if (proxy.isType("ship_door_open_collision")) {
                return shipDoorHighlight(minecraft, controllerPos);
            }
            // Lab door types are dispatched last, after all other known type strings; an unknown
            // type yields null.
            DoorHighlight labHighlight = getLabMultiblockHighlight(minecraft, proxy, controllerPos);
            if (labHighlight != null) {
                return labHighlight;
            }
        }
        return null;
    }

    /**
     * Pairs the controller position with a selection shape whose coordinates are relative to that
     * position, so callers offset the shape's bounds by controllerPos to get world coordinates.
     */
    private record DoorHighlight(BlockPos controllerPos, VoxelShape shape) {
    }

    /**
     * Each of these per-door helpers reads the block at controllerPos and returns null unless it
     * is that door's controller block, so a proxy whose controller has been replaced or removed
     * produces no highlight. The shape comes from the manager's getControllerSelectionShape for
     * the controller's current state.
     */
    private static DoorHighlight elevatorHighlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.ELEVATOR_DOOR.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, ElevatorDoorManager.getControllerSelectionShape(controllerState));
    }

    /**
     * Sliding security door variant of the controller check and shape lookup.
     */
    private static DoorHighlight slidingSecurityHighlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.SLIDING_SECURITY_DOOR.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, SlidingSecurityDoorManager.getControllerSelectionShape(controllerState));
    }

    /**
     * Plasma door variant; the shape depends on the controller state passed to PlasmaDoorManager.
     */
    private static DoorHighlight plasmaHighlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.PLASMA_DOOR.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, PlasmaDoorManager.getControllerSelectionShape(controllerState));
    }

    /**
     * Ship door variant, reached both from its dedicated proxy block and from multiblock proxies
     * of type "ship_door_open_collision".
     */
    private static DoorHighlight shipDoorHighlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.SHIP_DOOR.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, ShipDoorManager.getControllerSelectionShape(controllerState));
    }

    /**
     * G3 3x3 door variant, using G3Door3x3Manager.
     */
    private static DoorHighlight g3Door3x3Highlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.G3_DOOR_3X3.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, G3Door3x3Manager.getControllerSelectionShape(controllerState));
    }

    /**
     * G3 3x3 V2 door variant, kept apart from the first G3 helper because it checks a different
     * controller block and manager.
     */
    private static DoorHighlight g3Door3x3V2Highlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.G3_DOOR_3X3_V2.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, G3Door3x3V2Manager.getControllerSelectionShape(controllerState));
    }

    /**
     * Factory door 1 variant; it is reached only through multiblock proxies or a direct controller
     * lookup, since getDoorHighlight has no dedicated proxy block for it.
     */
    private static DoorHighlight factoryDoor1Highlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.FACTORY_DOOR1.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, FactoryDoor1Manager.getControllerSelectionShape(controllerState));
    }

    /**
     * Security door 1 variant; like the factory door, it is reached only through multiblock
     * proxies or getControllerDoorHighlight.
     */
    private static DoorHighlight securityDoor1Highlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.SECURITY_DOOR1.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, SecurityDoor1Manager.getControllerSelectionShape(controllerState));
    }

    /**
     * Ark variant, used by the linked-door highlight; the block-outline handler cancels ark
     * proxies before it reaches getDoorHighlight.
     */
    private static DoorHighlight arkHighlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.ARK.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, ArkDoorManager.getControllerSelectionShape(controllerState));
    }

    /**
     * Silo door variant, used when the dedicated silo outline renderer did not handle the target.
     */
    private static DoorHighlight siloDoorHighlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.SILO_DOOR.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, SiloDoorManager.getControllerSelectionShape(controllerState));
    }

    /**
     * Tech door 1 variant, reached from its dedicated proxy block or from multiblock proxies of
     * type "tech_door1".
     */
    private static DoorHighlight techDoor1Highlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.TECH_DOOR1.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, TechDoor1Manager.getControllerSelectionShape(controllerState));
    }

    /**
     * Tech door glass variant, reached from its dedicated proxy block or from multiblock proxies
     * of type "tech_door_glass".
     */
    private static DoorHighlight techDoorGlassHighlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        if (!controllerState.m_60713_(ModBlocks.TECH_DOOR_GLASS.get())) {
            return null;
        }
        return new DoorHighlight(controllerPos, TechDoorGlassManager.getControllerSelectionShape(controllerState));
    }

    /**
     * Resolves the six lab door proxy blocks through each door's own manager search; returns null
     * both for non-lab blocks and for a lab proxy whose controller cannot be found.
     */
    private static DoorHighlight getLabLegacyHighlight(Minecraft minecraft, BlockPos targetPos, BlockState targetState) {
        if (targetState.m_60713_(ModBlocks.LAB_DOOR1_PROXY.get())) {
            BlockPos controllerPos = LabDoor1Manager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : labDoor1Highlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.LAB_DOOR2_PROXY.get())) {
            BlockPos controllerPos = LabDoor2Manager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : labDoor2Highlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.LAB_DOOR3_PROXY.get())) {
            BlockPos controllerPos = LabDoor3Manager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : labDoor3Highlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.LAB_DOOR4_PROXY.get())) {
            BlockPos controllerPos = LabDoor4Manager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : labDoor4Highlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.LAB_DOOR5_PROXY.get())) {
            BlockPos controllerPos = LabDoor5Manager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : labDoor5Highlight(minecraft, controllerPos);
        }
        if (targetState.m_60713_(ModBlocks.LAB_DOOR6_PROXY.get())) {
            BlockPos controllerPos = LabDoor6Manager.findController(minecraft.f_91073_, targetPos);
            return controllerPos == null ? null : labDoor6Highlight(minecraft, controllerPos);
        }
        return null;
    }

    /**
     * Type-string dispatch for lab doors on generic multiblock proxies, using the controller
     * position the proxy already stores; an unmatched type returns null.
     */
    private static DoorHighlight getLabMultiblockHighlight(Minecraft minecraft, MultiblockProxyBlockEntity proxy, BlockPos controllerPos) {
        if (proxy.isType("lab_door1")) {
            return labDoor1Highlight(minecraft, controllerPos);
        }
        if (proxy.isType("lab_door2")) {
            return labDoor2Highlight(minecraft, controllerPos);
        }
        if (proxy.isType("lab_door3")) {
            return labDoor3Highlight(minecraft, controllerPos);
        }
        if (proxy.isType("lab_door4")) {
            return labDoor4Highlight(minecraft, controllerPos);
        }
        if (proxy.isType("lab_door5")) {
            return labDoor5Highlight(minecraft, controllerPos);
        }
        if (proxy.isType("lab_door6")) {
            return labDoor6Highlight(minecraft, controllerPos);
        }
        return null;
    }

    /**
     * Each lab door helper returns a highlight only when the block at controllerPos is that
     * numbered lab door, otherwise null.
     */
    private static DoorHighlight labDoor1Highlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        return controllerState.m_60713_(ModBlocks.LAB_DOOR1.get())
                ? new DoorHighlight(controllerPos, LabDoor1Manager.getControllerSelectionShape(controllerState))
                : null;
    }

    /**
     * Lab door 2 variant of the same check and shape lookup.
     */
    private static DoorHighlight labDoor2Highlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        return controllerState.m_60713_(ModBlocks.LAB_DOOR2.get())
                ? new DoorHighlight(controllerPos, LabDoor2Manager.getControllerSelectionShape(controllerState))
                : null;
    }

    /**
     * Lab door 3 variant of the same check and shape lookup.
     */
    private static DoorHighlight labDoor3Highlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        return controllerState.m_60713_(ModBlocks.LAB_DOOR3.get())
                ? new DoorHighlight(controllerPos, LabDoor3Manager.getControllerSelectionShape(controllerState))
                : null;
    }

    /**
     * Lab door 4 variant of the same check and shape lookup.
     */
    private static DoorHighlight labDoor4Highlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        return controllerState.m_60713_(ModBlocks.LAB_DOOR4.get())
                ? new DoorHighlight(controllerPos, LabDoor4Manager.getControllerSelectionShape(controllerState))
                : null;
    }

    /**
     * Lab door 5 variant of the same check and shape lookup.
     */
    private static DoorHighlight labDoor5Highlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        return controllerState.m_60713_(ModBlocks.LAB_DOOR5.get())
                ? new DoorHighlight(controllerPos, LabDoor5Manager.getControllerSelectionShape(controllerState))
                : null;
    }

    /**
     * Lab door 6 variant of the same check and shape lookup.
     */
    private static DoorHighlight labDoor6Highlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        return controllerState.m_60713_(ModBlocks.LAB_DOOR6.get())
                ? new DoorHighlight(controllerPos, LabDoor6Manager.getControllerSelectionShape(controllerState))
                : null;
    }

    /**
     * Draws world-space overlays once per frame: red boxes for orphan proxies, red boxes and
     * particles for doors linked to a door controller, and the proxy debug boxes. All three go
     * into one lines buffer that is flushed at the end.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages each frame; filtering to one stage keeps the boxes
        // from being drawn, and the particles from being spawned, more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        // Uses the client's own buffer source rather than one from the event, which is why the
        // lines batch has to be ended explicitly at the end of this method.
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110504_());
        // The camera position is subtracted from every box below because the pose stack at this
        // stage is camera-relative.
        double camX = minecraft.f_91063_.m_109153_().m_90583_().f_82479_;
        double camY = minecraft.f_91063_.m_109153_().m_90583_().f_82480_;
        double camZ = minecraft.f_91063_.m_109153_().m_90583_().f_82481_;

        long gameTime = minecraft.f_91073_.m_46467_();
        // Both maps hold an expiry game time per position; entries whose time is already past are
        // removed before drawing, so an entry stamped with the current tick is still drawn this
        // frame and disappears on the next tick.
        ProxyDetectorItem.getOrphanProxyHighlights(minecraft.f_91073_).entrySet().removeIf(entry -> entry.getValue() < gameTime);
        DoorControllerItem.getLinkedDoorHighlights(minecraft.f_91073_).entrySet().removeIf(entry -> entry.getValue() < gameTime);

        for (BlockPos pos : ProxyDetectorItem.getOrphanProxyHighlights(minecraft.f_91073_).keySet()) {
            // An orphan proxy is outlined as its full block cube grown by 0.01, so the red lines
            // sit just outside the block faces.
            AABB box = new AABB(pos).m_82400_(0.01)
                    .m_82386_(-camX, -camY, -camZ);
            LevelRenderer.m_109646_(poseStack, buffer, box, 1.0F, 0.15F, 0.15F, 1.0F);
        }

        for (BlockPos pos : DoorControllerItem.getLinkedDoorHighlights(minecraft.f_91073_).keySet()) {
            // Linked-door positions are controller positions, so the shape is looked up from the
            // controller directly; positions that are no longer a recognised controller are
            // skipped without removing their entry.
            DoorHighlight highlight = getControllerDoorHighlight(minecraft, pos);
            if (highlight == null) {
                continue;
            }

            AABB worldBox = highlight.shape().m_83215_().m_82338_(highlight.controllerPos());
            // Particles are spawned only on game ticks divisible by 3; because the check uses game
            // time, all frames within such a tick spawn them.
            if (gameTime % 3 == 0) {
                spawnLinkedDoorMarker(minecraft, worldBox);
            }

            AABB box = worldBox.m_82400_(0.01)
                    .m_82386_(-camX, -camY, -camZ);
            LevelRenderer.m_109646_(poseStack, buffer, box, 1.0F, 0.05F, 0.05F, 1.0F);
        }
        // Debug boxes share the same buffer and go in before the single flush below.
        renderProxyDebugBoxes(minecraft, poseStack, buffer, camX, camY, camZ);
        // Ends the lines batch so all lines queued this frame are rendered during this stage.
        bufferSource.m_109912_(RenderType.m_110504_());
    }

    /**
     * Marks a linked door with seven dust particles, one at the centre and one at each end of the
     * three axes, plus three rising particles near the centre, all placed from the door's world
     * bounding box.
     */
    private static void spawnLinkedDoorMarker(Minecraft minecraft, AABB worldBox) {
        double centerX = (worldBox.f_82288_ + worldBox.f_82291_) * 0.5;
        double centerY = (worldBox.f_82289_ + worldBox.f_82292_) * 0.5;
        double centerZ = (worldBox.f_82290_ + worldBox.f_82293_) * 0.5;
        // Each offset is 22% of the box's size on that axis, clamped to 0.35 to 1.4 on X and Z and
        // 0.55 to 1.8 on Y. A 3-wide box gives 0.66, a 10-wide box gives 2.2 clamped to 1.4, and a
        // 1-tall box gives 0.22 raised to 0.55.
        double radiusX = Math.min(1.4, Math.max(0.35, (worldBox.f_82291_ - worldBox.f_82288_) * 0.22));
        double radiusY = Math.min(1.8, Math.max(0.55, (worldBox.f_82292_ - worldBox.f_82289_) * 0.22));
        double radiusZ = Math.min(1.4, Math.max(0.35, (worldBox.f_82293_ - worldBox.f_82290_) * 0.22));

        minecraft.f_91073_.m_7106_(LINKED_DOOR_DUST, centerX, centerY, centerZ, 0.0, 0.0, 0.0);
        minecraft.f_91073_.m_7106_(LINKED_DOOR_DUST, centerX + radiusX, centerY, centerZ, 0.0, 0.0, 0.0);
        minecraft.f_91073_.m_7106_(LINKED_DOOR_DUST, centerX - radiusX, centerY, centerZ, 0.0, 0.0, 0.0);
        minecraft.f_91073_.m_7106_(LINKED_DOOR_DUST, centerX, centerY + radiusY, centerZ, 0.0, 0.0, 0.0);
        minecraft.f_91073_.m_7106_(LINKED_DOOR_DUST, centerX, centerY - radiusY, centerZ, 0.0, 0.0, 0.0);
        minecraft.f_91073_.m_7106_(LINKED_DOOR_DUST, centerX, centerY, centerZ + radiusZ, 0.0, 0.0, 0.0);
        minecraft.f_91073_.m_7106_(LINKED_DOOR_DUST, centerX, centerY, centerZ - radiusZ, 0.0, 0.0, 0.0);

        // These particles get a small upward velocity, 0.03 at the centre and 0.02 at the two
        // diagonal points, while the dust particles get none.
        minecraft.f_91073_.m_7106_(ParticleTypes.f_123762_, centerX, centerY + 0.15, centerZ, 0.0, 0.03, 0.0);
        minecraft.f_91073_.m_7106_(ParticleTypes.f_123762_, centerX + radiusX * 0.5, centerY, centerZ + radiusZ * 0.5, 0.0, 0.02, 0.0);
        minecraft.f_91073_.m_7106_(ParticleTypes.f_123762_, centerX - radiusX * 0.5, centerY, centerZ - radiusZ * 0.5, 0.0, 0.02, 0.0);
    }

    /**
     * Builds the whole-door highlight from a controller position alone, for positions stored by
     * DoorControllerItem. Doors with per-part geometry get the union of their parts' bounds; the
     * rest reuse the same per-door helpers as the block-outline path.
     */
    private static DoorHighlight getControllerDoorHighlight(Minecraft minecraft, BlockPos controllerPos) {
        BlockState controllerState = minecraft.f_91073_.m_8055_(controllerPos);
        // Hatch doors 4 and 1 compute their selection shape from the controller's FACING, WALL and
        // HALF properties.
        if (controllerState.m_60713_(ModBlocks.HATCH_DOOR4.get())) {
            return new DoorHighlight(
                    controllerPos,
                    HatchDoor4Geometry.selectionShape(
                            controllerState.m_61143_(HatchDoor4Block.FACING),
                            controllerState.m_61143_(HatchDoor4Block.WALL),
                            controllerState.m_61143_(HatchDoor4Block.HALF)
                    )
            );
        }
        if (controllerState.m_60713_(ModBlocks.HATCH_DOOR1.get())) {
            return new DoorHighlight(
                    controllerPos,
                    HatchDoor1Geometry.selectionShape(
                            controllerState.m_61143_(HatchDoor1Block.FACING),
                            controllerState.m_61143_(HatchDoor1Block.WALL),
                            controllerState.m_61143_(HatchDoor1Block.HALF)
                    )
            );
        }
        if (controllerState.m_60713_(ModBlocks.HATCH_DOOR3.get())) {
            // Hatch doors 3 and 2 always use the geometry for arguments 0, 0, stretched by one
            // block along X and Z, whatever the controller's facing or pose.
            AABB bounds = HatchDoor3Geometry.selectionShape(0, 0).m_83215_().m_82363_(1.0, 0.0, 1.0);
            return new DoorHighlight(controllerPos, Shapes.m_83064_(bounds));
        }
        if (controllerState.m_60713_(ModBlocks.HATCH_DOOR2.get())) {
            AABB bounds = HatchDoor2Geometry.selectionShape(0, 0).m_83215_().m_82363_(1.0, 0.0, 1.0);
            return new DoorHighlight(controllerPos, Shapes.m_83064_(bounds));
        }
        // Unions the bounds of every non-empty part shape, each moved by its part offset, for the
        // controller's facing and current proxy animation. Empty parts are skipped so they cannot
        // pull the bounds toward the origin; if every part is empty the result is null.
        if (controllerState.m_60713_(ModBlocks.SECURITY_DOOR2.get())) {
            Direction facing = controllerState.m_61143_(SecurityDoor2Block.FACING);
            int pose = SecurityDoor2Block.getProxyAnimation(controllerState);
            AABB bounds = null;
            for (Map.Entry<BlockPos, VoxelShape> part : SecurityDoor2Geometry.shapes(facing, pose).entrySet()) {
                if (part.getValue().m_83281_()) {
                    continue;
                }
                AABB box = part.getValue().m_83215_().m_82338_(part.getKey());
                bounds = bounds == null ? box : bounds.m_82367_(box);
            }
            return bounds == null ? null : new DoorHighlight(controllerPos, Shapes.m_83064_(bounds));
        }
        // A security door 3 row has several members, each with its own origin, facing, mount and
        // pose; every part box is first moved by its part offset and then by the member origin's
        // offset from the controller. This makes the union of all members relative to the
        // controller.
        if (controllerState.m_60713_(ModBlocks.SECURITY_DOOR3.get())) {
            AABB bounds = null;
            for (SecurityDoor3Rows.Member member : SecurityDoor3RowManager.members(minecraft.f_91073_, controllerPos)) {
                // The pose is read from each member's own block state, not from the controller, so
                // members in different animation stages are each bounded correctly.
                BlockState memberState = minecraft.f_91073_.m_8055_(member.origin());
                int pose = SecurityDoor3Block.getProxyAnimation(memberState);
                for (Map.Entry<BlockPos, VoxelShape> part : SecurityDoor3Geometry.shapes(member.facing(), pose, member.mount()).entrySet()) {
                    if (part.getValue().m_83281_()) {
                        continue;
                    }
                    AABB box = part.getValue().m_83215_()
                            .m_82338_(part.getKey())
                            .m_82338_(member.origin().m_121996_(controllerPos));
                    bounds = bounds == null ? box : bounds.m_82367_(box);
                }
            }
            return bounds == null ? null : new DoorHighlight(controllerPos, Shapes.m_83064_(bounds));
        }
        // The iris door uses the same union-of-parts approach as security door 2, with
        // IrisDoorGeometry.
        if (controllerState.m_60713_(ModBlocks.IRIS.get())) {
            Direction facing = controllerState.m_61143_(IrisDoorBlock.FACING);
            int pose = IrisDoorBlock.getProxyAnimation(controllerState);
            AABB bounds = null;
            for (Map.Entry<BlockPos, VoxelShape> part : IrisDoorGeometry.shapes(facing, pose).entrySet()) {
                if (part.getValue().m_83281_()) {
                    continue;
                }
                AABB box = part.getValue().m_83215_().m_82338_(part.getKey());
                bounds = bounds == null ? box : bounds.m_82367_(box);
            }
            return bounds == null ? null : new DoorHighlight(controllerPos, Shapes.m_83064_(bounds));
        }
        // The arch door uses the same union-of-parts approach, with ArchDoorGeometry.
        if (controllerState.m_60713_(ModBlocks.ARCH_DOOR.get())) {
            Direction facing = controllerState.m_61143_(ArchDoorBlock.FACING);
            int pose = ArchDoorBlock.getProxyAnimation(controllerState);
            AABB bounds = null;
            for (Map.Entry<BlockPos, VoxelShape> part : ArchDoorGeometry.shapes(facing, pose).entrySet()) {
                if (part.getValue().m_83281_()) {
                    continue;
                }
                AABB box = part.getValue().m_83215_().m_82338_(part.getKey());
                bounds = bounds == null ? box : bounds.m_82367_(box);
            }
            return bounds == null ? null : new DoorHighlight(controllerPos, Shapes.m_83064_(bounds));
        }
        // The BigO door uses the same union-of-parts approach, with BigODoorGeometry.
        if (controllerState.m_60713_(ModBlocks.BIGO.get())) {
            Direction facing = controllerState.m_61143_(BigODoorBlock.FACING);
            int pose = BigODoorBlock.getProxyAnimation(controllerState);
            AABB bounds = null;
            for (Map.Entry<BlockPos, VoxelShape> part : BigODoorGeometry.shapes(facing, pose).entrySet()) {
                if (part.getValue().m_83281_()) {
                    continue;
                }
                AABB box = part.getValue().m_83215_().m_82338_(part.getKey());
                bounds = bounds == null ? box : bounds.m_82367_(box);
            }
            return bounds == null ? null : new DoorHighlight(controllerPos, Shapes.m_83064_(bounds));
        }
        // All remaining controller types delegate to the per-door helpers, whose type check always
        // passes here because the branch has already matched the block.
        if (controllerState.m_60713_(ModBlocks.ELEVATOR_DOOR.get())) {
            return elevatorHighlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.SLIDING_SECURITY_DOOR.get())) {
            return slidingSecurityHighlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.PLASMA_DOOR.get())) {
            return plasmaHighlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.SHIP_DOOR.get())) {
            return shipDoorHighlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.G3_DOOR_3X3.get())) {
            return g3Door3x3Highlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.G3_DOOR_3X3_V2.get())) {
            return g3Door3x3V2Highlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.FACTORY_DOOR1.get())) {
            return factoryDoor1Highlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.SECURITY_DOOR1.get())) {
            return securityDoor1Highlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.ARK.get())) {
            return arkHighlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.SILO_DOOR.get())) {
            return siloDoorHighlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.TECH_DOOR1.get())) {
            return techDoor1Highlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.TECH_DOOR_GLASS.get())) {
            return techDoorGlassHighlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.LAB_DOOR1.get())) {
            return labDoor1Highlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.LAB_DOOR2.get())) {
            return labDoor2Highlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.LAB_DOOR3.get())) {
            return labDoor3Highlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.LAB_DOOR4.get())) {
            return labDoor4Highlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.LAB_DOOR5.get())) {
            return labDoor5Highlight(minecraft, controllerPos);
        }
        if (controllerState.m_60713_(ModBlocks.LAB_DOOR6.get())) {
            return labDoor6Highlight(minecraft, controllerPos);
        }
        // A position that is not any known controller yields null, and the caller skips it.
        return null;
    }

    /**
     * While the player holds a proxy debug tool in either hand, outlines the shape of every
     * multiblock proxy within 16 blocks horizontally and 8 vertically of the player's block, which
     * is a 33 by 17 by 33 region scanned every frame.
     */
    private static void renderProxyDebugBoxes(Minecraft minecraft, PoseStack poseStack, VertexConsumer buffer, double camX, double camY, double camZ) {
        Player player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        // Add mode and passable mode are each true when either hand holds a tool in that mode;
        // passable mode takes priority in the colour choice below.
        boolean addMode = ProxyDebugToolItem.isAddMode(player.m_21205_())
                || ProxyDebugToolItem.isAddMode(player.m_21206_());
        boolean passableMode = ProxyDebugToolItem.isPassableMode(player.m_21205_())
                || ProxyDebugToolItem.isPassableMode(player.m_21206_());
        if (!isHoldingProxyDebugTool(player)) {
            return;
        }
        BlockPos center = player.m_20183_();

        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-16, -8, -16), center.m_7918_(16, 8, 16))) {
            BlockState state = minecraft.f_91073_.m_8055_(pos);
            // Only positions with a MultiblockProxyBlockEntity are drawn; all other blocks in the
            // region are skipped.
            if (!(minecraft.f_91073_.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy)) {
                continue;
            }
            boolean hasDebugShape = proxy.hasDebugShape();
            // The open state is taken from the proxy's controller, so a proxy's profile switches
            // with its door's open or closed state.
            boolean open = proxy.isControllerOpen();
            // Stateful proxies with nothing to show in the current state are skipped
            if (ProxyDebugDefaults.isStatefulProfileProxyType(proxy.getProxyType()) && !proxy.isProfileEnabled(open)
                    && !proxy.hasProfileShape(open) && !hasDebugShape) {
                continue;
            }
            // A proxy counts as colliding when its profile for the current state is enabled and
            // not passable; ark proxies that ArkDoorManager reports as frame proxies always count
            // as colliding.
            boolean colliding = !proxy.isProfilePassable(open) && proxy.isProfileEnabled(open);
            if (proxy.isType("ark") && ArkDoorManager.isFrameProxy(minecraft.f_91073_, pos)) {
                colliding = true;
            }
            // Proxies whose resolved shape is empty are not drawn at all.
            VoxelShape shape = getProxyDebugShape(minecraft, pos, state);
            if (shape.m_83281_()) {
                continue;
            }
            // Passable mode draws colliding proxies red (1, 0.1, 0.1) and the rest green (0.1, 1,
            // 0.1). Otherwise add mode draws yellow (1, 0.8, 0.1), proxies with a debug shape are
            // cyan (0.1, 0.9, 1), and all others pale blue (0.8, 0.8, 1).
            float red = passableMode ? (colliding ? 1.0F : 0.1F) : (addMode ? 1.0F : (hasDebugShape ? 0.1F : 0.8F));
            float green = passableMode ? (colliding ? 0.1F : 1.0F) : (addMode ? 0.8F : (hasDebugShape ? 0.9F : 0.8F));
            float blue = passableMode ? 0.1F : (addMode ? 0.1F : 1.0F);
            // Each box of the shape is drawn on its own, moved to the proxy's world position,
            // grown by 0.004 and made camera-relative, so compound shapes show their separate
            // boxes instead of one bounding box.
            shape.m_83286_((minX, minY, minZ, maxX, maxY, maxZ) -> {
                AABB box = new AABB(minX, minY, minZ, maxX, maxY, maxZ)
                        .m_82338_(pos)
                        .m_82400_(0.004)
                        .m_82386_(-camX, -camY, -camZ);
                LevelRenderer.m_109646_(poseStack, buffer, box, red, green, blue, 1.0F);
            });
        }
    }

    /**
     * Picks a proxy's debug-view shape in priority order: explicit debug shape, the profile shape
     * for the controller's current state, the default shape, then the block's collision shape, and
     * the outline shape if the collision shape is empty.
     */
    private static VoxelShape getProxyDebugShape(Minecraft minecraft, BlockPos pos, BlockState state) {
        if (minecraft.f_91073_.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy && proxy.hasDebugShape()) {
            return proxy.getDebugShape();
        }
        // From renderProxyDebugBoxes the player is always holding the tool, so this branch is
        // entered for every proxy there even when its profile is disabled.
        if (minecraft.f_91073_.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && (proxy.isProfileEnabled(proxy.isControllerOpen()) || isHoldingProxyDebugTool(minecraft.f_91074_))) {
            boolean open = proxy.isControllerOpen();
            if (proxy.hasProfileShape(open)) {
                // The block's outline shape is passed into getProfileShape as a second argument
                // alongside the open state.
                return proxy.getProfileShape(open, state.m_60808_(minecraft.f_91073_, pos));
            }
            if (proxy.hasDefaultShape()) {
                return proxy.getDefaultShape();
            }
        }
        VoxelShape collisionShape = state.m_60812_(minecraft.f_91073_, pos);
        // Falls back to the outline shape when the collision shape is empty, so passable blocks
        // still show a box.
        return collisionShape.m_83281_() ? state.m_60808_(minecraft.f_91073_, pos) : collisionShape;
    }

    /**
     * True when either the main hand or the off hand holds an item that ProxyDebugToolItem
     * recognises as the debug tool.
     */
    private static boolean isHoldingProxyDebugTool(Player player) {
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();
        return ProxyDebugToolItem.isDebugTool(mainHand) || ProxyDebugToolItem.isDebugTool(offHand);
    }
}
