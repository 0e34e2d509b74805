/*
 * A creative-mode debug tool for editing the collision profiles of multiblock proxy blocks. Each
 * proxy keeps separate open and closed profiles, and the controller's current open state picks
 * which one is edited. Using the tool on a proxy edits, resets or adds proxies according to a mode
 * stored in the stack's tag, breaking a proxy removes it, and using it in the air cycles the mode
 * or, while sneaking, bulk-saves. Edits are written into the stack's tag as pending entries, and
 * the bulk save later turns them into ProxyDebugDefaults profiles and exports them, so a save only
 * covers proxies edited since the last save.
 */
package hu.zennerel.item;

import hu.zennerel.blockentity.MultiblockProxyBlockEntity;
import hu.zennerel.util.ProxyDebugDefaults;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ProxyDebugToolItem extends Item {
    /**
     * Keys in the stack's tag: the mode ordinal, the two pending-save lists, and the last proxy
     * touched, which the bulk save uses as a fallback.
     */
    private static final String TAG_MODE = "Mode";
    private static final String TAG_EDITED_PROFILES = "EditedProfiles";
    private static final String TAG_EDITED_ARK_DOORS = "EditedArkDoors";
    private static final String TAG_LAST_PROXY_X = "LastProxyX";
    private static final String TAG_LAST_PROXY_Y = "LastProxyY";
    private static final String TAG_LAST_PROXY_Z = "LastProxyZ";
    /**
     * One sixteenth of a block is the unit for every move, grow and shrink, and also the smallest
     * width a box may keep on any axis.
     */
    private static final double STEP = 1.0 / 16.0;
    private static final double MIN_SIZE = STEP;
    /**
     * Box coordinates are relative to the proxy's own cell (0..1), so these limits let a box reach
     * 4 blocks beyond the cell in each direction along every axis.
     */
    private static final double MIN_LIMIT = -4.0;
    private static final double MAX_LIMIT = 5.0;

    public ProxyDebugToolItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos proxyPos = context.m_8083_();
        if (!(level.m_7702_(proxyPos) instanceof MultiblockProxyBlockEntity proxy)) {
            return InteractionResult.PASS;
        }

        Player player = context.m_43723_();
        if (player == null || !player.m_7500_()) {
            return InteractionResult.PASS;
        }

        // Only the branch where m_5776_ is false changes anything; the other side just gets the
        // result from m_19078_ below.
        if (!level.m_5776_()) {
            boolean open = proxy.isControllerOpen();
            // Sneak-use resets the current state's profile. The ark door is recorded before
            // clearing so a later bulk save still visits its controller, and the reset is saved
            // and exported right away instead of waiting for the bulk save.
            if (player.m_6144_()) {
                rememberArkDoor(context.m_43722_(), proxy, open);
                proxy.clearProfile(open);
                if (level instanceof ServerLevel serverLevel) {
                    ProxyDebugDefaults defaults = ProxyDebugDefaults.get(serverLevel);
                    defaults.restoreProxy(proxy.getProxyType(), proxy.getControllerFacingName(), proxy.getLocalOffset(), open);
                    defaults.saveProfile(proxy, open);
                    defaults.export();
                }
                player.m_5661_(Component.m_237113_("Proxy " + stateName(open) + " profile reset."), true);
            } else {
                Mode mode = getMode(context.m_43722_());
                if (mode == Mode.ADD) {
                    addProxy(level, proxyPos, context.m_43719_(), proxy);
                } else if (mode == Mode.PASSABLE) {
                    // The profile is seeded from the block's own shape before its first edit, so
                    // toggling or resizing has a real box to start from.
                    proxy.initializeProfile(open, getEditableFallback(level, proxyPos));
                    proxy.toggleProfilePassable(open);
                    player.m_5661_(Component.m_237113_("Proxy " + stateName(open) + " is " + (proxy.isProfilePassable(open) ? "passable." : "solid.")), true);
                } else {
                    proxy.initializeProfile(open, getEditableFallback(level, proxyPos));
                    editShape(proxy, open, context.m_43719_(), mode);
                    // For ark proxies the first edit also seeds the other state when that state
                    // has no shape yet, so open and closed start out identical.
                    if (proxy.isType("ark") && !proxy.hasProfileShape(!open)) {
                        proxy.applyProfileSnapshot(!open, proxy.getProfileSnapshot(open));
                    }
                    player.m_5661_(Component.m_237113_("Proxy " + stateName(open) + ": " + mode.label()), true);
                }
                // The last proxy and the ark door are recorded for every mode, including ADD,
                // which is what lets a bulk save with no recorded doors fall back to this door.
                rememberProxy(context.m_43722_(), proxyPos);
                rememberArkDoor(context.m_43722_(), proxy, open);
                player.m_36335_().m_41524_(this, 8);
                // ADD is left out because addProxy already saves and exports everything it
                // creates.
                if (mode != Mode.ADD) {
                    rememberEditedProfile(context.m_43722_(), proxyPos, open);
                }
            }
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) {
        if (!player.m_7500_() || player.m_9236_().m_5776_() || !(player.m_9236_().m_7702_(pos) instanceof MultiblockProxyBlockEntity)) {
            return false;
        }

        if (player.m_9236_() instanceof ServerLevel serverLevel && player.m_9236_().m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy) {
            ProxyDebugDefaults defaults = ProxyDebugDefaults.get(serverLevel);
            boolean open = proxy.isControllerOpen();
            rememberArkDoor(stack, proxy, open);
            defaults.removeProxy(proxy, open);
            // The removal is registered with the defaults first, then either the current profile
            // is disabled or the whole block is removed, and the result is exported in either
            // case.
            if (isStatefulProfileProxy(proxy)) {
                // A stateful proxy keeps its block and only disables the current state's profile.
                proxy.setProfileEnabled(open, false);
                player.m_5661_(Component.m_237113_("Proxy " + stateName(open) + " profile removed."), true);
            } else {
                player.m_9236_().m_7471_(pos, false);
                player.m_5661_(Component.m_237113_("Proxy removed."), true);
            }
            defaults.export();
            return true;
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!player.m_7500_()) {
            return InteractionResultHolder.m_19098_(stack);
        }

        if (!level.m_5776_()) {
            if (player.m_6144_()) {
                // The bulk save reports how many proxy profiles were written; zero means no tag,
                // no pending entries, or a call where the level is not a ServerLevel.
                int saved = saveEditedProfiles(level, stack);
                player.m_5661_(Component.m_237113_("Saved " + saved + " proxy profiles."), true);
            } else {
                // Modes cycle in declaration order: move, grow, shrink, passable, add, then back
                // to move.
                Mode mode = nextMode(getMode(stack));
                setMode(stack, mode);
                player.m_5661_(Component.m_237113_("Proxy debug mode: " + mode.label()), true);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.m_237113_("Mode: " + getMode(stack).label()).m_130940_(ChatFormatting.AQUA));
        tooltipComponents.add(Component.m_237113_("Right click air: change mode"));
        tooltipComponents.add(Component.m_237113_("Right click proxy: edit current open/closed profile"));
        tooltipComponents.add(Component.m_237113_("Shift + right click proxy: reset current profile"));
        tooltipComponents.add(Component.m_237113_("Left click proxy: remove one proxy"));
        tooltipComponents.add(Component.m_237113_("Add mode: place matching proxy on clicked side"));
    }

    /**
     * These three static checks never touch a proxy; they only read the stack's item and its
     * stored mode.
     */
    public static boolean isDebugTool(ItemStack stack) {
        return stack.m_41720_() instanceof ProxyDebugToolItem;
    }

    public static boolean isAddMode(ItemStack stack) {
        return isDebugTool(stack) && getMode(stack) == Mode.ADD;
    }

    public static boolean isPassableMode(ItemStack stack) {
        return isDebugTool(stack) && getMode(stack) == Mode.PASSABLE;
    }

    /**
     * Adds a proxy on the neighbour cell behind the clicked face, sharing the source's type and
     * controller, or re-enables a matching proxy that already sits there.
     */
    private static void addProxy(Level level, BlockPos sourcePos, Direction face, MultiblockProxyBlockEntity sourceProxy) {
        BlockPos targetPos = sourcePos.m_121945_(face);
        BlockState targetState = level.m_8055_(targetPos);
        // An occupied cell (m_247087_ false) is never overwritten. Only a proxy of the same type
        // and the same controller gets its current-state profile enabled and saved; any other
        // block makes this a no-op.
        if (!targetState.m_247087_()) {
            if (level.m_7702_(targetPos) instanceof MultiblockProxyBlockEntity targetProxy
                    && targetProxy.isType(sourceProxy.getProxyType())
                    && targetProxy.getControllerPos().equals(sourceProxy.getControllerPos())) {
                boolean open = sourceProxy.isControllerOpen();
                targetProxy.setProfileEnabled(open, true);
                if (level instanceof ServerLevel serverLevel) {
                    ProxyDebugDefaults defaults = ProxyDebugDefaults.get(serverLevel);
                    defaults.restoreProxy(targetProxy.getProxyType(), targetProxy.getControllerFacingName(), targetProxy.getLocalOffset(), open);
                    defaults.saveProfile(targetProxy, open);
                    defaults.export();
                }
            }
            return;
        }

        BlockState sourceState = level.m_8055_(sourcePos);
        BlockPos controllerPos = sourceProxy.getControllerPos();
        // The offset is measured from the controller, not from the source. For example, controller
        // (10,64,10) and target (12,65,9) give offset (2,1,-1).
        BlockPos localOffset = new BlockPos(
                targetPos.m_123341_() - controllerPos.m_123341_(),
                targetPos.m_123342_() - controllerPos.m_123342_(),
                targetPos.m_123343_() - controllerPos.m_123343_()
        );

        // The defaults are told about the slot before the block exists, using the offset computed
        // above.
        if (level instanceof ServerLevel serverLevel) {
            ProxyDebugDefaults defaults = ProxyDebugDefaults.get(serverLevel);
            defaults.restoreProxy(sourceProxy.getProxyType(), sourceProxy.getControllerFacingName(), localOffset, sourceProxy.isControllerOpen());
            defaults.export();
        }

        // The new block is the default state of the source's block, so any state properties of the
        // source are not copied.
        level.m_7731_(targetPos, sourceState.m_60734_().m_49966_(), 3);
        BlockEntity targetEntity = level.m_7702_(targetPos);
        if (targetEntity instanceof MultiblockProxyBlockEntity targetProxy) {
            targetProxy.configure(sourceProxy.getProxyType(), controllerPos, localOffset);
            if (level instanceof ServerLevel serverLevel) {
                ProxyDebugDefaults.get(serverLevel).addProxy(targetProxy);
            }

            boolean open = sourceProxy.isControllerOpen();
            // The new proxy copies the source's shape for the current state only. The opposite
            // state is disabled, so it acts only in the state it was added for, and both states
            // are saved so the disabled one is stored too.
            targetProxy.initializeProfile(open, getEditableFallback(level, sourcePos));
            targetProxy.setProfileEnabled(!open, false);
            targetProxy.setProfileEnabled(open, true);
            if (level instanceof ServerLevel serverLevel) {
                ProxyDebugDefaults defaults = ProxyDebugDefaults.get(serverLevel);
                defaults.saveProfile(targetProxy, !open);
                defaults.saveProfile(targetProxy, open);
                defaults.export();
            }
        }
    }

    /**
     * Uses the collision shape unless it is empty, as it is for passable blocks, and in that case
     * falls back to the m_60808_ shape so there is still a box to edit.
     */
    private static VoxelShape getEditableFallback(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        VoxelShape collision = state.m_60812_(level, pos);
        return collision.m_83281_() ? state.m_60808_(level, pos) : collision;
    }

    /**
     * Edits work on the overall bounding box of the current profile, which defaults to a full
     * block, so a multi-box profile becomes one box after any edit.
     */
    private static void editShape(MultiblockProxyBlockEntity proxy, boolean open, Direction face, Mode mode) {
        AABB bounds = proxy.getProfileShape(open, Shapes.m_83144_()).m_83215_();

        double minX = bounds.f_82288_;
        double minY = bounds.f_82289_;
        double minZ = bounds.f_82290_;
        double maxX = bounds.f_82291_;
        double maxY = bounds.f_82292_;
        double maxZ = bounds.f_82293_;
        // The face picks the axis and the step direction. MOVE on the east face shifts minX and
        // maxX by +1/16; GROW on the west face lowers minX by 1/16; SHRINK on the west face raises
        // minX by 1/16.
        double sign = face.m_122421_() == Direction.AxisDirection.POSITIVE ? STEP : -STEP;
        Direction.Axis axis = face.m_122434_();

        if (mode == Mode.MOVE) {
            if (axis == Direction.Axis.X) {
                minX += sign;
                maxX += sign;
            } else if (axis == Direction.Axis.Y) {
                minY += sign;
                maxY += sign;
            } else {
                minZ += sign;
                maxZ += sign;
            }
        } else {
            double sizeSign = mode == Mode.GROW ? sign : -sign;
            boolean positive = face.m_122421_() == Direction.AxisDirection.POSITIVE;
            if (axis == Direction.Axis.X) {
                if (positive) {
                    maxX += sizeSign;
                } else {
                    minX += sizeSign;
                }
            } else if (axis == Direction.Axis.Y) {
                if (positive) {
                    maxY += sizeSign;
                } else {
                    minY += sizeSign;
                }
            } else {
                if (positive) {
                    maxZ += sizeSign;
                } else {
                    minZ += sizeSign;
                }
            }
        }

        // Mins are clamped before maxes, so the max is bounded by the already-clamped min. For
        // example, box x 0..1/16 shrunk from the east gives maxX 0, minX is pushed to -1/16, and
        // the box keeps its width but shifts. A move past 5.0 clips maxX and makes the box
        // narrower.
        minX = clamp(minX, MIN_LIMIT, maxX - MIN_SIZE);
        minY = clamp(minY, MIN_LIMIT, maxY - MIN_SIZE);
        minZ = clamp(minZ, MIN_LIMIT, maxZ - MIN_SIZE);
        maxX = clamp(maxX, minX + MIN_SIZE, MAX_LIMIT);
        maxY = clamp(maxY, minY + MIN_SIZE, MAX_LIMIT);
        maxZ = clamp(maxZ, minZ + MIN_SIZE, MAX_LIMIT);

        proxy.editProfile(open, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Overwritten on each edit, so only the most recent proxy is kept.
     */
    private static void rememberProxy(ItemStack stack, BlockPos pos) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(TAG_LAST_PROXY_X, pos.m_123341_());
        tag.m_128405_(TAG_LAST_PROXY_Y, pos.m_123342_());
        tag.m_128405_(TAG_LAST_PROXY_Z, pos.m_123343_());
    }

    /**
     * The key combines the packed position and the state, so repeated edits of the same profile
     * collapse into one entry. The compound is put back in case m_128469_ returned a fresh one.
     */
    private static void rememberEditedProfile(ItemStack stack, BlockPos pos, boolean open) {
        CompoundTag root = stack.m_41784_();
        CompoundTag edited = root.m_128469_(TAG_EDITED_PROFILES);
        CompoundTag entry = new CompoundTag();
        entry.m_128405_("X", pos.m_123341_());
        entry.m_128405_("Y", pos.m_123342_());
        entry.m_128405_("Z", pos.m_123343_());
        entry.m_128379_("Open", open);
        edited.m_128365_(pos.m_121878_() + "_" + (open ? "open" : "closed"), entry);
        root.m_128365_(TAG_EDITED_PROFILES, edited);
    }

    /**
     * Keyed by controller position rather than proxy position, so all proxies of one ark door
     * share a single entry per state.
     */
    private static void rememberArkDoor(ItemStack stack, MultiblockProxyBlockEntity proxy, boolean open) {
        if (!proxy.isType("ark")) {
            return;
        }
        BlockPos controllerPos = proxy.getControllerPos();
        CompoundTag root = stack.m_41784_();
        CompoundTag editedDoors = root.m_128469_(TAG_EDITED_ARK_DOORS);
        CompoundTag entry = new CompoundTag();
        entry.m_128405_("X", controllerPos.m_123341_());
        entry.m_128405_("Y", controllerPos.m_123342_());
        entry.m_128405_("Z", controllerPos.m_123343_());
        entry.m_128379_("Open", open);
        editedDoors.m_128365_(controllerPos.m_121878_() + "_" + (open ? "open" : "closed"), entry);
        root.m_128365_(TAG_EDITED_ARK_DOORS, editedDoors);
    }

    /**
     * Flushes the pending entries from the stack's tag into ProxyDebugDefaults and returns how
     * many proxy saves happened. The result counts proxies per door visit, not profiles.
     */
    private static int saveEditedProfiles(Level level, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return 0;
        }
        CompoundTag root = stack.m_41783_();
        if (root == null) {
            return 0;
        }

        ProxyDebugDefaults defaults = ProxyDebugDefaults.get(serverLevel);
        int saved = 0;
        CompoundTag editedDoors = root.m_128469_(TAG_EDITED_ARK_DOORS);
        // No ark door recorded: fall back to the door of the last touched proxy
        if (editedDoors.m_128456_() && root.m_128441_(TAG_LAST_PROXY_X)) {
            BlockPos lastProxyPos = new BlockPos(root.m_128451_(TAG_LAST_PROXY_X), root.m_128451_(TAG_LAST_PROXY_Y), root.m_128451_(TAG_LAST_PROXY_Z));
            if (level.m_7702_(lastProxyPos) instanceof MultiblockProxyBlockEntity proxy && proxy.isType("ark")) {
                saved += saveArkDoorProfiles(serverLevel, proxy.getControllerPos(), defaults);
            }
        }
        // Each recorded door saves both states of all its proxies, whichever state was recorded.
        for (String key : editedDoors.m_128431_()) {
            CompoundTag entry = editedDoors.m_128469_(key);
            BlockPos controllerPos = new BlockPos(entry.m_128451_("X"), entry.m_128451_("Y"), entry.m_128451_("Z"));
            saved += saveArkDoorProfiles(serverLevel, controllerPos, defaults);
        }
        if (root.m_128441_(TAG_EDITED_PROFILES)) {
            CompoundTag edited = root.m_128469_(TAG_EDITED_PROFILES);
            for (String key : edited.m_128431_()) {
                CompoundTag entry = edited.m_128469_(key);
                BlockPos pos = new BlockPos(entry.m_128451_("X"), entry.m_128451_("Y"), entry.m_128451_("Z"));
                // Ark proxies are skipped here because the door loops already saved them; entries
                // whose block is no longer a proxy are ignored.
                if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy && !proxy.isType("ark")) {
                    defaults.saveProfile(proxy, entry.m_128471_("Open"));
                    saved++;
                }
            }
        }
        // Everything is exported once, then both pending lists are cleared so the next save starts
        // empty. The last proxy position is kept.
        defaults.export();
        root.m_128473_(TAG_EDITED_PROFILES);
        root.m_128473_(TAG_EDITED_ARK_DOORS);
        return saved;
    }

    /**
     * Captures every ark proxy bound to this controller, storing each as a base proxy and saving
     * both its closed and open profiles.
     */
    private static int saveArkDoorProfiles(ServerLevel level, BlockPos controllerPos, ProxyDebugDefaults defaults) {
        int saved = 0;
        defaults.beginArkBaseProxyCapture();
        // The scan covers 33 × 19 × 33 = 20,691 positions around the controller, from 2 below to
        // 16 above it, so proxies outside that box are missed.
        for (BlockPos pos : BlockPos.m_121940_(controllerPos.m_7918_(-16, -2, -16), controllerPos.m_7918_(16, 16, 16))) {
            if (level.m_7702_(pos) instanceof MultiblockProxyBlockEntity proxy
                    && proxy.isType("ark")
                    && proxy.getControllerPos().equals(controllerPos)) {
                defaults.saveArkBaseProxy(proxy);
                defaults.saveProfile(proxy, false);
                defaults.saveProfile(proxy, true);
                saved++;
            }
        }
        return saved;
    }

    private static boolean isStatefulProfileProxy(MultiblockProxyBlockEntity proxy) {
        return ProxyDebugDefaults.isStatefulProfileProxyType(proxy.getProxyType());
    }

    private static String stateName(boolean open) {
        return open ? "open" : "closed";
    }

    /**
     * A stack with no stored mode reads 0 and starts in MOVE. Reading creates the tag if it is
     * missing.
     */
    private static Mode getMode(ItemStack stack) {
        return Mode.byId(stack.m_41784_().m_128451_(TAG_MODE));
    }

    private static void setMode(ItemStack stack, Mode mode) {
        CompoundTag tag = stack.m_41784_();
        // Stored as an ordinal, so reordering the enum changes the mode of existing stacks.
        tag.m_128405_(TAG_MODE, mode.ordinal());
    }

    private static Mode nextMode(Mode mode) {
        Mode[] modes = Mode.values();
        return modes[(mode.ordinal() + 1) % modes.length];
    }

    /**
     * When min exceeds max the result is min, which is what lets the min-size rule above win over
     * the limits.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private enum Mode {
        MOVE("move"),
        GROW("grow"),
        SHRINK("shrink"),
        PASSABLE("passable"),
        ADD("add");

        private final String label;

        Mode(String label) {
            this.label = label;
        }

        private String label() {
            return label;
        }

        /**
         * floorMod wraps any stored id into range: 7 gives SHRINK and -1 gives ADD, so a corrupt
         * value never throws.
         */
        private static Mode byId(int id) {
            Mode[] modes = values();
            return modes[Math.floorMod(id, modes.length)];
        }
    }
}
