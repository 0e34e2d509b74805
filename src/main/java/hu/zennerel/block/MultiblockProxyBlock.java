package hu.zennerel.block;

import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.item.ProxyDebugToolItem;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.util.ArkDoorManager;
import hu.zennerel.util.ElevatorDoorManager;
import hu.zennerel.util.FactoryDoor1Manager;
import hu.zennerel.util.G3Door3x3Manager;
import hu.zennerel.util.G3Door3x3V2Manager;
import hu.zennerel.util.LabDoor1Manager;
import hu.zennerel.util.LabDoor2Manager;
import hu.zennerel.util.LabDoor3Manager;
import hu.zennerel.util.LabDoor4Manager;
import hu.zennerel.util.LabDoor5Manager;
import hu.zennerel.util.LabDoor6Manager;
import hu.zennerel.util.PlasmaDoorManager;
import hu.zennerel.util.SecurityDoor1Manager;
import hu.zennerel.util.ShipDoorManager;
import hu.zennerel.util.SiloDoorManager;
import hu.zennerel.util.SlidingSecurityDoorManager;
import hu.zennerel.util.TechDoor1Manager;
import hu.zennerel.util.TechDoorGlassManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields, so all per-cell state lives in the block entity created by m_142194_, and every
 * method re-reads it from the level on each call.
 */
public class MultiblockProxyBlock extends NonReplaceableDoorEntityBlock {

    public MultiblockProxyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        // Without a proxy block entity at pos, only this block's own m_7325_ value is used.
        if (!(level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy)) {
            return m_7325_();
        }

        // Only these types borrow a controller block's value; elevator, plasma, lab and every
        // other type fall to default and keep the proxy's own value. Both ark and ark_open_control
        // cells map to the same ARK block.
        Block controller = switch (proxy.getProxyType()) {
            case "factory_door1" -> ModBlocks.FACTORY_DOOR1.get();
            case "security_door1" -> ModBlocks.SECURITY_DOOR1.get();
            case "tech_door1" -> ModBlocks.TECH_DOOR1.get();
            case "tech_door_glass" -> ModBlocks.TECH_DOOR_GLASS.get();
            case "silo_door" -> ModBlocks.SILO_DOOR.get();
            case "ark", "ark_open_control" -> ModBlocks.ARK.get();
            case "bigo" -> ModBlocks.BIGO.get();
            default -> null;
        };

        // The larger of the two wins, so the result is never below the proxy's own value; for
        // example own 1 and controller 1200 gives 1200, while own 1200 and controller 1 stays
        // 1200.
        return controller == null ? m_7325_() : Math.max(m_7325_(), controller.m_7325_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // These three overrides return Shapes.m_83040_() regardless of type or state; the
        // type-aware shapes are built only in m_5940_ and m_5939_.
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_7947_(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.m_83040_();
    }

    /**
     * Fixed answers that ignore the proxy type, unlike the shape and collision overrides further
     * down.
     */
    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return false;
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0f;
    }

    @Override
    public InteractionResult m_6227_(BlockState state,
                                     Level level,
                                     BlockPos pos,
                                     Player player,
                                     InteractionHand hand,
                                     BlockHitResult hit) {
        // This is checked before any forwarding. A player using the proxy debug tool in this hand
        // gets PASS, so inspecting a cell never drives its door.
        if (ProxyDebugToolItem.isDebugTool(player.m_21120_(hand))) {
            return InteractionResult.PASS;
        }

        // Each branch forwards only on a ServerLevel with m_5776_ false and returns
        // InteractionResult.m_19078_(false) right after, so the first matching type handles the
        // click and later checks are skipped. ark_open_control is checked first; plain ark, silo,
        // tech door 1 and ship door cells have no branch here.
        if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isArkOpenControlProxy(level, pos)) {
            ArkDoorManager.forwardUse(serverLevel, pos);
            return InteractionResult.m_19078_(false);
        }

        if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isElevatorProxy(level, pos)) {
            ElevatorDoorManager.forwardUse(serverLevel, pos);
            return InteractionResult.m_19078_(false);
        }

        if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isSlidingSecurityProxy(level, pos)) {
            SlidingSecurityDoorManager.forwardUse(serverLevel, pos);
            return InteractionResult.m_19078_(false);
        }

        if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isPlasmaProxy(level, pos)) {
            PlasmaDoorManager.forwardUse(serverLevel, pos);
            return InteractionResult.m_19078_(false);
        }

        if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isTechDoorGlassProxy(level, pos)) {
            // Tech door glass is the only manager here that also receives the player who clicked.
            TechDoorGlassManager.forwardUse(serverLevel, pos, player);
            return InteractionResult.m_19078_(false);
        }

        if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isFactoryDoor1Proxy(level, pos)) {
            FactoryDoor1Manager.forwardUse(serverLevel, pos);
            return InteractionResult.m_19078_(false);
        }

        if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isSecurityDoor1Proxy(level, pos)) {
            SecurityDoor1Manager.forwardUse(serverLevel, pos);
            return InteractionResult.m_19078_(false);
        }

        if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isG3Door3x3Proxy(level, pos)) {
            G3Door3x3Manager.forwardUse(serverLevel, pos);
            return InteractionResult.m_19078_(false);
        }

        if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isG3Door3x3V2Proxy(level, pos)) {
            G3Door3x3V2Manager.forwardUse(serverLevel, pos);
            return InteractionResult.m_19078_(false);
        }

        // All six lab doors share one predicate; forwardLabUse then picks the manager from the
        // exact type string.
        if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isLabProxy(level, pos)) {
            forwardLabUse(serverLevel, pos);
            return InteractionResult.m_19078_(false);
        }

        // On the client, clickable types answer SUCCESS so the hand swings and the click is sent
        // to the server. Every other type, including silo, tech door 1 and the ark's frame, passes, so
        // the click reaches whatever is behind or in hand.
        return level.m_5776_() && isClickableProxy(level, pos) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    public void m_6861_(BlockState state,
                        Level level,
                        BlockPos pos,
                        Block neighborBlock,
                        BlockPos fromPos,
                        boolean isMoving) {
        // The parent handling runs first on every call, on either side, before the type-specific
        // forwarding.
        super.m_6861_(state, level, pos, neighborBlock, fromPos, isMoving);
        // Same first-match chain as the use handler, but for redstone. Silo and tech door 1
        // forward here even though they ignore clicks, and ark and ark_open_control cells both go
        // to ArkDoorManager.
        if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isElevatorProxy(level, pos)) {
            ElevatorDoorManager.forwardRedstone(serverLevel, pos);
        } else if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isSlidingSecurityProxy(level, pos)) {
            SlidingSecurityDoorManager.forwardRedstone(serverLevel, pos);
        } else if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isPlasmaProxy(level, pos)) {
            PlasmaDoorManager.forwardRedstone(serverLevel, pos);
        } else if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isG3Door3x3Proxy(level, pos)) {
            G3Door3x3Manager.forwardRedstone(serverLevel, pos);
        } else if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isG3Door3x3V2Proxy(level, pos)) {
            G3Door3x3V2Manager.forwardRedstone(serverLevel, pos);
        } else if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isSiloDoorProxy(level, pos)) {
            SiloDoorManager.forwardRedstone(serverLevel, pos);
        } else if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isTechDoor1Proxy(level, pos)) {
            TechDoor1Manager.forwardRedstone(serverLevel, pos);
        } else if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isTechDoorGlassProxy(level, pos)) {
            TechDoorGlassManager.forwardRedstone(serverLevel, pos);
        } else if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isFactoryDoor1Proxy(level, pos)) {
            FactoryDoor1Manager.forwardRedstone(serverLevel, pos);
        } else if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && isSecurityDoor1Proxy(level, pos)) {
            SecurityDoor1Manager.forwardRedstone(serverLevel, pos);
        } else if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel
                && (isArkProxy(level, pos) || isArkOpenControlProxy(level, pos))) {
            ArkDoorManager.forwardRedstone(serverLevel, pos);
        } else if (!level.m_5776_()
                && level instanceof ServerLevel serverLevel) {
            // The final branch catches every remaining server-side cell, lab or not;
            // forwardLabRedstone does nothing for non-lab types, so ship door cells and empty type
            // strings end there.
            forwardLabRedstone(serverLevel, pos);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The type-based shape is computed first on every call, even when the ark frame branch
        // below discards it, and is then passed as the fallback to the debug and profile helpers.
        VoxelShape normalShape = getNormalShape(state, level, pos, context);
        // Ark frame cells always return Shapes.m_83144_(), ahead of the debug tool and any profile
        // edit, so their outline cannot be edited.
        if (isArkProxy(level, pos) && ArkDoorManager.isFrameProxy(level, pos)) {
            return Shapes.m_83144_();
        }
        // A player holding the debug tool in either hand gets the proxy's debug shape where one is
        // set; every other context gets only profile or default overrides.
        if (isDebugToolContext(context)) {
            return getDebugOrDefault(level, pos, normalShape);
        }
        return getProfileOrDefault(level, pos, normalShape);
    }

    /**
     * Builds the unedited shape for a cell by asking the manager that owns its type; m_5940_ then
     * layers the per-proxy overrides on top.
     */
    private VoxelShape getNormalShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A profile disabled for the current open state yields Shapes.m_83040_(), except on ark
        // frame cells, which fall through to the type checks instead.
        if (isCurrentProfileDisabled(level, pos) && !ArkDoorManager.isFrameProxy(level, pos)) {
            return Shapes.m_83040_();
        }

        // ark_open_control is tested before the ark type and always gets Shapes.m_83144_() here,
        // while m_5939_ gives it Shapes.m_83040_() for collision.
        if (isArkOpenControlProxy(level, pos)) {
            return Shapes.m_83144_();
        }

        if (isElevatorProxy(level, pos)) {
            return ElevatorDoorManager.getDoorShapeAt(level, pos);
        }

        if (isSlidingSecurityProxy(level, pos)) {
            return SlidingSecurityDoorManager.getDoorShapeAt(level, pos);
        }

        if (isPlasmaProxy(level, pos)) {
            return PlasmaDoorManager.getDoorShapeAt(level, pos);
        }

        if (isG3Door3x3Proxy(level, pos)) {
            return G3Door3x3Manager.getDoorShapeAt(level, pos);
        }

        if (isG3Door3x3V2Proxy(level, pos)) {
            return G3Door3x3V2Manager.getDoorShapeAt(level, pos);
        }

        if (isFactoryDoor1Proxy(level, pos)) {
            return FactoryDoor1Manager.getDoorShapeAt(level, pos);
        }

        if (isSecurityDoor1Proxy(level, pos)) {
            return SecurityDoor1Manager.getDoorShapeAt(level, pos);
        }

        if (isSiloDoorProxy(level, pos)) {
            return SiloDoorManager.getDoorShapeAt(level, pos);
        }

        if (isTechDoor1Proxy(level, pos)) {
            return TechDoor1Manager.getDoorShapeAt(level, pos);
        }

        if (isTechDoorGlassProxy(level, pos)) {
            return TechDoorGlassManager.getDoorShapeAt(level, pos);
        }

        // Ship door cells use ShipDoorManager only for shapes; they have no use, redstone, break,
        // explosion or clone branch of their own.
        if (isShipDoorOpenCollisionProxy(level, pos)) {
            return ShipDoorManager.getDoorShapeAt(level, pos);
        }

        if (isArkProxy(level, pos)) {
            return ArkDoorManager.getDoorShapeAt(level, pos);
        }

        // Lab cells get their manager's shape; getLabShape returns null for any other type, which
        // moves on to the silo search.
        VoxelShape labShape = getLabShape(level, pos);
        if (labShape != null) {
            return labShape;
        }

        // A proxy cell whose type matched nothing, including an empty type string, still takes the
        // silo door shape when SiloDoorManager.findController finds a controller from this
        // position.
        VoxelShape fallbackShape = getFallbackShape(level, pos);
        if (fallbackShape != null) {
            return fallbackShape;
        }

        // Last resort for a proxy with no known type and no silo controller, or for a position
        // with no proxy block entity at all.
        return Shapes.m_83144_();
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision keeps getNormalShape's type order but picks the open or passable state first
        // and then routes through getEditedCollision, so a proxy profile can replace the result.
        // The disabled-profile rule and its ark frame exception are the same as for the outline.
        if (isCurrentProfileDisabled(level, pos) && !ArkDoorManager.isFrameProxy(level, pos)) {
            return Shapes.m_83040_();
        }

        // ark_open_control cells return Shapes.m_83040_() before getEditedCollision, so no profile
        // can change their collision.
        if (isArkOpenControlProxy(level, pos)) {
            return Shapes.m_83040_();
        }

        if (isElevatorProxy(level, pos)) {
            // Pattern for the managed doors. The default collision is Shapes.m_83040_() when the
            // manager reports the door open, and the door shape otherwise. The door shape is also
            // passed as the base a profile shape is built against.
            return getEditedCollision(level, pos, ElevatorDoorManager.isOpenAt(level, pos)
                            ? Shapes.m_83040_()
                            : ElevatorDoorManager.getDoorShapeAt(level, pos),
                    ElevatorDoorManager.getDoorShapeAt(level, pos));
        }

        if (isSlidingSecurityProxy(level, pos)) {
            return getEditedCollision(level, pos, SlidingSecurityDoorManager.isOpenAt(level, pos)
                            ? Shapes.m_83040_()
                            : SlidingSecurityDoorManager.getDoorShapeAt(level, pos),
                    SlidingSecurityDoorManager.getDoorShapeAt(level, pos));
        }

        if (isPlasmaProxy(level, pos)) {
            return getEditedCollision(level, pos, PlasmaDoorManager.isOpenAt(level, pos)
                            ? Shapes.m_83040_()
                            : PlasmaDoorManager.getDoorShapeAt(level, pos),
                    PlasmaDoorManager.getDoorShapeAt(level, pos));
        }

        if (isG3Door3x3Proxy(level, pos)) {
            return getEditedCollision(level, pos, G3Door3x3Manager.isOpenAt(level, pos)
                            ? Shapes.m_83040_()
                            : G3Door3x3Manager.getDoorShapeAt(level, pos),
                    G3Door3x3Manager.getDoorShapeAt(level, pos));
        }

        if (isG3Door3x3V2Proxy(level, pos)) {
            return getEditedCollision(level, pos, G3Door3x3V2Manager.isOpenAt(level, pos)
                            ? Shapes.m_83040_()
                            : G3Door3x3V2Manager.getDoorShapeAt(level, pos),
                    G3Door3x3V2Manager.getDoorShapeAt(level, pos));
        }

        if (isFactoryDoor1Proxy(level, pos)) {
            return getEditedCollision(level, pos, FactoryDoor1Manager.isOpenAt(level, pos)
                            ? Shapes.m_83040_()
                            : FactoryDoor1Manager.getDoorShapeAt(level, pos),
                    FactoryDoor1Manager.getDoorShapeAt(level, pos));
        }

        if (isSecurityDoor1Proxy(level, pos)) {
            return getEditedCollision(level, pos, SecurityDoor1Manager.isOpenAt(level, pos)
                            ? Shapes.m_83040_()
                            : SecurityDoor1Manager.getDoorShapeAt(level, pos),
                    SecurityDoor1Manager.getDoorShapeAt(level, pos));
        }

        // Silo and tech door 1 ask isPassableAt rather than isOpenAt. Silo also uses a separate
        // collision shape when closed, but keeps getDoorShapeAt as the profile base.
        if (isSiloDoorProxy(level, pos)) {
            return getEditedCollision(level, pos, SiloDoorManager.isPassableAt(level, pos)
                            ? Shapes.m_83040_()
                            : SiloDoorManager.getDoorCollisionShapeAt(level, pos),
                    SiloDoorManager.getDoorShapeAt(level, pos));
        }

        if (isTechDoor1Proxy(level, pos)) {
            return getEditedCollision(level, pos, TechDoor1Manager.isPassableAt(level, pos)
                            ? Shapes.m_83040_()
                            : TechDoor1Manager.getDoorShapeAt(level, pos),
                    TechDoor1Manager.getDoorShapeAt(level, pos));
        }

        // Tech door glass collision skips profile edits while open. Non-player entities get
        // Shapes.m_83040_(), while players and contexts without an entity still get the manager's
        // collision shape; only the closed state goes through getEditedCollision.
        if (isTechDoorGlassProxy(level, pos)) {
            VoxelShape collision = TechDoorGlassManager.getDoorCollisionShapeAt(level, pos);
            if (TechDoorGlassManager.isOpenAt(level, pos)) {
                return isNonPlayerEntityContext(context) ? Shapes.m_83040_() : collision;
            }
            return getEditedCollision(level, pos, collision, TechDoorGlassManager.getDoorShapeAt(level, pos));
        }

        if (isShipDoorOpenCollisionProxy(level, pos)) {
            // Ship door cells default to Shapes.m_83040_() in every state; only a proxy profile
            // can give them a different collision.
            return getEditedCollision(level, pos, Shapes.m_83040_(), ShipDoorManager.getDoorShapeAt(level, pos));
        }

        if (isArkProxy(level, pos)) {
            VoxelShape doorShape = ArkDoorManager.getDoorShapeAt(level, pos);
            // Frame cells return Shapes.m_83144_() before any profile edit, whether the ark is
            // open or not.
            if (ArkDoorManager.isFrameProxy(level, pos)) {
                return Shapes.m_83144_();
            }

            VoxelShape collision = ArkDoorManager.isOpenAt(level, pos)
                    ? Shapes.m_83040_()
                    : doorShape;
            return getEditedCollision(level, pos, collision, doorShape);
        }

        // Lab collision is null for non-lab types. When it is present, a null lab shape falls back
        // to Shapes.m_83144_() as the profile base.
        VoxelShape labCollisionShape = getLabCollisionShape(level, pos);
        if (labCollisionShape != null) {
            VoxelShape labShape = getLabShape(level, pos);
            return getEditedCollision(level, pos, labCollisionShape, labShape == null ? Shapes.m_83144_() : labShape);
        }

        // Same silo controller search as getFallbackShape, so untyped cells near a silo controller
        // follow the silo's passable state.
        VoxelShape fallbackCollisionShape = getFallbackCollisionShape(level, pos);
        if (fallbackCollisionShape != null) {
            VoxelShape fallbackShape = getFallbackShape(level, pos);
            return getEditedCollision(level, pos, fallbackCollisionShape, fallbackShape == null ? Shapes.m_83144_() : fallbackShape);
        }

        // No manager claims the cell, so Shapes.m_83144_() is both the default and the profile
        // base, though a passable or shaped profile still applies.
        return getEditedCollision(level, pos, Shapes.m_83144_(), Shapes.m_83144_());
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // The type argument is ignored. The cell counts as open if the door state says so, or if
        // the m_83281_() test passes on a collision query made with CollisionContext.m_82749_().
        // That second test reuses every profile edit applied in m_5939_.
        return isOpenForPathfinding(level, pos) || m_5939_(state, level, pos, CollisionContext.m_82749_()).m_83281_();
    }

    /**
     * Gives m_7357_ the door-state answer, walking the types in the same order as m_5939_.
     */
    private static boolean isOpenForPathfinding(BlockGetter level, BlockPos pos) {
        // A disabled profile for the current open state counts as open, except on ark frame cells.
        if (isCurrentProfileDisabled(level, pos) && !ArkDoorManager.isFrameProxy(level, pos)) {
            return true;
        }

        // These two types always count as open, while ark frame cells never do, whatever the ark's
        // state.
        if (isArkOpenControlProxy(level, pos) || isShipDoorOpenCollisionProxy(level, pos)) {
            return true;
        }
        if (isArkProxy(level, pos)) {
            return !ArkDoorManager.isFrameProxy(level, pos) && ArkDoorManager.isOpenAt(level, pos);
        }
        if (isElevatorProxy(level, pos)) {
            return ElevatorDoorManager.isOpenAt(level, pos);
        }
        if (isSlidingSecurityProxy(level, pos)) {
            return SlidingSecurityDoorManager.isOpenAt(level, pos);
        }
        if (isPlasmaProxy(level, pos)) {
            return PlasmaDoorManager.isOpenAt(level, pos);
        }
        if (isG3Door3x3Proxy(level, pos)) {
            return G3Door3x3Manager.isOpenAt(level, pos);
        }
        if (isG3Door3x3V2Proxy(level, pos)) {
            return G3Door3x3V2Manager.isOpenAt(level, pos);
        }
        if (isFactoryDoor1Proxy(level, pos)) {
            return FactoryDoor1Manager.isOpenAt(level, pos);
        }
        if (isSecurityDoor1Proxy(level, pos)) {
            return SecurityDoor1Manager.isOpenAt(level, pos);
        }
        if (isSiloDoorProxy(level, pos)) {
            return SiloDoorManager.isPassableAt(level, pos);
        }
        if (isTechDoor1Proxy(level, pos)) {
            return TechDoor1Manager.isPassableAt(level, pos);
        }
        if (isTechDoorGlassProxy(level, pos)) {
            return TechDoorGlassManager.isOpenAt(level, pos);
        }
        // lab_door3 alone uses isPassableAt. Unknown or empty types return false here, which
        // leaves only the collision test in m_7357_ to mark them open.
        return switch (getProxyType(level, pos)) {
            case "lab_door1" -> LabDoor1Manager.isOpenAt(level, pos);
            case "lab_door2" -> LabDoor2Manager.isOpenAt(level, pos);
            case "lab_door3" -> LabDoor3Manager.isPassableAt(level, pos);
            case "lab_door4" -> LabDoor4Manager.isOpenAt(level, pos);
            case "lab_door5" -> LabDoor5Manager.isOpenAt(level, pos);
            case "lab_door6" -> LabDoor6Manager.isOpenAt(level, pos);
            default -> false;
        };
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Returns the pick stack of the door managed for this cell; ark and ark_open_control cells
        // both yield the ark's stack.
        if (isElevatorProxy(level, pos)) {
            return ElevatorDoorManager.getCloneStack();
        }

        if (isSlidingSecurityProxy(level, pos)) {
            return SlidingSecurityDoorManager.getCloneStack();
        }

        if (isPlasmaProxy(level, pos)) {
            return PlasmaDoorManager.getCloneStack();
        }

        if (isG3Door3x3Proxy(level, pos)) {
            return G3Door3x3Manager.getCloneStack();
        }

        if (isG3Door3x3V2Proxy(level, pos)) {
            return G3Door3x3V2Manager.getCloneStack();
        }

        if (isFactoryDoor1Proxy(level, pos)) {
            return FactoryDoor1Manager.getCloneStack();
        }

        if (isSecurityDoor1Proxy(level, pos)) {
            return SecurityDoor1Manager.getCloneStack();
        }

        if (isSiloDoorProxy(level, pos)) {
            return SiloDoorManager.getCloneStack();
        }

        if (isTechDoor1Proxy(level, pos)) {
            return TechDoor1Manager.getCloneStack();
        }

        if (isTechDoorGlassProxy(level, pos)) {
            return TechDoorGlassManager.getCloneStack();
        }

        if (isArkProxy(level, pos)) {
            return ArkDoorManager.getCloneStack();
        }

        if (isArkOpenControlProxy(level, pos)) {
            return ArkDoorManager.getCloneStack();
        }

        // Lab types give their manager's stack. Every other cell, ship door cells included, gets
        // ItemStack.f_41583_, and a lab stack for which m_41619_() is true is replaced by that
        // same constant.
        ItemStack labStack = getLabCloneStack(level, pos);
        return labStack.m_41619_() ? ItemStack.f_41583_ : labStack;
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Entities can never destroy a proxy cell through this hook, whatever its type.
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The value depends only on the item from player.m_21205_(). A PickaxeItem gives 0.025f
        // and anything else 0.01f, so a pickaxe gives 2.5 times the value on every type of cell.
        return player.m_21205_().m_41720_() instanceof PickaxeItem ? 0.025f : 0.01f;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // On the server, the owning manager tears down the whole door before the parent logic
        // runs. Cells of any other type reach breakLabDoor, whose default branch does nothing.
        if (!level.m_5776_() && isElevatorProxy(level, pos)) {
            ElevatorDoorManager.breakWholeDoor(level, pos, player);
        } else if (!level.m_5776_() && isSlidingSecurityProxy(level, pos)) {
            SlidingSecurityDoorManager.breakWholeDoor(level, pos, player);
        } else if (!level.m_5776_() && isPlasmaProxy(level, pos)) {
            PlasmaDoorManager.breakWholeDoor(level, pos, player);
        } else if (!level.m_5776_() && isG3Door3x3Proxy(level, pos)) {
            G3Door3x3Manager.breakWholeDoor(level, pos, player);
        } else if (!level.m_5776_() && isG3Door3x3V2Proxy(level, pos)) {
            G3Door3x3V2Manager.breakWholeDoor(level, pos, player);
        } else if (!level.m_5776_() && isFactoryDoor1Proxy(level, pos)) {
            FactoryDoor1Manager.breakWholeDoor(level, pos, player);
        } else if (!level.m_5776_() && isSecurityDoor1Proxy(level, pos)) {
            SecurityDoor1Manager.breakWholeDoor(level, pos, player);
        } else if (!level.m_5776_() && isSiloDoorProxy(level, pos)) {
            SiloDoorManager.breakWholeDoor(level, pos, player);
        } else if (!level.m_5776_() && isTechDoor1Proxy(level, pos)) {
            TechDoor1Manager.breakWholeDoor(level, pos, player);
        } else if (!level.m_5776_() && isTechDoorGlassProxy(level, pos)) {
            TechDoorGlassManager.breakWholeDoor(level, pos, player);
        } else if (!level.m_5776_() && (isArkProxy(level, pos) || isArkOpenControlProxy(level, pos))) {
            ArkDoorManager.breakWholeDoor(level, pos, player);
        } else if (!level.m_5776_()) {
            breakLabDoor(level, pos, player);
        }

        // The parent logic runs on both sides and for every type, after any manager call.
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // Same dispatch as player breaking, but explodeWholeDoor takes no player; ark and
        // ark_open_control cells both go to ArkDoorManager.
        if (!level.m_5776_() && isElevatorProxy(level, pos)) {
            ElevatorDoorManager.explodeWholeDoor(level, pos);
        } else if (!level.m_5776_() && isSlidingSecurityProxy(level, pos)) {
            SlidingSecurityDoorManager.explodeWholeDoor(level, pos);
        } else if (!level.m_5776_() && isPlasmaProxy(level, pos)) {
            PlasmaDoorManager.explodeWholeDoor(level, pos);
        } else if (!level.m_5776_() && isG3Door3x3Proxy(level, pos)) {
            G3Door3x3Manager.explodeWholeDoor(level, pos);
        } else if (!level.m_5776_() && isG3Door3x3V2Proxy(level, pos)) {
            G3Door3x3V2Manager.explodeWholeDoor(level, pos);
        } else if (!level.m_5776_() && isFactoryDoor1Proxy(level, pos)) {
            FactoryDoor1Manager.explodeWholeDoor(level, pos);
        } else if (!level.m_5776_() && isSecurityDoor1Proxy(level, pos)) {
            SecurityDoor1Manager.explodeWholeDoor(level, pos);
        } else if (!level.m_5776_() && isSiloDoorProxy(level, pos)) {
            SiloDoorManager.explodeWholeDoor(level, pos);
        } else if (!level.m_5776_() && isTechDoor1Proxy(level, pos)) {
            TechDoor1Manager.explodeWholeDoor(level, pos);
        } else if (!level.m_5776_() && isTechDoorGlassProxy(level, pos)) {
            TechDoorGlassManager.explodeWholeDoor(level, pos);
        } else if (!level.m_5776_() && (isArkProxy(level, pos) || isArkOpenControlProxy(level, pos))) {
            ArkDoorManager.explodeWholeDoor(level, pos);
        } else if (!level.m_5776_()) {
            explodeLabDoor(level, pos);
        }

        // Parent explosion handling follows the manager call in all cases and on both sides.
        super.onBlockExploded(state, level, pos, explosion);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // The state is returned unchanged for any Rotation, and m_6943_ below does the same for
        // any Mirror, so these calls never alter a proxy's state.
        return state;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // PushReaction.BLOCK keeps pistons from moving a single proxy cell out of its door.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every proxy cell gets a block entity from the registered MULTIBLOCK_PROXY type. Every
        // type check in this class reads it, and each treats a missing one as no match.
        return ((BlockEntityType<?>) ModBlockEntities.MULTIBLOCK_PROXY.get()).m_155264_(pos, state);
    }

    /**
     * Each is* predicate looks up the block entity afresh and asks isType with one fixed string; a
     * position without a MultiblockProxyBlockEntity matches none of them.
     */
    private static boolean isElevatorProxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("elevator_door");
    }

    private static boolean isSlidingSecurityProxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("sliding_security_door");
    }

    private static boolean isPlasmaProxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("plasma_door");
    }

    private static boolean isG3Door3x3Proxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("g3_door_3x3");
    }

    private static boolean isG3Door3x3V2Proxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("g3_door_3x3_v2");
    }

    private static boolean isFactoryDoor1Proxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("factory_door1");
    }

    private static boolean isSecurityDoor1Proxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("security_door1");
    }

    private static boolean isSiloDoorProxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("silo_door");
    }

    private static boolean isTechDoor1Proxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("tech_door1");
    }

    private static boolean isTechDoorGlassProxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("tech_door_glass");
    }

    private static boolean isShipDoorOpenCollisionProxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("ship_door_open_collision");
    }

    private static boolean isArkOpenControlProxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("ark_open_control");
    }

    private static boolean isArkProxy(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && proxy.isType("ark");
    }

    /**
     * Compares the exact type string against the six lab names. The empty string getProxyType
     * returns for a missing block entity matches none of them.
     */
    private static boolean isLabProxy(BlockGetter level, BlockPos pos) {
        String proxyType = getProxyType(level, pos);
        return proxyType.equals("lab_door1")
                || proxyType.equals("lab_door2")
                || proxyType.equals("lab_door3")
                || proxyType.equals("lab_door4")
                || proxyType.equals("lab_door5")
                || proxyType.equals("lab_door6");
    }

    /**
     * These are exactly the types the use handler forwards on the server, so keep the two lists
     * equal. This set decides SUCCESS on the client, and, while the controller is open, the
     * Shapes.m_83144_() override in the outline helpers.
     */
    private static boolean isClickableProxy(BlockGetter level, BlockPos pos) {
        return isArkOpenControlProxy(level, pos)
                || isElevatorProxy(level, pos)
                || isSlidingSecurityProxy(level, pos)
                || isPlasmaProxy(level, pos)
                || isTechDoorGlassProxy(level, pos)
                || isFactoryDoor1Proxy(level, pos)
                || isSecurityDoor1Proxy(level, pos)
                || isG3Door3x3Proxy(level, pos)
                || isG3Door3x3V2Proxy(level, pos)
                || isLabProxy(level, pos);
    }

    /**
     * Returns the empty string when no proxy block entity exists, which sends every switch in this
     * class to its default branch.
     */
    private static String getProxyType(BlockGetter level, BlockPos pos) {
        if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy) {
            return proxy.getProxyType();
        }

        return "";
    }

    /**
     * Picks the lab manager from the exact type string; any other type does nothing.
     */
    private static void forwardLabUse(ServerLevel level, BlockPos pos) {
        switch (getProxyType(level, pos)) {
            case "lab_door1" -> LabDoor1Manager.forwardUse(level, pos);
            case "lab_door2" -> LabDoor2Manager.forwardUse(level, pos);
            case "lab_door3" -> LabDoor3Manager.forwardUse(level, pos);
            case "lab_door4" -> LabDoor4Manager.forwardUse(level, pos);
            case "lab_door5" -> LabDoor5Manager.forwardUse(level, pos);
            case "lab_door6" -> LabDoor6Manager.forwardUse(level, pos);
            default -> {
            }
        }
    }

    /**
     * Also receives every non-lab server cell left over by the redstone chain, so its empty
     * default is where ship door cells and empty types end.
     */
    private static void forwardLabRedstone(ServerLevel level, BlockPos pos) {
        switch (getProxyType(level, pos)) {
            case "lab_door1" -> LabDoor1Manager.forwardRedstone(level, pos);
            case "lab_door2" -> LabDoor2Manager.forwardRedstone(level, pos);
            case "lab_door3" -> LabDoor3Manager.forwardRedstone(level, pos);
            case "lab_door4" -> LabDoor4Manager.forwardRedstone(level, pos);
            case "lab_door5" -> LabDoor5Manager.forwardRedstone(level, pos);
            case "lab_door6" -> LabDoor6Manager.forwardRedstone(level, pos);
            default -> {
            }
        }
    }

    /**
     * Returns null rather than a shape for non-lab types, which is how getNormalShape and m_5939_
     * tell lab cells apart.
     */
    private static VoxelShape getLabShape(BlockGetter level, BlockPos pos) {
        return switch (getProxyType(level, pos)) {
            case "lab_door1" -> LabDoor1Manager.getDoorShapeAt(level, pos);
            case "lab_door2" -> LabDoor2Manager.getDoorShapeAt(level, pos);
            case "lab_door3" -> LabDoor3Manager.getDoorShapeAt(level, pos);
            case "lab_door4" -> LabDoor4Manager.getDoorShapeAt(level, pos);
            case "lab_door5" -> LabDoor5Manager.getDoorShapeAt(level, pos);
            case "lab_door6" -> LabDoor6Manager.getDoorShapeAt(level, pos);
            default -> null;
        };
    }

    /**
     * Uses the same open test per lab door as isOpenForPathfinding, with lab_door3 on
     * isPassableAt, and returns null for non-lab types.
     */
    private static VoxelShape getLabCollisionShape(BlockGetter level, BlockPos pos) {
        return switch (getProxyType(level, pos)) {
            case "lab_door1" -> LabDoor1Manager.isOpenAt(level, pos)
                    ? Shapes.m_83040_()
                    : LabDoor1Manager.getDoorShapeAt(level, pos);
            case "lab_door2" -> LabDoor2Manager.isOpenAt(level, pos)
                    ? Shapes.m_83040_()
                    : LabDoor2Manager.getDoorShapeAt(level, pos);
            case "lab_door3" -> LabDoor3Manager.isPassableAt(level, pos)
                    ? Shapes.m_83040_()
                    : LabDoor3Manager.getDoorShapeAt(level, pos);
            case "lab_door4" -> LabDoor4Manager.isOpenAt(level, pos)
                    ? Shapes.m_83040_()
                    : LabDoor4Manager.getDoorShapeAt(level, pos);
            case "lab_door5" -> LabDoor5Manager.isOpenAt(level, pos)
                    ? Shapes.m_83040_()
                    : LabDoor5Manager.getDoorShapeAt(level, pos);
            case "lab_door6" -> LabDoor6Manager.isOpenAt(level, pos)
                    ? Shapes.m_83040_()
                    : LabDoor6Manager.getDoorShapeAt(level, pos);
            default -> null;
        };
    }

    /**
     * Needs a proxy block entity and a silo controller found by SiloDoorManager.findController
     * from this position. Otherwise it returns null, which lets getNormalShape reach its final
     * default.
     */
    private static VoxelShape getFallbackShape(BlockGetter level, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof MultiblockProxyBlockEntity)) {
            return null;
        }

        return SiloDoorManager.findController(level, pos) != null
                ? SiloDoorManager.getDoorShapeAt(level, pos)
                : null;
    }

    /**
     * Collision counterpart of getFallbackShape. It gives Shapes.m_83040_() while the silo is
     * passable and the silo collision shape otherwise, and null without a proxy or a controller.
     */
    private static VoxelShape getFallbackCollisionShape(BlockGetter level, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof MultiblockProxyBlockEntity)) {
            return null;
        }

        if (SiloDoorManager.findController(level, pos) == null) {
            return null;
        }

        return SiloDoorManager.isPassableAt(level, pos)
                ? Shapes.m_83040_()
                : SiloDoorManager.getDoorCollisionShapeAt(level, pos);
    }

    /**
     * Non-lab types, including an empty type string, get ItemStack.f_41583_.
     */
    private static ItemStack getLabCloneStack(BlockGetter level, BlockPos pos) {
        return switch (getProxyType(level, pos)) {
            case "lab_door1" -> LabDoor1Manager.getCloneStack();
            case "lab_door2" -> LabDoor2Manager.getCloneStack();
            case "lab_door3" -> LabDoor3Manager.getCloneStack();
            case "lab_door4" -> LabDoor4Manager.getCloneStack();
            case "lab_door5" -> LabDoor5Manager.getCloneStack();
            case "lab_door6" -> LabDoor6Manager.getCloneStack();
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * The profile checked is the one for the controller's current open state, so a cell can be
     * disabled while open and enabled while closed, or the reverse. A position without a proxy
     * block entity never counts as disabled.
     */
    private static boolean isCurrentProfileDisabled(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                && !proxy.isProfileEnabled(proxy.isControllerOpen());
    }

    /**
     * Priority is the open clickable cell first, then the proxy's debug shape, its profile shape
     * for the current open state, its default shape, and last the manager shape passed in. While
     * open, a clickable cell's debug shape is therefore never returned.
     */
    private static VoxelShape getDebugOrDefault(BlockGetter level, BlockPos pos, VoxelShape defaultShape) {
        if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy) {
            if (proxy.isControllerOpen() && isClickableProxy(level, pos)) {
                return Shapes.m_83144_();
            }

            if (proxy.hasDebugShape()) {
                return proxy.getDebugShape();
            }

            if (proxy.hasProfileShape(proxy.isControllerOpen())) {
                return proxy.getProfileShape(proxy.isControllerOpen(), defaultShape);
            }

            if (proxy.hasDefaultShape()) {
                return proxy.getDefaultShape();
            }
        }

        return defaultShape;
    }

    /**
     * Same priority as getDebugOrDefault minus the debug shape; the open state is read once and
     * reused for both profile calls.
     */
    private static VoxelShape getProfileOrDefault(BlockGetter level, BlockPos pos, VoxelShape defaultShape) {
        if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy) {
            boolean open = proxy.isControllerOpen();
            if (open && isClickableProxy(level, pos)) {
                return Shapes.m_83144_();
            }

            if (proxy.hasProfileShape(open)) {
                return proxy.getProfileShape(open, defaultShape);
            }

            if (proxy.hasDefaultShape()) {
                return proxy.getDefaultShape();
            }
        }

        return defaultShape;
    }

    /**
     * Applies per-proxy edits to collision. A passable profile for the current open state wins,
     * then a profile shape built against fallbackShape, then defaultCollision. Unlike the outline
     * helpers, it ignores default and debug shapes and the clickable override.
     */
    private static VoxelShape getEditedCollision(BlockGetter level, BlockPos pos, VoxelShape defaultCollision, VoxelShape fallbackShape) {
        if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy) {
            boolean open = proxy.isControllerOpen();
            if (proxy.isProfilePassable(open)) {
                return Shapes.m_83040_();
            }

            if (proxy.hasProfileShape(open)) {
                return proxy.getProfileShape(open, fallbackShape);
            }
        }

        return defaultCollision;
    }

    @SuppressWarnings("unused")
    private static VoxelShape getDebugOrEmptyAwareDefault(BlockGetter level, BlockPos pos, VoxelShape defaultShape) {
        return defaultShape.m_83281_() ? Shapes.m_83040_() : getDebugOrDefault(level, pos, defaultShape);
    }

    /**
     * True only for an entity context holding a non-null entity that is not a Player. Players and
     * contexts without an entity return false, so they keep the glass door's collision.
     */
    private static boolean isNonPlayerEntityContext(CollisionContext context) {
        if (context instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.m_193113_();
            return entity != null && !(entity instanceof Player);
        }

        return false;
    }

    /**
     * True when the context's entity is a Player and either the m_21205_() or the m_21206_() stack
     * is the debug tool. The use handler, by contrast, checks only the hand being used.
     */
    private static boolean isDebugToolContext(CollisionContext context) {
        if (context instanceof EntityCollisionContext entityContext) {
            Entity entity = entityContext.m_193113_();
            return entity instanceof Player player
                    && (ProxyDebugToolItem.isDebugTool(player.m_21205_())
                    || ProxyDebugToolItem.isDebugTool(player.m_21206_()));
        }

        return false;
    }

    /**
     * Player-break dispatch for lab types. It is reached by every server cell no earlier branch in
     * m_5707_ claimed, so all other types end in the empty default.
     */
    private static void breakLabDoor(Level level, BlockPos pos, Player player) {
        switch (getProxyType(level, pos)) {
            case "lab_door1" -> LabDoor1Manager.breakWholeDoor(level, pos, player);
            case "lab_door2" -> LabDoor2Manager.breakWholeDoor(level, pos, player);
            case "lab_door3" -> LabDoor3Manager.breakWholeDoor(level, pos, player);
            case "lab_door4" -> LabDoor4Manager.breakWholeDoor(level, pos, player);
            case "lab_door5" -> LabDoor5Manager.breakWholeDoor(level, pos, player);
            case "lab_door6" -> LabDoor6Manager.breakWholeDoor(level, pos, player);
            default -> {
            }
        }
    }

    /**
     * Explosion counterpart of breakLabDoor, reached the same way from onBlockExploded, with an
     * empty default for non-lab types.
     */
    private static void explodeLabDoor(Level level, BlockPos pos) {
        switch (getProxyType(level, pos)) {
            case "lab_door1" -> LabDoor1Manager.explodeWholeDoor(level, pos);
            case "lab_door2" -> LabDoor2Manager.explodeWholeDoor(level, pos);
            case "lab_door3" -> LabDoor3Manager.explodeWholeDoor(level, pos);
            case "lab_door4" -> LabDoor4Manager.explodeWholeDoor(level, pos);
            case "lab_door5" -> LabDoor5Manager.explodeWholeDoor(level, pos);
            case "lab_door6" -> LabDoor6Manager.explodeWholeDoor(level, pos);
            default -> {
            }
        }
    }
}
