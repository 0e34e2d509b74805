/*
 * Keeps the state of one block inside a multi-block door or structure: which structure type it
 * serves, where that structure's controller block is, its offset within the structure, two
 * switchable collision profiles (closed and open) and two older single boxes (debug and default).
 * Callers use isControllerOpen to read the controller's state, then getProfileShape to get the
 * matching profile's box, or their own fallback when that profile has no box. Most edits go
 * through markForSync, which saves the change and pushes it to clients. The update tag is the same
 * NBT that m_183515_ writes to disk, so clients get every field. On a server, ProxyDebugDefaults
 * can delete the proxy or apply profiles to it during configure and onLoad, and silo and security
 * door 3 proxies schedule a later check against their controller.
 */
package hu.zennerel.blockentity;

import hu.zennerel.block.ElevatorDoorBlock;
import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.registry.ModBlocks;
import hu.zennerel.util.CachedBoxShape;
import hu.zennerel.util.ProxyDebugDefaults;
import hu.zennerel.util.ScheduledTaskManager;
import hu.zennerel.util.SecurityDoor3Manager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The whole state lives in the fields below and is rebuilt by m_142466_, so a new field needs
 * matching lines in both m_142466_ and m_183515_.
 */
public class MultiblockProxyBlockEntity extends BlockEntity {
    /**
     * These strings are the values stored in proxyType. isType compares them exactly, so a proxy
     * still holding the empty default type matches none of them.
     */
    public static final String TYPE_ELEVATOR_DOOR = "elevator_door";
    public static final String TYPE_SLIDING_SECURITY_DOOR = "sliding_security_door";
    public static final String TYPE_PLASMA_DOOR = "plasma_door";
    public static final String TYPE_G3_DOOR_3X3 = "g3_door_3x3";
    public static final String TYPE_LAB_DOOR1 = "lab_door1";
    public static final String TYPE_LAB_DOOR2 = "lab_door2";
    public static final String TYPE_LAB_DOOR3 = "lab_door3";
    public static final String TYPE_LAB_DOOR4 = "lab_door4";
    public static final String TYPE_LAB_DOOR5 = "lab_door5";
    public static final String TYPE_LAB_DOOR6 = "lab_door6";
    public static final String TYPE_G3_DOOR_3X3_V2 = "g3_door_3x3_v2";
    public static final String TYPE_FACTORY_DOOR1 = "factory_door1";
    public static final String TYPE_SECURITY_DOOR1 = "security_door1";
    public static final String TYPE_SILO_DOOR = "silo_door";
    public static final String TYPE_TECH_DOOR1 = "tech_door1";
    public static final String TYPE_TECH_DOOR_GLASS = "tech_door_glass";
    public static final String TYPE_SHIP_DOOR_COLLISION = "ship_door_collision";
    public static final String TYPE_SHIP_DOOR_OPEN_COLLISION = "ship_door_open_collision";
    public static final String TYPE_ARK = "ark";
    public static final String TYPE_ARK_OPEN_CONTROL = "ark_open_control";

    /**
     * The Min/Max key names are reused for the debug box, the default box and both profiles, each
     * inside its own compound tag, so the values do not collide.
     */
    private static final String TAG_PROXY_TYPE = "ProxyType";
    private static final String TAG_CONTROLLER_X = "ControllerX";
    private static final String TAG_CONTROLLER_Y = "ControllerY";
    private static final String TAG_CONTROLLER_Z = "ControllerZ";
    private static final String TAG_LOCAL_X = "LocalX";
    private static final String TAG_LOCAL_Y = "LocalY";
    private static final String TAG_LOCAL_Z = "LocalZ";
    private static final String TAG_DEBUG_SHAPE = "DebugShape";
    private static final String TAG_DEBUG_MIN_X = "MinX";
    private static final String TAG_DEBUG_MIN_Y = "MinY";
    private static final String TAG_DEBUG_MIN_Z = "MinZ";
    private static final String TAG_DEBUG_MAX_X = "MaxX";
    private static final String TAG_DEBUG_MAX_Y = "MaxY";
    private static final String TAG_DEBUG_MAX_Z = "MaxZ";
    private static final String TAG_DEFAULT_SHAPE = "DefaultShape";
    private static final String TAG_CLOSED_PROFILE = "ClosedProfile";
    private static final String TAG_OPEN_PROFILE = "OpenProfile";

    /**
     * Stays empty until configure or m_142466_ sets it, and onLoad skips all its server-side work
     * while it is empty.
     */
    private String proxyType = "";
    private BlockPos controllerPos = BlockPos.f_121853_;
    private BlockPos localOffset = BlockPos.f_121853_;
    /**
     * While this is false the debug coordinates are held at 0..1 and getDebugShape ignores them;
     * the default-box fields follow the same rule with hasDefaultShape.
     */
    private boolean hasDebugShape;
    private double debugMinX;
    private double debugMinY;
    private double debugMinZ;
    private double debugMaxX = 1.0D;
    private double debugMaxY = 1.0D;
    private double debugMaxZ = 1.0D;
    private boolean hasDefaultShape;
    private double defaultMinX;
    private double defaultMinY;
    private double defaultMinZ;
    private double defaultMaxX = 1.0D;
    private double defaultMaxY = 1.0D;
    private double defaultMaxZ = 1.0D;
    /**
     * getProfile(open) picks between these two: true selects openProfile and false selects
     * closedProfile.
     */
    private final CollisionProfile closedProfile = new CollisionProfile();
    private final CollisionProfile openProfile = new CollisionProfile();
    /**
     * Each box has its own CachedBoxShape, which getDebugShape and getDefaultShape query with the
     * current six coordinates on every call.
     */
    private final CachedBoxShape debugBoxCache = new CachedBoxShape();
    private final CachedBoxShape defaultBoxCache = new CachedBoxShape();

    public MultiblockProxyBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MULTIBLOCK_PROXY.get(), pos, state);
    }

    /**
     * The type and both positions are stored before ProxyDebugDefaults is consulted, so
     * isProxyRemoved and applyProfiles see the new values. If the proxy is flagged as removed, its
     * block is removed and the method returns without marking the entity changed.
     */
    public void configure(String proxyType, BlockPos controllerPos, BlockPos localOffset) {
        this.proxyType = proxyType;
        this.controllerPos = controllerPos.m_7949_();
        this.localOffset = localOffset.m_7949_();

        if (f_58857_ instanceof ServerLevel serverLevel) {
            ProxyDebugDefaults defaults = ProxyDebugDefaults.get(serverLevel);
            if (defaults.isProxyRemoved(this)) {
                f_58857_.m_7471_(f_58858_, false);
                return;
            }
            defaults.applyProfiles(this);
        }

        m_6596_();
    }

    public boolean isType(String proxyType) {
        return this.proxyType.equals(proxyType);
    }

    public String getProxyType() {
        return proxyType;
    }

    public BlockPos getControllerPos() {
        return controllerPos;
    }

    public BlockPos getLocalOffset() {
        return localOffset;
    }

    /**
     * Returns the string form of the first controller property named "facing". For example, a
     * controller facing east gives "east". It returns "north" when there is no level or the
     * controller state has no such property.
     */
    public String getControllerFacingName() {
        BlockState controllerState = f_58857_ == null ? null : f_58857_.m_8055_(controllerPos);
        if (controllerState != null) {
            return controllerState.m_61147_().stream()
                    .filter(property -> property.m_61708_().equals("facing"))
                    .findFirst()
                    .map(property -> String.valueOf(controllerState.m_61143_(property)))
                    .orElse("north");
        }
        return "north";
    }

    public ProfileSnapshot getProfileSnapshot(boolean open) {
        return ProfileSnapshot.from(getProfile(open));
    }

    /**
     * Starts from the chosen profile's snapshot. If a debug box is set, its bounds replace the
     * coordinates and hasShape is forced true. Otherwise the default box is used the same way.
     * With neither box, or an empty one, the snapshot is returned unchanged. For example, a debug
     * box of 0,0,0 to 1,2,0.5 over a closed profile with no shape exports hasShape true with those
     * six values, while enabled and passable still come from the profile.
     */
    public ProfileSnapshot getExportProfileSnapshot(boolean open) {
        ProfileSnapshot snapshot = getProfileSnapshot(open);
        VoxelShape legacyShape = hasDebugShape ? getDebugShape() : hasDefaultShape ? getDefaultShape() : null;
        if (legacyShape == null || legacyShape.m_83281_()) {
            return snapshot;
        }
        AABB bounds = legacyShape.m_83215_();
        return new ProfileSnapshot(
                snapshot.enabled(),
                true,
                snapshot.passable(),
                bounds.f_82288_,
                bounds.f_82289_,
                bounds.f_82290_,
                bounds.f_82291_,
                bounds.f_82292_,
                bounds.f_82293_
        );
    }

    /**
     * Overwrites all nine fields of the chosen profile with the snapshot's values, then saves and
     * syncs.
     */
    public void applyProfileSnapshot(boolean open, ProfileSnapshot snapshot) {
        getProfile(open).apply(snapshot);
        markForSync();
    }

    /**
     * Two checks, in order. For an elevator-door proxy whose controller has OPEN_PROXY and whose
     * ANIMATION is exactly 1, the answer is OPEN_PROXY itself. Any other ANIMATION value falls
     * through to the generic check below. So an elevator at ANIMATION 1 with OPEN_PROXY false
     * reads as closed.
     */
    public boolean isControllerOpen() {
        if (isType(TYPE_ELEVATOR_DOOR) && f_58857_ != null) {
            BlockState elevator = f_58857_.m_8055_(controllerPos);
            if (elevator != null
                    && elevator.m_61138_(ElevatorDoorBlock.OPEN_PROXY)
                    && elevator.m_61143_(ElevatorDoorBlock.ANIMATION) == 1) {
                return elevator.m_61143_(ElevatorDoorBlock.OPEN_PROXY);
            }
        }

        BlockState controllerState = f_58857_ == null ? null : f_58857_.m_8055_(controllerPos);
        // The generic rule matches the first property named "animation" by its printed value. An
        // integer value of 2 reads as open; every other value, a missing property or a missing
        // level reads as closed.
        return controllerState != null && controllerState.m_61147_().stream()
                .filter(property -> property.m_61708_().equals("animation"))
                .findFirst()
                .map(property -> String.valueOf(controllerState.m_61143_(property)).equals("2"))
                .orElse(false);
    }

    /**
     * Only hasShape decides here; enabled and passable are not consulted, so callers check those
     * separately.
     */
    public VoxelShape getProfileShape(boolean open, VoxelShape fallback) {
        CollisionProfile profile = getProfile(open);
        return profile.hasShape ? profile.getShape() : fallback;
    }

    public boolean hasProfileShape(boolean open) {
        return getProfile(open).hasShape;
    }

    public boolean isProfileEnabled(boolean open) {
        return getProfile(open).enabled;
    }

    public void setProfileEnabled(boolean open, boolean enabled) {
        getProfile(open).enabled = enabled;
        markForSync();
    }

    public boolean isProfilePassable(boolean open) {
        return getProfile(open).passable;
    }

    /**
     * Seeds a profile from the fallback's bounding box only when the profile has no box yet and
     * the fallback is not empty. Repeated calls therefore never overwrite an edited box. A
     * fallback made of several boxes collapses into the single box that encloses them.
     */
    public void initializeProfile(boolean open, VoxelShape fallback) {
        CollisionProfile profile = getProfile(open);
        if (!profile.hasShape && !fallback.m_83281_()) {
            profile.setShape(fallback.m_83215_());
            markForSync();
        }
    }

    public void editProfile(boolean open, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        getProfile(open).setShape(minX, minY, minZ, maxX, maxY, maxZ);
        markForSync();
    }

    /**
     * Flips passable without touching the box or enabled, then syncs.
     */
    public void toggleProfilePassable(boolean open) {
        CollisionProfile profile = getProfile(open);
        profile.passable = !profile.passable;
        markForSync();
    }

    /**
     * Resets the profile to enabled, no box, not passable, with the 0..1 coordinates.
     */
    public void clearProfile(boolean open) {
        getProfile(open).clear();
        markForSync();
    }

    private CollisionProfile getProfile(boolean open) {
        return open ? openProfile : closedProfile;
    }

    public boolean hasDebugShape() {
        return hasDebugShape;
    }

    /**
     * Builds the box from the six debug coordinates only when a debug box is set; otherwise it
     * returns the shared Shapes.m_83144_() result.
     */
    public VoxelShape getDebugShape() {
        return hasDebugShape
                ? debugBoxCache.get(debugMinX, debugMinY, debugMinZ, debugMaxX, debugMaxY, debugMaxZ)
                : Shapes.m_83144_();
    }

    public boolean hasDefaultShape() {
        return hasDefaultShape;
    }

    public VoxelShape getDefaultShape() {
        return hasDefaultShape
                ? defaultBoxCache.get(defaultMinX, defaultMinY, defaultMinZ, defaultMaxX, defaultMaxY, defaultMaxZ)
                : Shapes.m_83144_();
    }

    public double getDebugMinX() {
        return debugMinX;
    }

    public double getDebugMinY() {
        return debugMinY;
    }

    public double getDebugMinZ() {
        return debugMinZ;
    }

    public double getDebugMaxX() {
        return debugMaxX;
    }

    public double getDebugMaxY() {
        return debugMaxY;
    }

    public double getDebugMaxZ() {
        return debugMaxZ;
    }

    /**
     * Stores the coordinates as given and turns the debug box on.
     */
    public void setDebugShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        hasDebugShape = true;
        debugMinX = minX;
        debugMinY = minY;
        debugMinZ = minZ;
        debugMaxX = maxX;
        debugMaxY = maxY;
        debugMaxZ = maxZ;
        markForSync();
    }

    /**
     * Puts the coordinates back to 0..1 so the getters match a freshly created entity.
     */
    public void clearDebugShape() {
        hasDebugShape = false;
        debugMinX = 0.0D;
        debugMinY = 0.0D;
        debugMinZ = 0.0D;
        debugMaxX = 1.0D;
        debugMaxY = 1.0D;
        debugMaxZ = 1.0D;
        markForSync();
    }

    public void setDefaultShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        hasDefaultShape = true;
        defaultMinX = minX;
        defaultMinY = minY;
        defaultMinZ = minZ;
        defaultMaxX = maxX;
        defaultMaxY = maxY;
        defaultMaxZ = maxZ;
        markForSync();
    }

    public void clearDefaultShape() {
        hasDefaultShape = false;
        defaultMinX = 0.0D;
        defaultMinY = 0.0D;
        defaultMinZ = 0.0D;
        defaultMaxX = 1.0D;
        defaultMaxY = 1.0D;
        defaultMaxZ = 1.0D;
        markForSync();
    }

    /**
     * Moves the debug box into the default slot, then clears the debug box. For example, a debug
     * box of 0.2 to 0.8 becomes the default box, and the debug values return to 0..1 with the flag
     * off. With no debug box this does nothing and nothing is synced.
     */
    public void bakeDebugShapeToDefault() {
        if (!hasDebugShape) {
            return;
        }

        hasDefaultShape = true;
        defaultMinX = debugMinX;
        defaultMinY = debugMinY;
        defaultMinZ = debugMinZ;
        defaultMaxX = debugMaxX;
        defaultMaxY = debugMaxY;
        defaultMaxZ = debugMaxZ;

        hasDebugShape = false;
        debugMinX = 0.0D;
        debugMinY = 0.0D;
        debugMinZ = 0.0D;
        debugMaxX = 1.0D;
        debugMaxY = 1.0D;
        debugMaxZ = 1.0D;
        markForSync();
    }

    /**
     * Missing integer, double and boolean keys read as zero or false, and a missing compound reads
     * as empty. So an absent profile compound loads through CollisionProfile.load as enabled, with
     * no box, not passable, and a 0..1 box.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        proxyType = tag.m_128461_(TAG_PROXY_TYPE);
        controllerPos = new BlockPos(tag.m_128451_(TAG_CONTROLLER_X), tag.m_128451_(TAG_CONTROLLER_Y), tag.m_128451_(TAG_CONTROLLER_Z));
        localOffset = new BlockPos(tag.m_128451_(TAG_LOCAL_X), tag.m_128451_(TAG_LOCAL_Y), tag.m_128451_(TAG_LOCAL_Z));
        // Whether the DebugShape compound exists is what sets the flag; m_183515_ writes that
        // compound only while the flag is set.
        hasDebugShape = tag.m_128441_(TAG_DEBUG_SHAPE);
        if (hasDebugShape) {
            CompoundTag shapeTag = tag.m_128469_(TAG_DEBUG_SHAPE);
            debugMinX = shapeTag.m_128459_(TAG_DEBUG_MIN_X);
            debugMinY = shapeTag.m_128459_(TAG_DEBUG_MIN_Y);
            debugMinZ = shapeTag.m_128459_(TAG_DEBUG_MIN_Z);
            debugMaxX = shapeTag.m_128459_(TAG_DEBUG_MAX_X);
            debugMaxY = shapeTag.m_128459_(TAG_DEBUG_MAX_Y);
            debugMaxZ = shapeTag.m_128459_(TAG_DEBUG_MAX_Z);
        } else {
            debugMinX = 0.0D;
            debugMinY = 0.0D;
            debugMinZ = 0.0D;
            debugMaxX = 1.0D;
            debugMaxY = 1.0D;
            debugMaxZ = 1.0D;
        }
        closedProfile.load(tag.m_128469_(TAG_CLOSED_PROFILE));
        openProfile.load(tag.m_128469_(TAG_OPEN_PROFILE));
        // Loaded after the profiles, with the same rule as the debug box: the DefaultShape
        // compound's presence sets the flag.
        hasDefaultShape = tag.m_128441_(TAG_DEFAULT_SHAPE);
        if (hasDefaultShape) {
            CompoundTag shapeTag = tag.m_128469_(TAG_DEFAULT_SHAPE);
            defaultMinX = shapeTag.m_128459_(TAG_DEBUG_MIN_X);
            defaultMinY = shapeTag.m_128459_(TAG_DEBUG_MIN_Y);
            defaultMinZ = shapeTag.m_128459_(TAG_DEBUG_MIN_Z);
            defaultMaxX = shapeTag.m_128459_(TAG_DEBUG_MAX_X);
            defaultMaxY = shapeTag.m_128459_(TAG_DEBUG_MAX_Y);
            defaultMaxZ = shapeTag.m_128459_(TAG_DEBUG_MAX_Z);
        } else {
            defaultMinX = 0.0D;
            defaultMinY = 0.0D;
            defaultMinZ = 0.0D;
            defaultMaxX = 1.0D;
            defaultMaxY = 1.0D;
            defaultMaxZ = 1.0D;
        }
    }

    /**
     * Runs only on a server and only once the type is set. Removal is checked again, then
     * ProxyDebugDefaults applies its profiles over whatever was read from NBT, and the entity is
     * marked changed.
     */
    @Override
    public void onLoad() {
        super.onLoad();

        if (f_58857_ instanceof ServerLevel serverLevel && !proxyType.isEmpty()) {
            ProxyDebugDefaults defaults = ProxyDebugDefaults.get(serverLevel);
            if (defaults.isProxyRemoved(this)) {
                f_58857_.m_7471_(f_58858_, false);
                return;
            }
            defaults.applyProfiles(this);
            m_6596_();

            // "securitydoor3" is not among the TYPE_ constants above. The delayed task does
            // nothing if this entity has been removed by the time it runs.
            if (isType("securitydoor3")) {
                ScheduledTaskManager.schedule(serverLevel, 1, () -> {
                    if (!m_58901_()) {
                        SecurityDoor3Manager.refreshProxyRain(serverLevel, f_58858_, controllerPos);
                    }
                });
            }

            // Drop silo proxies whose loaded controller position no longer holds a silo door.
            if (isType("silo_door")) {
                // The task returns early if this entity was removed, if its position is unloaded,
                // if another entity now sits at the position, if the type has changed, or if the
                // controller's position is unloaded. Only a loaded controller position that holds
                // some other block removes the proxy.
                ScheduledTaskManager.schedule(serverLevel, 1, () -> {
                    if (m_58901_()) return;
                    if (!serverLevel.m_46805_(f_58858_)) return;
                    if (serverLevel.m_7702_(f_58858_) != this) return;
                    if (!isType("silo_door")) return;
                    if (!serverLevel.m_46805_(controllerPos)) return;
                    BlockState controller = serverLevel.m_8055_(controllerPos);
                    if (!controller.m_60713_(ModBlocks.SILO_DOOR.get())) {
                        serverLevel.m_7471_(f_58858_, false);
                        serverLevel.m_7726_().m_7827_().m_7174_(f_58858_);
                    }
                });
            }
        }
    }

    /**
     * Always writes the type, both positions and both profiles. The debug and default compounds
     * are written only when set, because m_142466_ treats their presence as the flag.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_(TAG_PROXY_TYPE, proxyType);
        tag.m_128405_(TAG_CONTROLLER_X, controllerPos.m_123341_());
        tag.m_128405_(TAG_CONTROLLER_Y, controllerPos.m_123342_());
        tag.m_128405_(TAG_CONTROLLER_Z, controllerPos.m_123343_());
        tag.m_128405_(TAG_LOCAL_X, localOffset.m_123341_());
        tag.m_128405_(TAG_LOCAL_Y, localOffset.m_123342_());
        tag.m_128405_(TAG_LOCAL_Z, localOffset.m_123343_());
        tag.m_128365_(TAG_CLOSED_PROFILE, closedProfile.save());
        tag.m_128365_(TAG_OPEN_PROFILE, openProfile.save());
        if (hasDebugShape) {
            CompoundTag shapeTag = new CompoundTag();
            shapeTag.m_128347_(TAG_DEBUG_MIN_X, debugMinX);
            shapeTag.m_128347_(TAG_DEBUG_MIN_Y, debugMinY);
            shapeTag.m_128347_(TAG_DEBUG_MIN_Z, debugMinZ);
            shapeTag.m_128347_(TAG_DEBUG_MAX_X, debugMaxX);
            shapeTag.m_128347_(TAG_DEBUG_MAX_Y, debugMaxY);
            shapeTag.m_128347_(TAG_DEBUG_MAX_Z, debugMaxZ);
            tag.m_128365_(TAG_DEBUG_SHAPE, shapeTag);
        }
        if (hasDefaultShape) {
            CompoundTag shapeTag = new CompoundTag();
            shapeTag.m_128347_(TAG_DEBUG_MIN_X, defaultMinX);
            shapeTag.m_128347_(TAG_DEBUG_MIN_Y, defaultMinY);
            shapeTag.m_128347_(TAG_DEBUG_MIN_Z, defaultMinZ);
            shapeTag.m_128347_(TAG_DEBUG_MAX_X, defaultMaxX);
            shapeTag.m_128347_(TAG_DEBUG_MAX_Y, defaultMaxY);
            shapeTag.m_128347_(TAG_DEBUG_MAX_Z, defaultMaxZ);
            tag.m_128365_(TAG_DEFAULT_SHAPE, shapeTag);
        }
    }

    /**
     * The update tag is the full m_183515_ output, so clients receive both profiles and both boxes
     * along with the type and positions.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Marks the entity changed. On the server it then sends a block update with flag 2, using the
     * unchanged state as both old and new, so clients get the new entity data while the block
     * stays as it is.
     */
    private void markForSync() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            BlockState state = m_58900_();
            f_58857_.m_7260_(f_58858_, state, state, 2);
        }
    }

    @Nullable
    @Override
    public Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

    /**
     * A fixed copy of one profile's nine values, used to export and import profiles. Its save and
     * load use the same keys and defaults as CollisionProfile.
     */
    public record ProfileSnapshot(
            boolean enabled,
            boolean hasShape,
            boolean passable,
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ
    ) {
        private static ProfileSnapshot from(CollisionProfile profile) {
            return new ProfileSnapshot(
                    profile.enabled,
                    profile.hasShape,
                    profile.passable,
                    profile.minX,
                    profile.minY,
                    profile.minZ,
                    profile.maxX,
                    profile.maxY,
                    profile.maxZ
            );
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("Enabled", enabled);
            tag.m_128379_("HasShape", hasShape);
            tag.m_128379_("Passable", passable);
            tag.m_128347_(TAG_DEBUG_MIN_X, minX);
            tag.m_128347_(TAG_DEBUG_MIN_Y, minY);
            tag.m_128347_(TAG_DEBUG_MIN_Z, minZ);
            tag.m_128347_(TAG_DEBUG_MAX_X, maxX);
            tag.m_128347_(TAG_DEBUG_MAX_Y, maxY);
            tag.m_128347_(TAG_DEBUG_MAX_Z, maxZ);
            return tag;
        }

        /**
         * Returns null for an empty tag, so callers must handle a missing result. Otherwise
         * Enabled defaults to true when absent and the max values default to 1.0. For example, a
         * tag holding only HasShape=true gives enabled true, passable false, mins 0 and maxes 1.
         */
        public static ProfileSnapshot load(CompoundTag tag) {
            if (tag.m_128456_()) {
                return null;
            }
            return new ProfileSnapshot(
                    !tag.m_128441_("Enabled") || tag.m_128471_("Enabled"),
                    tag.m_128471_("HasShape"),
                    tag.m_128471_("Passable"),
                    tag.m_128459_(TAG_DEBUG_MIN_X),
                    tag.m_128459_(TAG_DEBUG_MIN_Y),
                    tag.m_128459_(TAG_DEBUG_MIN_Z),
                    tag.m_128441_(TAG_DEBUG_MAX_X) ? tag.m_128459_(TAG_DEBUG_MAX_X) : 1.0D,
                    tag.m_128441_(TAG_DEBUG_MAX_Y) ? tag.m_128459_(TAG_DEBUG_MAX_Y) : 1.0D,
                    tag.m_128441_(TAG_DEBUG_MAX_Z) ? tag.m_128459_(TAG_DEBUG_MAX_Z) : 1.0D
            );
        }
    }

    /**
     * The changeable collision settings for one door state. A new instance is enabled, has no box,
     * is not passable, and uses the 0..1 box.
     */
    private static final class CollisionProfile {
        private final CachedBoxShape boxCache = new CachedBoxShape();
        private boolean enabled = true;
        private boolean hasShape;
        private boolean passable;
        private double minX;
        private double minY;
        private double minZ;
        private double maxX = 1.0D;
        private double maxY = 1.0D;
        private double maxZ = 1.0D;

        /**
         * Builds the box whatever hasShape says, so callers check hasShape first, as
         * getProfileShape does.
         */
        private VoxelShape getShape() {
            return boxCache.get(minX, minY, minZ, maxX, maxY, maxZ);
        }

        private void setShape(AABB bounds) {
            setShape(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_, bounds.f_82291_, bounds.f_82292_, bounds.f_82293_);
        }

        private void setShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
            this.hasShape = true;
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        /**
         * Copies every field, including hasShape, so a snapshot with hasShape false switches the
         * box off while its coordinates stay stored.
         */
        private void apply(ProfileSnapshot snapshot) {
            this.enabled = snapshot.enabled();
            this.hasShape = snapshot.hasShape();
            this.passable = snapshot.passable();
            this.minX = snapshot.minX();
            this.minY = snapshot.minY();
            this.minZ = snapshot.minZ();
            this.maxX = snapshot.maxX();
            this.maxY = snapshot.maxY();
            this.maxZ = snapshot.maxZ();
        }

        private void clear() {
            this.enabled = true;
            this.hasShape = false;
            this.passable = false;
            this.minX = 0.0D;
            this.minY = 0.0D;
            this.minZ = 0.0D;
            this.maxX = 1.0D;
            this.maxY = 1.0D;
            this.maxZ = 1.0D;
        }

        /**
         * Unlike ProfileSnapshot.load, an empty tag does not give null here; it leaves the profile
         * in the same state that clear() produces.
         */
        private void load(CompoundTag tag) {
            this.enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
            this.hasShape = tag.m_128471_("HasShape");
            this.passable = tag.m_128471_("Passable");
            this.minX = tag.m_128459_(TAG_DEBUG_MIN_X);
            this.minY = tag.m_128459_(TAG_DEBUG_MIN_Y);
            this.minZ = tag.m_128459_(TAG_DEBUG_MIN_Z);
            this.maxX = tag.m_128441_(TAG_DEBUG_MAX_X) ? tag.m_128459_(TAG_DEBUG_MAX_X) : 1.0D;
            this.maxY = tag.m_128441_(TAG_DEBUG_MAX_Y) ? tag.m_128459_(TAG_DEBUG_MAX_Y) : 1.0D;
            this.maxZ = tag.m_128441_(TAG_DEBUG_MAX_Z) ? tag.m_128459_(TAG_DEBUG_MAX_Z) : 1.0D;
        }

        /**
         * Writes all nine keys every time, so a saved profile always reloads with its exact
         * values, not the defaults.
         */
        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("Enabled", enabled);
            tag.m_128379_("HasShape", hasShape);
            tag.m_128379_("Passable", passable);
            tag.m_128347_(TAG_DEBUG_MIN_X, minX);
            tag.m_128347_(TAG_DEBUG_MIN_Y, minY);
            tag.m_128347_(TAG_DEBUG_MIN_Z, minZ);
            tag.m_128347_(TAG_DEBUG_MAX_X, maxX);
            tag.m_128347_(TAG_DEBUG_MAX_Y, maxY);
            tag.m_128347_(TAG_DEBUG_MAX_Z, maxZ);
            return tag;
        }
    }
}
