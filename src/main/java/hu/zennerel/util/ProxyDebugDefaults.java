/*
 * Keeps per-world default collision profiles for multiblock proxy blocks, keyed by strings such as
 * type_facing_x_y_z with an optional _open or _closed suffix. It also tracks which proxy keys were
 * added, removed or captured as ark base proxies, and which state profiles were removed. get loads
 * stored NBT through load, which runs one-time key migrations gated by version ints in the tag, or
 * falls back to a bundled SNBT resource. It then overlays the bundled ark, tech_door_glass_ and
 * security_door1_ keys when the stored version of that group is below the class constant. Editing
 * methods usually write one key per horizontal facing by rotating the offset, and the profile box,
 * away from the controller's facing. m_7176_ writes everything back, and export dumps that same
 * tag as SNBT into the config directory.
 */
package hu.zennerel.util;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import hu.zennerel.ZenneRelMod;
import hu.zennerel.blockentity.MultiblockProxyBlockEntity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * All methods share the collections below. Keys in profiles and removedProfiles end in _open or
 * _closed, while keys in addedProxies, removedProxies and arkBaseProxies have no state suffix. A
 * proxy type may itself contain underscores, which is why some parsers search for a _facing_
 * marker instead of splitting on position.
 */
public final class ProxyDebugDefaults extends SavedData {
    private static final String DATA_NAME = "g3project_doors_reborn_proxy_debug_defaults";
    /**
     * Raising one of these constants makes get replace that key group with the bundled resource's
     * keys once per world, because each applyBaked...IfNeeded method compares the stored version
     * against it.
     */
    private static final int BAKED_ARK_DEFAULTS_VERSION = 4;
    private static final int BAKED_TECH_GLASS_DEFAULTS_VERSION = 1;
    private static final int BAKED_SECURITY_DOOR1_DEFAULTS_VERSION = 7;
    /**
     * Example key: ark_north_6_0_-1_closed, meaning the closed-state box for the ark proxy at
     * local offset (6,0,-1) under a north-facing controller.
     */
    private final Map<String, MultiblockProxyBlockEntity.ProfileSnapshot> profiles = new HashMap<>();
    /**
     * Marks proxies that are present by default but deleted. addProxy and saveProfile take keys
     * back out of it.
     */
    private final Set<String> removedProxies = new HashSet<>();
    /**
     * Holds state-suffixed keys. applyProfiles turns a profile listed here into a disabled
     * snapshot instead of dropping it.
     */
    private final Set<String> removedProfiles = new HashSet<>();
    /**
     * addProxy, saveProfile and the load migrations normally store each added proxy under all four
     * horizontal facings.
     */
    private final Set<String> addedProxies = new HashSet<>();
    /**
     * Cleared by beginArkBaseProxyCapture and filled by saveArkBaseProxy, so it reflects only the
     * latest capture.
     */
    private final Set<String> arkBaseProxies = new HashSet<>();
    /**
     * These three fields persist which baked version each key group was last overlaid with.
     */
    private int bakedArkDefaultsVersion;
    private int bakedTechGlassDefaultsVersion;
    private int bakedSecurityDoor1DefaultsVersion;
    /**
     * Set to 1 by migrateStatefulProxyProfileRotations and saved, so that migration runs at most
     * once per world.
     */
    private int statefulProxyProfileRotationVersion;

    public static ProxyDebugDefaults get(ServerLevel level) {
        // Stored data under DATA_NAME is read with load, and loadBakedDefaults supplies the
        // starting instance only when nothing is stored. The baked overlays below run on every
        // call but return at once when their version is current.
        ProxyDebugDefaults defaults = level.m_7654_().m_129783_().m_8895_().m_164861_(ProxyDebugDefaults::load, () -> loadBakedDefaults(level), DATA_NAME);
        // Each overlay that does run calls loadBakedDefaults again, so the bundled resource can be
        // read up to three more times in one get.
        defaults.applyBakedArkDefaultsIfNeeded(level);
        defaults.applyBakedTechGlassDefaultsIfNeeded(level);
        defaults.applyBakedSecurityDoor1DefaultsIfNeeded(level);
        return defaults;
    }

    private static ProxyDebugDefaults loadBakedDefaults(ServerLevel level) {
        try {
            // When the resource is absent, an empty instance with all versions at zero is
            // returned. get then still runs every overlay, and each one clears its key group and
            // marks it current.
            return level.m_7654_().m_177941_().m_213713_(new ResourceLocation("g3project_doors_reborn", "proxy_debug_defaults.snbt")).map(resource -> {
                try (InputStream stream = resource.m_215507_()) {
                    // The bundled text goes through load, so it receives the same migrations as
                    // saved world data.
                    return load(TagParser.m_129359_(new String(stream.readAllBytes(), StandardCharsets.UTF_8)));
                } catch (IOException | CommandSyntaxException exception) {
                    ZenneRelMod.LOGGER.error("Could not load baked proxy debug defaults", exception);
                    // A read or parse failure is logged and yields an empty instance instead of
                    // propagating.
                    return new ProxyDebugDefaults();
                }
            }).orElseGet(ProxyDebugDefaults::new);
        } catch (Exception exception) {
            // This outer catch covers failures outside the per-resource read, such as reaching the
            // resource manager itself.
            ZenneRelMod.LOGGER.error("Could not access baked proxy debug defaults", exception);
            return new ProxyDebugDefaults();
        }
    }

    /**
     * Builds an instance from a saved or bundled tag. The migration steps run in a fixed order:
     * added proxies are expanded first, then the ark keys are rebased, re-anchored, re-rotated,
     * state-filled, copied and cleaned. Later steps rely on the key layout produced by earlier
     * ones.
     */
    public static ProxyDebugDefaults load(CompoundTag tag) {
        ProxyDebugDefaults data = new ProxyDebugDefaults();
        data.bakedArkDefaultsVersion = tag.m_128451_("BakedArkDefaultsVersion");
        data.bakedTechGlassDefaultsVersion = tag.m_128451_("BakedTechGlassDefaultsVersion");
        data.bakedSecurityDoor1DefaultsVersion = tag.m_128451_("BakedSecurityDoor1DefaultsVersion");
        data.statefulProxyProfileRotationVersion = tag.m_128451_("StatefulProxyProfileRotationVersion");
        CompoundTag profilesTag = tag.m_128469_("Profiles");
        for (String key : profilesTag.m_128431_()) {
            MultiblockProxyBlockEntity.ProfileSnapshot snapshot = MultiblockProxyBlockEntity.ProfileSnapshot.load(profilesTag.m_128469_(key));
            // A profile whose snapshot fails to load (null) is skipped, so one bad entry does not
            // stop the rest from loading.
            if (snapshot != null) data.profiles.put(key, snapshot);
        }
        // 8 is the NBT string tag type
        ListTag removedTag = tag.m_128437_("RemovedProxies", 8);
        for (int index = 0; index < removedTag.size(); index++) data.removedProxies.add(removedTag.m_128778_(index));
        ListTag removedProfilesTag = tag.m_128437_("RemovedProfiles", 8);
        for (int index = 0; index < removedProfilesTag.size(); index++) data.removedProfiles.add(removedProfilesTag.m_128778_(index));
        // RemovedArkProfiles is merged into removedProfiles. m_7176_ writes back only
        // RemovedProfiles, so this list is gone after the next save.
        ListTag legacyRemovedProfilesTag = tag.m_128437_("RemovedArkProfiles", 8);
        for (int index = 0; index < legacyRemovedProfilesTag.size(); index++) data.removedProfiles.add(legacyRemovedProfilesTag.m_128778_(index));
        ListTag addedTag = tag.m_128437_("AddedProxies", 8);
        for (int index = 0; index < addedTag.size(); index++) data.addedProxies.add(addedTag.m_128778_(index));
        ListTag arkBaseTag = tag.m_128437_("ArkBaseProxies", 8);
        for (int index = 0; index < arkBaseTag.size(); index++) data.arkBaseProxies.add(arkBaseTag.m_128778_(index));
        // Runs before the ark migrations. It skips ark keys, which normalizeArkAddedProxyRotations
        // handles separately.
        data.expandAddedProxies();
        // m_7176_ always writes ArkAnchorAtFrameCorner as true, so the rebase runs only for a tag
        // that lacks that flag.
        if (!tag.m_128471_("ArkAnchorAtFrameCorner")) {
            data.rebaseArkProxyKeys();
        }
        // m_7176_ stamps each version key below with a value at or above its threshold, so each of
        // these steps runs at most once before the data is saved again.
        if (tag.m_128451_("ArkMainBlockAnchorVersion") < 3) {
            data.migrateArkMainBlockAnchor();
        }
        if (tag.m_128451_("ArkAddedProxyRotationVersion") < 5) {
            data.normalizeArkAddedProxyRotations();
        }
        if (tag.m_128451_("ArkAddedProxyProfileStateVersion") < 5) {
            data.migrateArkAddedProxyProfileStates();
        }
        if (tag.m_128451_("ArkCopyOpenAddedProxiesToClosedVersion") < 1) {
            data.copyArkOpenAddedProfilesToClosed();
        }
        if (tag.m_128451_("ArkProxyCleanupVersion") < 4) {
            data.removeLegacyArkDepthProxies();
        }
        // This check reads the field loaded above rather than the tag directly; the field is saved
        // back by m_7176_.
        if (data.statefulProxyProfileRotationVersion < 1) {
            data.migrateStatefulProxyProfileRotations();
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag profilesTag = new CompoundTag();
        for (Map.Entry<String, MultiblockProxyBlockEntity.ProfileSnapshot> entry : profiles.entrySet()) {
            profilesTag.m_128365_(entry.getKey(), entry.getValue().save());
        }
        tag.m_128365_("Profiles", profilesTag);
        ListTag removedTag = new ListTag();
        for (String key : removedProxies) removedTag.add(StringTag.m_129297_(key));
        tag.m_128365_("RemovedProxies", removedTag);
        ListTag removedProfilesTag = new ListTag();
        for (String key : removedProfiles) removedProfilesTag.add(StringTag.m_129297_(key));
        tag.m_128365_("RemovedProfiles", removedProfilesTag);
        ListTag addedTag = new ListTag();
        for (String key : addedProxies) addedTag.add(StringTag.m_129297_(key));
        tag.m_128365_("AddedProxies", addedTag);
        ListTag arkBaseTag = new ListTag();
        for (String key : arkBaseProxies) arkBaseTag.add(StringTag.m_129297_(key));
        tag.m_128365_("ArkBaseProxies", arkBaseTag);
        // Writing these constants rather than the values just read means that data loaded from an
        // old tag is treated as fully migrated once it is saved.
        tag.m_128379_("ArkAnchorAtFrameCorner", true);
        tag.m_128405_("ArkMainBlockAnchorVersion", 3);
        tag.m_128405_("ArkAddedProxyRotationVersion", 5);
        tag.m_128405_("ArkAddedProxyProfileStateVersion", 5);
        tag.m_128405_("ArkCopyOpenAddedProxiesToClosedVersion", 1);
        // load only checks this value for being below 4, so writing 7 still skips the depth
        // cleanup.
        tag.m_128405_("ArkProxyCleanupVersion", 7);
        tag.m_128405_("BakedArkDefaultsVersion", bakedArkDefaultsVersion);
        tag.m_128405_("BakedTechGlassDefaultsVersion", bakedTechGlassDefaultsVersion);
        tag.m_128405_("BakedSecurityDoor1DefaultsVersion", bakedSecurityDoor1DefaultsVersion);
        tag.m_128405_("StatefulProxyProfileRotationVersion", statefulProxyProfileRotationVersion);
        return tag;
    }

    /**
     * Replaces rather than merges: every ark_ key in each collection is dropped, then only the
     * bundled ark_ keys are copied in. arkBaseProxies is cleared outright, including any non-ark
     * entries.
     */
    private void applyBakedArkDefaultsIfNeeded(ServerLevel level) {
        if (bakedArkDefaultsVersion >= BAKED_ARK_DEFAULTS_VERSION) return;
        ProxyDebugDefaults baked = loadBakedDefaults(level);
        // removeIf on the key set removes the matching map entries themselves.
        profiles.keySet().removeIf(key -> key.startsWith("ark_"));
        addedProxies.removeIf(key -> key.startsWith("ark_"));
        removedProxies.removeIf(key -> key.startsWith("ark_"));
        removedProfiles.removeIf(key -> key.startsWith("ark_"));
        arkBaseProxies.clear();
        baked.profiles.forEach((key, profile) -> {
            if (key.startsWith("ark_")) profiles.put(key, profile);
        });
        baked.addedProxies.stream().filter(key -> key.startsWith("ark_")).forEach(addedProxies::add);
        baked.removedProxies.stream().filter(key -> key.startsWith("ark_")).forEach(removedProxies::add);
        baked.removedProfiles.stream().filter(key -> key.startsWith("ark_")).forEach(removedProfiles::add);
        baked.arkBaseProxies.stream().filter(key -> key.startsWith("ark_")).forEach(arkBaseProxies::add);
        // Stamping the version stops the overlay from running again, and it is persisted once the
        // data is saved.
        bakedArkDefaultsVersion = BAKED_ARK_DEFAULTS_VERSION;
        m_77762_();
    }

    /**
     * Same replace pattern scoped to tech_door_glass_ keys, but it leaves removedProfiles and
     * arkBaseProxies untouched.
     */
    private void applyBakedTechGlassDefaultsIfNeeded(ServerLevel level) {
        if (bakedTechGlassDefaultsVersion >= BAKED_TECH_GLASS_DEFAULTS_VERSION) return;
        ProxyDebugDefaults baked = loadBakedDefaults(level);
        String prefix = "tech_door_glass_";
        profiles.keySet().removeIf(key -> key.startsWith(prefix));
        addedProxies.removeIf(key -> key.startsWith(prefix));
        removedProxies.removeIf(key -> key.startsWith(prefix));
        baked.profiles.forEach((key, profile) -> {
            if (key.startsWith(prefix)) profiles.put(key, profile);
        });
        baked.addedProxies.stream().filter(key -> key.startsWith(prefix)).forEach(addedProxies::add);
        baked.removedProxies.stream().filter(key -> key.startsWith(prefix)).forEach(removedProxies::add);
        bakedTechGlassDefaultsVersion = BAKED_TECH_GLASS_DEFAULTS_VERSION;
        m_77762_();
    }

    /**
     * Same replace pattern scoped to security_door1_ keys, including removedProfiles this time.
     */
    private void applyBakedSecurityDoor1DefaultsIfNeeded(ServerLevel level) {
        if (bakedSecurityDoor1DefaultsVersion >= BAKED_SECURITY_DOOR1_DEFAULTS_VERSION) return;
        ProxyDebugDefaults baked = loadBakedDefaults(level);
        String prefix = "security_door1_";
        profiles.keySet().removeIf(key -> key.startsWith(prefix));
        addedProxies.removeIf(key -> key.startsWith(prefix));
        removedProxies.removeIf(key -> key.startsWith(prefix));
        removedProfiles.removeIf(key -> key.startsWith(prefix));
        baked.profiles.forEach((key, profile) -> {
            if (key.startsWith(prefix)) profiles.put(key, profile);
        });
        baked.addedProxies.stream().filter(key -> key.startsWith(prefix)).forEach(addedProxies::add);
        baked.removedProxies.stream().filter(key -> key.startsWith(prefix)).forEach(removedProxies::add);
        baked.removedProfiles.stream().filter(key -> key.startsWith(prefix)).forEach(removedProfiles::add);
        bakedSecurityDoor1DefaultsVersion = BAKED_SECURITY_DOOR1_DEFAULTS_VERSION;
        m_77762_();
    }

    /**
     * For a proxy that was not added, the key lands in removedProxies to hide a default proxy. For
     * an added proxy, the added keys are dropped for all four facings instead. Both ways, only
     * this facing's two state profiles are deleted, and the rotated copies under other facings
     * stay.
     */
    public void removeProxy(MultiblockProxyBlockEntity proxy) {
        String proxyKey = proxyKey(proxy);
        if (!addedProxies.remove(proxyKey)) {
            removedProxies.add(proxyKey);
        } else {
            Direction sourceFacing = Direction.m_122402_(proxy.getControllerFacingName());
            // A facing name that gives no horizontal direction falls back to NORTH, so the
            // rotations below always have a defined source.
            if (sourceFacing == null || !sourceFacing.m_122434_().m_122479_()) sourceFacing = Direction.NORTH;
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                // The rotated key for the source facing equals proxyKey, which is already removed
                // above, so that removal is a harmless repeat.
                addedProxies.remove(proxyKey(proxy.getProxyType(), facing.m_122433_(), rotateOffsetForProxy(proxy.getProxyType(), proxy.getLocalOffset(), sourceFacing, facing)));
            }
        }
        profiles.remove(proxyKey + "_closed");
        profiles.remove(proxyKey + "_open");
        m_77762_();
    }

    /**
     * Types counted as stateful get only one state's profile hidden, across all four rotations,
     * and the proxy itself is kept. An empty type or ark_open_control falls through to a full
     * removeProxy.
     */
    public void removeProxy(MultiblockProxyBlockEntity proxy, boolean open) {
        if (isStatefulProfileProxy(proxy.getProxyType())) {
            Direction sourceFacing = Direction.m_122402_(proxy.getControllerFacingName());
            if (sourceFacing == null || !sourceFacing.m_122434_().m_122479_()) sourceFacing = Direction.NORTH;
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                BlockPos offset = rotateOffsetForProxy(proxy.getProxyType(), proxy.getLocalOffset(), sourceFacing, facing);
                String profileKey = proxyKey(proxy.getProxyType(), facing.m_122433_(), offset) + (open ? "_open" : "_closed");
                removedProfiles.add(profileKey);
                profiles.remove(profileKey);
            }
            m_77762_();
            return;
        }
        removeProxy(proxy);
    }

    /**
     * Records the proxy under all four facings and takes each key out of removedProxies, so
     * re-adding a deleted default proxy restores it.
     */
    public void addProxy(MultiblockProxyBlockEntity proxy) {
        Direction sourceFacing = Direction.m_122402_(proxy.getControllerFacingName());
        if (sourceFacing == null || !sourceFacing.m_122434_().m_122479_()) sourceFacing = Direction.NORTH;
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            BlockPos offset = rotateOffsetForProxy(proxy.getProxyType(), proxy.getLocalOffset(), sourceFacing, facing);
            String proxyKey = proxyKey(proxy.getProxyType(), facing.m_122433_(), offset);
            addedProxies.add(proxyKey);
            removedProxies.remove(proxyKey);
        }
        m_77762_();
    }

    /**
     * Example: for type tech_door_glass and facing east, the key tech_door_glass_east_1_-2_3
     * leaves 1_-2_3 after the prefix and gives (1,-2,3). A minus sign survives because only
     * underscores split the text.
     */
    public List<BlockPos> getAddedProxyOffsets(String proxyType, String facing) {
        String prefix = proxyType + "_" + facing + "_";
        List<BlockPos> offsets = new ArrayList<>();
        for (String proxyKey : addedProxies) {
            if (!proxyKey.startsWith(prefix)) continue;
            String[] coordinates = proxyKey.substring(prefix.length()).split("_");
            // A remainder that does not split into exactly three parts is skipped.
            if (coordinates.length != 3) continue;
            try {
                offsets.add(new BlockPos(Integer.parseInt(coordinates[0]), Integer.parseInt(coordinates[1]), Integer.parseInt(coordinates[2])));
            } catch (NumberFormatException ignored) {
            }
        }
        return offsets;
    }

    /**
     * Call this before a series of saveArkBaseProxy calls; the set is emptied here and only
     * refilled by those calls.
     */
    public void beginArkBaseProxyCapture() {
        arkBaseProxies.clear();
        m_77762_();
    }

    public void saveArkBaseProxy(MultiblockProxyBlockEntity proxy) {
        // Non-ark proxies are ignored and do not call m_77762_.
        if (!proxy.isType("ark")) return;
        Direction sourceFacing = Direction.m_122402_(proxy.getControllerFacingName());
        if (sourceFacing == null || !sourceFacing.m_122434_().m_122479_()) sourceFacing = Direction.NORTH;
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            BlockPos offset = rotateOffsetForProxy(proxy.getProxyType(), proxy.getLocalOffset(), sourceFacing, facing);
            arkBaseProxies.add(proxyKey(proxy.getProxyType(), facing.m_122433_(), offset));
        }
        m_77762_();
    }

    /**
     * Parses offsets with the same rules as getAddedProxyOffsets, but reads from arkBaseProxies
     * with the type fixed to ark.
     */
    public List<BlockPos> getArkBaseProxyOffsets(String facing) {
        String prefix = "ark_" + facing + "_";
        List<BlockPos> offsets = new ArrayList<>();
        for (String proxyKey : arkBaseProxies) {
            if (!proxyKey.startsWith(prefix)) continue;
            String[] coordinates = proxyKey.substring(prefix.length()).split("_");
            if (coordinates.length != 3) continue;
            try {
                offsets.add(new BlockPos(Integer.parseInt(coordinates[0]), Integer.parseInt(coordinates[1]), Integer.parseInt(coordinates[2])));
            } catch (NumberFormatException ignored) {
            }
        }
        return offsets;
    }

    public boolean hasArkBaseProxies() {
        return !arkBaseProxies.isEmpty();
    }

    /**
     * Looks up only the exact key given, with no rotation, and calls m_77762_ only when something
     * was actually removed.
     */
    public void restoreProxy(String proxyType, String facing, BlockPos localOffset) {
        if (removedProxies.remove(proxyKey(proxyType, facing, localOffset))) {
            m_77762_();
        }
    }

    /**
     * For stateful types this undoes removeProxy(proxy, open) across all four rotations, using
     * facing as the source. The |= operator does not short-circuit, so every rotated key is
     * removed even after the first hit.
     */
    public void restoreProxy(String proxyType, String facing, BlockPos localOffset, boolean open) {
        if (isStatefulProfileProxy(proxyType)) {
            Direction sourceFacing = Direction.m_122402_(facing);
            if (sourceFacing == null || !sourceFacing.m_122434_().m_122479_()) sourceFacing = Direction.NORTH;
            boolean changed = false;
            for (Direction targetFacing : Direction.Plane.HORIZONTAL) {
                BlockPos offset = rotateOffsetForProxy(proxyType, localOffset, sourceFacing, targetFacing);
                changed |= removedProfiles.remove(proxyKey(proxyType, targetFacing.m_122433_(), offset) + (open ? "_open" : "_closed"));
            }
            if (changed) m_77762_();
            return;
        }
        restoreProxy(proxyType, facing, localOffset);
    }

    /**
     * Both isProxyRemoved overloads check the exact facing key only; they depend on writers having
     * stored each rotation.
     */
    public boolean isProxyRemoved(MultiblockProxyBlockEntity proxy) {
        return removedProxies.contains(proxyKey(proxy));
    }

    public boolean isProxyRemoved(String proxyType, String facing, BlockPos localOffset) {
        return removedProxies.contains(proxyKey(proxyType, facing, localOffset));
    }

    public boolean isArkProfileRemoved(String facing, BlockPos localOffset, boolean open) {
        return isProfileRemoved("ark", facing, localOffset, open);
    }

    /**
     * Example: type ark, facing south, offset (6,0,1) and open true check ark_south_6_0_1_open.
     */
    public boolean isProfileRemoved(String proxyType, String facing, BlockPos localOffset, boolean open) {
        return removedProfiles.contains(proxyKey(proxyType, facing, localOffset) + (open ? "_open" : "_closed"));
    }

    /**
     * Stateful types and added proxies with a horizontal facing get one snapshot written under all
     * four facings, rotated for each. Added proxies are also re-registered under every rotation.
     * Anything else, including a stateful type whose facing is not horizontal, stores only its own
     * key.
     */
    public void saveProfile(MultiblockProxyBlockEntity proxy, boolean open) {
        Direction sourceFacing = Direction.m_122402_(proxy.getControllerFacingName());
        boolean addedProxy = addedProxies.contains(proxyKey(proxy));
        if ((shouldRotateProfileForAllFacings(proxy) || addedProxy) && sourceFacing != null && sourceFacing.m_122434_().m_122479_()) {
            // The snapshot is taken once and then rotated per facing. For the source facing the
            // rotation is the identity, so that entry equals the original.
            MultiblockProxyBlockEntity.ProfileSnapshot snapshot = proxy.getExportProfileSnapshot(open);
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                BlockPos offset = rotateOffsetForProxy(proxy.getProxyType(), proxy.getLocalOffset(), sourceFacing, facing);
                String rotatedKey = proxyKey(proxy.getProxyType(), facing.m_122433_(), offset);
                if (addedProxy) {
                    addedProxies.add(rotatedKey);
                    removedProxies.remove(rotatedKey);
                }
                // Builds the same type_facing_x_y_z_state format that key() produces, so
                // applyProfiles finds these entries.
                profiles.put(rotatedKey + "_" + (open ? "open" : "closed"), rotateSnapshotForProxy(proxy.getProxyType(), snapshot, sourceFacing, facing));
            }
        } else {
            profiles.put(key(proxy, open), proxy.getExportProfileSnapshot(open));
        }
        m_77762_();
    }

    private static boolean shouldRotateProfileForAllFacings(MultiblockProxyBlockEntity proxy) {
        return isStatefulProfileProxyType(proxy.getProxyType());
    }

    /**
     * Every non-empty type except ark_open_control counts as stateful, which includes ark.
     */
    public static boolean isStatefulProfileProxyType(String proxyType) {
        return !proxyType.isEmpty() && !proxyType.equals("ark_open_control");
    }

    private static boolean isStatefulProfileProxy(String proxyType) {
        return isStatefulProfileProxyType(proxyType);
    }

    /**
     * Overwrites any earlier export. The text is the same tag m_7176_ produces, and an I/O failure
     * is only logged.
     */
    public void export() {
        Path exportPath = FMLPaths.CONFIGDIR.get().resolve(DATA_NAME + ".snbt");
        try {
            Files.createDirectories(exportPath.getParent());
            Files.writeString(exportPath, m_7176_(new CompoundTag()).toString(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
        } catch (IOException exception) {
            ZenneRelMod.LOGGER.warn("Could not export proxy debug defaults", exception);
        }
    }

    /**
     * Reads both state profiles for this proxy's exact key and adjusts them before applying. A
     * stateful type whose closed profile is listed as removed gets a disabled copy; if no profile
     * is stored, it gets a disabled, shapeless full-block box. Otherwise a stored disabled closed
     * profile on a proxy that was not added is switched back on.
     */
    public void applyProfiles(MultiblockProxyBlockEntity proxy) {
        MultiblockProxyBlockEntity.ProfileSnapshot closed = profiles.get(key(proxy, false));
        MultiblockProxyBlockEntity.ProfileSnapshot open = profiles.get(key(proxy, true));
        // The removed-state check uses the controller facing name directly, matching the
        // per-facing keys written by removeProxy(proxy, open).
        boolean closedRemoved = isStatefulProfileProxy(proxy.getProxyType()) && isProfileRemoved(proxy.getProxyType(), proxy.getControllerFacingName(), proxy.getLocalOffset(), false);
        if (closedRemoved) {
            closed = disabledProfile(closed);
        } else if (isStatefulProfileProxy(proxy.getProxyType()) && closed != null && !closed.enabled() && !addedProxies.contains(proxyKey(proxy))) {
            closed = enabledProfile(closed);
        }
        if (isStatefulProfileProxy(proxy.getProxyType()) && isProfileRemoved(proxy.getProxyType(), proxy.getControllerFacingName(), proxy.getLocalOffset(), true)) {
            open = disabledProfile(open);
        }
        // A null snapshot is never applied, so that state keeps whatever the block entity already
        // had.
        if (closed != null) {
            proxy.applyProfileSnapshot(false, closed);
        }
        if (open != null) {
            proxy.applyProfileSnapshot(true, open);
        } else if (closed != null && proxy.isType("ark") && addedProxies.contains(proxyKey(proxy))) {
            proxy.applyProfileSnapshot(true, closed);
            profiles.put(key(proxy, true), closed);
            m_77762_();
        }
    }

    /**
     * Turns an offset by quarter turns about the controller, leaving Y unchanged. Each turn maps
     * (x,z) to (-z,x). Example: NORTH to EAST is one turn, so (2,y,5) becomes (-5,y,2). floorMod
     * keeps the turn count in 0..3, so WEST to NORTH (0 - 3 = -3) gives one turn.
     */
    private static BlockPos rotateOffset(BlockPos offset, Direction from, Direction to) {
        int turns = Math.floorMod(horizontalIndex(to) - horizontalIndex(from), 4);
        int x = offset.m_123341_();
        int z = offset.m_123343_();
        for (int index = 0; index < turns; index++) {
            int nextX = -z;
            z = x;
            x = nextX;
        }
        return new BlockPos(x, offset.m_123342_(), z);
    }

    // Ark offsets are measured from the frame corner, six blocks to the side of the door's center line.
    private static BlockPos rotateOffsetForProxy(String proxyType, BlockPos offset, Direction from, Direction to) {
        // Ark offsets are split into lateral (along the width, minus the six-block corner shift)
        // and depth (out of the frame, sign chosen by facing), then rebuilt for the target facing.
        // Example: NORTH (8,2,-1) gives lateral 2 and depth 1, which becomes (1,2,8) for EAST and
        // (8,2,1) for SOUTH. Lateral keeps its sign in every facing.
        if (!proxyType.equals("ark")) return rotateOffset(offset, from, to);
        int lateral;
        int depth;
        switch (from) {
            case NORTH -> {
                lateral = offset.m_123341_() - 6;
                depth = -offset.m_123343_();
            }
            case SOUTH -> {
                lateral = offset.m_123341_() - 6;
                depth = offset.m_123343_();
            }
            case EAST -> {
                lateral = offset.m_123343_() - 6;
                depth = offset.m_123341_();
            }
            case WEST -> {
                lateral = offset.m_123343_() - 6;
                depth = -offset.m_123341_();
            }
            default -> {
                // A non-horizontal source facing returns the offset unchanged.
                return offset;
            }
        }
        return switch (to) {
            case NORTH -> new BlockPos(lateral + 6, offset.m_123342_(), -depth);
            case SOUTH -> new BlockPos(lateral + 6, offset.m_123342_(), depth);
            case EAST -> new BlockPos(depth, offset.m_123342_(), lateral + 6);
            case WEST -> new BlockPos(-depth, offset.m_123342_(), lateral + 6);
            default -> offset;
        };
    }

    /**
     * Rotates the unit-block box with the same quarter-turn count as rotateOffset, about the
     * block's center. Each turn sets minX to 1 - maxZ, maxX to 1 - minZ, and moves the old x range
     * into z. Example: x 0..0.25 with z 0..1 becomes x 0..1 with z 0..0.25 after one turn. Y and
     * the flags are copied.
     */
    private static MultiblockProxyBlockEntity.ProfileSnapshot rotateSnapshot(MultiblockProxyBlockEntity.ProfileSnapshot snapshot, Direction from, Direction to) {
        int turns = Math.floorMod(horizontalIndex(to) - horizontalIndex(from), 4);
        double minX = snapshot.minX();
        double minZ = snapshot.minZ();
        double maxX = snapshot.maxX();
        double maxZ = snapshot.maxZ();
        for (int index = 0; index < turns; index++) {
            double nextMinX = 1.0D - maxZ;
            double nextMaxX = 1.0D - minZ;
            minZ = minX;
            maxZ = maxX;
            minX = nextMinX;
            maxX = nextMaxX;
        }
        return new MultiblockProxyBlockEntity.ProfileSnapshot(snapshot.enabled(), snapshot.hasShape(), snapshot.passable(), minX, snapshot.minY(), minZ, maxX, snapshot.maxY(), maxZ);
    }

    /**
     * Maps all four XZ corners through rotateArkPoint and keeps their bounds, so the result is
     * ordered min-to-max whichever axes the mapping flips. max is a clone so that it is a separate
     * array from min.
     */
    private static MultiblockProxyBlockEntity.ProfileSnapshot rotateArkSnapshot(MultiblockProxyBlockEntity.ProfileSnapshot snapshot, Direction from, Direction to) {
        double[] min = rotateArkPoint(snapshot.minX(), snapshot.minZ(), from, to);
        double[] max = min.clone();
        for (double x : new double[]{snapshot.minX(), snapshot.maxX()}) {
            for (double z : new double[]{snapshot.minZ(), snapshot.maxZ()}) {
                double[] point = rotateArkPoint(x, z, from, to);
                min[0] = Math.min(min[0], point[0]);
                min[1] = Math.min(min[1], point[1]);
                max[0] = Math.max(max[0], point[0]);
                max[1] = Math.max(max[1], point[1]);
            }
        }
        return new MultiblockProxyBlockEntity.ProfileSnapshot(snapshot.enabled(), snapshot.hasShape(), snapshot.passable(), min[0], snapshot.minY(), min[1], max[0], snapshot.maxY(), max[1]);
    }

    /**
     * Maps a point inside the block the way rotateOffsetForProxy maps offsets. The lateral
     * coordinate is kept and depth is measured from the face. Example: NORTH (0.2,0.9) gives
     * lateral 0.2 and depth 0.1, which becomes (0.1,0.2) for EAST and (0.2,0.1) for SOUTH.
     */
    private static double[] rotateArkPoint(double x, double z, Direction from, Direction to) {
        double lateral = switch (from) {
            case NORTH, SOUTH -> x;
            case EAST, WEST -> z;
            default -> x;
        };
        double depth = switch (from) {
            case NORTH -> 1.0D - z;
            case SOUTH -> z;
            case EAST -> x;
            case WEST -> 1.0D - x;
            default -> z;
        };
        return switch (to) {
            case NORTH -> new double[]{lateral, 1.0D - depth};
            case SOUTH -> new double[]{lateral, depth};
            case EAST -> new double[]{depth, lateral};
            case WEST -> new double[]{1.0D - depth, lateral};
            default -> new double[]{x, z};
        };
    }

    /**
     * Only type ark uses the lateral/depth mapping; every other type uses the quarter-turn box
     * rotation.
     */
    private static MultiblockProxyBlockEntity.ProfileSnapshot rotateSnapshotForProxy(String proxyType, MultiblockProxyBlockEntity.ProfileSnapshot snapshot, Direction from, Direction to) {
        return proxyType.equals("ark") ? rotateArkSnapshot(snapshot, from, to) : rotateSnapshot(snapshot, from, to);
    }

    /**
     * Numbers the facings clockwise N=0, E=1, S=2, W=3 so that differences give quarter turns.
     * Non-horizontal directions count as NORTH.
     */
    private static int horizontalIndex(Direction direction) {
        return switch (direction) {
            case NORTH -> 0;
            case SOUTH -> 2;
            case EAST -> 1;
            case WEST -> 3;
            default -> 0;
        };
    }

    /**
     * Applies rebaseArkKey to every collection except arkBaseProxies. Non-ark keys pass through
     * unchanged.
     */
    private void rebaseArkProxyKeys() {
        rebaseArkKeySet(addedProxies);
        rebaseArkKeySet(removedProxies);
        rebaseArkKeySet(removedProfiles);
        Map<String, MultiblockProxyBlockEntity.ProfileSnapshot> rebasedProfiles = new HashMap<>();
        for (Map.Entry<String, MultiblockProxyBlockEntity.ProfileSnapshot> entry : profiles.entrySet()) {
            rebasedProfiles.put(rebaseArkKey(entry.getKey()), entry.getValue());
        }
        profiles.clear();
        profiles.putAll(rebasedProfiles);
    }

    /**
     * Drops only added ark keys outside the fixed envelope; their profiles are left in place.
     */
    private void removeLegacyArkDepthProxies() {
        addedProxies.removeIf(ProxyDebugDefaults::isOutsideArkProxyEnvelope);
    }

    /**
     * Rebases ark profile keys and removed-profile keys that sit on the legacy centered default
     * footprint and not on the current one. putIfAbsent keeps any profile already stored at the
     * new key. Finally, added ark keys on the default footprint or away from the frame are
     * discarded.
     */
    private void migrateArkMainBlockAnchor() {
        Map<String, MultiblockProxyBlockEntity.ProfileSnapshot> migratedProfiles = new HashMap<>();
        Set<String> oldProfileKeys = new HashSet<>();
        for (Map.Entry<String, MultiblockProxyBlockEntity.ProfileSnapshot> entry : profiles.entrySet()) {
            String migratedKey = migrateLegacyArkDefaultKey(entry.getKey());
            if (migratedKey != null) {
                migratedProfiles.putIfAbsent(migratedKey, entry.getValue());
                oldProfileKeys.add(entry.getKey());
            }
        }
        // Old keys are removed before the migrated ones are inserted, so a migrated key that
        // equals some other old key is still written.
        oldProfileKeys.forEach(profiles::remove);
        migratedProfiles.forEach(profiles::putIfAbsent);

        Set<String> migratedRemovedProfiles = new HashSet<>();
        Set<String> oldRemovedProfileKeys = new HashSet<>();
        for (String key : removedProfiles) {
            String migratedKey = migrateLegacyArkDefaultKey(key);
            if (migratedKey != null) {
                migratedRemovedProfiles.add(migratedKey);
                oldRemovedProfileKeys.add(key);
            }
        }
        removedProfiles.removeAll(oldRemovedProfileKeys);
        removedProfiles.addAll(migratedRemovedProfiles);
        addedProxies.removeIf(this::isInvalidArkAddedProxyKey);
        m_77762_();
    }

    /**
     * Returns null unless the key is ark, lies on ArkDoorManager's legacy centered default offset
     * and is not already a current default offset. Only those keys are rebased.
     */
    private String migrateLegacyArkDefaultKey(String key) {
        ArkProxyKey parsed = ArkProxyKey.parse(key);
        if (parsed == null || !parsed.proxyType().equals("ark") || ArkDoorManager.isDefaultProxyOffset(parsed.facing(), parsed.offset()) || !ArkDoorManager.isLegacyCenteredDefaultProxyOffset(parsed.facing(), parsed.offset())) {
            return null;
        }
        return rebaseArkKey(key);
    }

    private boolean isArkDefaultFootprintKey(String key) {
        ArkProxyKey parsed = ArkProxyKey.parse(key);
        return parsed != null
                && parsed.proxyType().equals("ark")
                && (ArkDoorManager.isDefaultProxyOffset(parsed.facing(), parsed.offset()) || ArkDoorManager.isLegacyCenteredDefaultProxyOffset(parsed.facing(), parsed.offset()));
    }

    /**
     * Keys that do not parse, or are not ark, are never treated as invalid here.
     */
    private boolean isInvalidArkAddedProxyKey(String key) {
        ArkProxyKey parsed = ArkProxyKey.parse(key);
        if (parsed == null || !parsed.proxyType().equals("ark")) return false;
        return isArkDefaultFootprintKey(key) || !isNearArkFrame(parsed.facing(), parsed.offset());
    }

    /**
     * Uses the same lateral/depth split as rotateOffsetForProxy and accepts lateral -7..7, Y
     * -1..12 and depth -1..2. Example: north (13,0,-2) gives lateral 7 and depth 2, which passes,
     * while x = 14 gives lateral 8, which fails.
     */
    private static boolean isNearArkFrame(Direction facing, BlockPos offset) {
        int lateral;
        int depth;
        switch (facing) {
            case NORTH -> {
                lateral = offset.m_123341_() - 6;
                depth = -offset.m_123343_();
            }
            case SOUTH -> {
                lateral = offset.m_123341_() - 6;
                depth = offset.m_123343_();
            }
            case EAST -> {
                lateral = offset.m_123343_() - 6;
                depth = offset.m_123341_();
            }
            case WEST -> {
                lateral = offset.m_123343_() - 6;
                depth = -offset.m_123341_();
            }
            default -> {
                return false;
            }
        }
        return lateral >= -7 && lateral <= 7 && offset.m_123342_() >= -1 && offset.m_123342_() <= 12 && depth >= -1 && depth <= 2;
    }

    /**
     * parse splits on underscores, so only single-word types parse. Five parts is a plain key, and
     * six is a key with a state suffix whose last part is ignored. Example: ark_south_6_0_1_open
     * gives ark, SOUTH, (6,0,1), while ark_open_control_north_1_2_3 has seven parts and gives
     * null.
     */
    private record ArkProxyKey(String proxyType, Direction facing, BlockPos offset) {
        private static ArkProxyKey parse(String key) {
            String[] parts = key.split("_");
            if (parts.length != 5 && parts.length != 6) return null;
            Direction facing = Direction.m_122402_(parts[1]);
            if (facing == null || !facing.m_122434_().m_122479_()) return null;
            try {
                return new ArkProxyKey(parts[0], facing, new BlockPos(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4])));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
    }

    private void removeLegacyArkAddedProxies() {
        addedProxies.removeIf(key -> key.startsWith("ark_"));
    }

    private void clearCorruptArkProxyData() {
        addedProxies.removeIf(key -> key.startsWith("ark_"));
        profiles.keySet().removeIf(key -> key.startsWith("ark_"));
        removedProfiles.removeIf(key -> key.startsWith("ark_"));
        m_77762_();
    }

    /**
     * Non-ark and unparseable keys return false, so they are kept. Ark keys must have Y 0..11,
     * width 0..12 and depth 0..2 on the outward side for their facing. Example: ark_north_3_4_1
     * has z > 0, so it is removed. The facing is compared as literal text.
     */
    private static boolean isOutsideArkProxyEnvelope(String key) {
        String[] parts = key.split("_");
        if ((parts.length != 5 && parts.length != 6) || !parts[0].equals("ark")) return false;
        try {
            int x = Integer.parseInt(parts[2]);
            int y = Integer.parseInt(parts[3]);
            int z = Integer.parseInt(parts[4]);
            if (y < 0 || y > 11) return true;
            return switch (parts[1]) {
                case "north" -> x < 0 || x > 12 || z < -2 || z > 0;
                case "south" -> x < 0 || x > 12 || z < 0 || z > 2;
                case "east" -> x < 0 || x > 2 || z < 0 || z > 12;
                case "west" -> x < -2 || x > 0 || z < 0 || z > 12;
                default -> false;
            };
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Collects into a new set before replacing, so the set is not changed while it is iterated.
     * Keys that rebase to the same string collapse into one.
     */
    private static void rebaseArkKeySet(Set<String> keys) {
        Set<String> rebased = new HashSet<>();
        for (String key : keys) {
            rebased.add(rebaseArkKey(key));
        }
        keys.clear();
        keys.addAll(rebased);
    }

    // Shifts a centered ark key by six blocks along the door's width so it is anchored at the frame corner.
    private static String rebaseArkKey(String key) {
        String[] parts = key.split("_");
        if ((parts.length != 5 && parts.length != 6) || !parts[0].equals("ark")) return key;
        Direction facing = Direction.m_122402_(parts[1]);
        if (facing == null || !facing.m_122434_().m_122479_()) return key;
        try {
            int x = Integer.parseInt(parts[2]);
            int y = Integer.parseInt(parts[3]);
            int z = Integer.parseInt(parts[4]);
            // North/south facings shift x and east/west facings shift z. Example:
            // ark_north_0_3_-1_open becomes ark_north_6_3_-1_open, and a sixth part such as the
            // state suffix is kept.
            if (facing.m_122434_() == Direction.Axis.Z) {
                x += 6;
            } else {
                z += 6;
            }
            return "ark_" + facing.m_122433_() + "_" + x + "_" + y + "_" + z + (parts.length == 6 ? "_" + parts[5] : "");
        } catch (NumberFormatException ignored) {
            return key;
        }
    }

    /**
     * For every shaped, non-ark stateful profile, fills rotated copies into the other three
     * facings unless the target already holds a shaped profile. For the source facing, the target
     * key is the source itself and is skipped. Writes are gathered in a separate map so that
     * profiles is not changed while iterating.
     */
    private void migrateStatefulProxyProfileRotations() {
        Map<String, MultiblockProxyBlockEntity.ProfileSnapshot> migrated = new HashMap<>();
        for (Map.Entry<String, MultiblockProxyBlockEntity.ProfileSnapshot> entry : profiles.entrySet()) {
            StatefulProfileKey source = parseStatefulProfileKey(entry.getKey());
            MultiblockProxyBlockEntity.ProfileSnapshot snapshot = entry.getValue();
            if (source == null || !snapshot.hasShape()) continue;
            Direction sourceFacing = Direction.m_122402_(source.facing());
            if (sourceFacing == null || !sourceFacing.m_122434_().m_122479_()) continue;
            for (Direction targetFacing : Direction.Plane.HORIZONTAL) {
                BlockPos targetOffset = rotateOffsetForProxy(source.proxyType(), source.offset(), sourceFacing, targetFacing);
                String targetKey = proxyKey(source.proxyType(), targetFacing.m_122433_(), targetOffset) + "_" + source.state();
                MultiblockProxyBlockEntity.ProfileSnapshot existing = profiles.get(targetKey);
                if (existing != null && existing.hasShape()) continue;
                migrated.put(targetKey, rotateSnapshotForProxy(source.proxyType(), snapshot, sourceFacing, targetFacing));
            }
        }
        if (!migrated.isEmpty()) profiles.putAll(migrated);
        // The version is set even when nothing was migrated, so an empty world does not retry.
        statefulProxyProfileRotationVersion = 1;
        m_77762_();
    }

    /**
     * Strips the state suffix, then splits at the first horizontal facing marker found. Example:
     * tech_door_glass_east_1_0_-2_closed gives type tech_door_glass, facing east, (1,0,-2) and
     * state closed. ark, an empty type and ark_open_control give null.
     */
    private static StatefulProfileKey parseStatefulProfileKey(String key) {
        String state;
        String baseKey;
        if (key.endsWith("_closed")) {
            state = "closed";
            baseKey = key.substring(0, key.length() - "_closed".length());
        } else if (key.endsWith("_open")) {
            state = "open";
            baseKey = key.substring(0, key.length() - "_open".length());
        } else {
            return null;
        }
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            String marker = "_" + facing.m_122433_() + "_";
            int facingIndex = baseKey.indexOf(marker);
            if (facingIndex < 0) continue;
            String proxyType = baseKey.substring(0, facingIndex);
            // The first marker that matches settles the type, so a non-stateful or ark type
            // returns null instead of trying other facings.
            if (!isStatefulProfileProxyType(proxyType) || proxyType.equals("ark")) return null;
            String[] coordinates = baseKey.substring(facingIndex + marker.length()).split("_");
            if (coordinates.length != 3) return null;
            try {
                return new StatefulProfileKey(proxyType, facing.m_122433_(), new BlockPos(Integer.parseInt(coordinates[0]), Integer.parseInt(coordinates[1]), Integer.parseInt(coordinates[2])), state);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    private record StatefulProfileKey(String proxyType, String facing, BlockPos offset, String state) {
    }

    /**
     * Iterates a copy because rotated keys are added to addedProxies inside the loop. Example:
     * door_south_1_0_2 also yields door_north_-1_0_-2, door_east_2_0_-1 and door_west_-2_0_1.
     */
    private void expandAddedProxies() {
        for (String proxyKey : Set.copyOf(addedProxies)) {
            for (Direction sourceFacing : Direction.Plane.HORIZONTAL) {
                String marker = "_" + sourceFacing.m_122433_() + "_";
                int facingIndex = proxyKey.indexOf(marker);
                if (facingIndex < 0) continue;
                String proxyType = proxyKey.substring(0, facingIndex);
                // Ark keys are left as they are here; normalizeArkAddedProxyRotations rebuilds
                // them.
                if (proxyType.equals("ark")) break;
                String[] coordinates = proxyKey.substring(facingIndex + marker.length()).split("_");
                // A remainder without three parts tries the next facing's marker instead of giving
                // up on the key.
                if (coordinates.length != 3) continue;
                try {
                    BlockPos sourceOffset = new BlockPos(Integer.parseInt(coordinates[0]), Integer.parseInt(coordinates[1]), Integer.parseInt(coordinates[2]));
                    for (Direction facing : Direction.Plane.HORIZONTAL) {
                        addedProxies.add(proxyKey(proxyType, facing.m_122433_(), rotateOffsetForProxy(proxyType, sourceOffset, sourceFacing, facing)));
                    }
                    break;
                } catch (NumberFormatException ignored) {
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds every added ark key and its profiles from a single facing: SOUTH if any added ark
     * key faces south, otherwise the facing of the first parsed key. With no parseable ark keys,
     * nothing changes and m_77762_ is not called.
     */
    private void normalizeArkAddedProxyRotations() {
        List<ArkProxyKey> arkKeys = addedProxies.stream().map(ArkProxyKey::parse).filter(key -> key != null && key.proxyType().equals("ark")).toList();
        if (arkKeys.isEmpty()) return;
        Direction sourceFacing = arkKeys.stream().anyMatch(key -> key.facing() == Direction.SOUTH) ? Direction.SOUTH : arkKeys.get(0).facing();
        List<ArkProxyKey> sourceKeys = arkKeys.stream().filter(key -> key.facing() == sourceFacing).toList();
        Set<String> oldArkKeys = new HashSet<>();
        for (ArkProxyKey key : arkKeys) {
            oldArkKeys.add(proxyKey(key.proxyType(), key.facing().m_122433_(), key.offset()));
        }
        // Source profiles are copied out first because the removal below deletes them from
        // profiles.
        Map<String, MultiblockProxyBlockEntity.ProfileSnapshot> sourceProfiles = new HashMap<>();
        for (ArkProxyKey key : sourceKeys) {
            String sourceKey = proxyKey(key.proxyType(), key.facing().m_122433_(), key.offset());
            for (String state : List.of("closed", "open")) {
                MultiblockProxyBlockEntity.ProfileSnapshot snapshot = profiles.get(sourceKey + "_" + state);
                if (snapshot != null) sourceProfiles.put(sourceKey + "_" + state, snapshot);
            }
        }

        // Every added key starting with ark_ is removed, including ones that did not parse, and
        // only rotations of the chosen facing's keys are added back.
        addedProxies.removeIf(key -> key.startsWith("ark_"));
        // Only profiles belonging to old added ark keys are deleted; profiles of default ark
        // proxies survive.
        profiles.keySet().removeIf(profileKey -> isProfileForAddedArkProxy(profileKey, oldArkKeys));
        for (ArkProxyKey source : sourceKeys) {
            String sourceKey = proxyKey(source.proxyType(), source.facing().m_122433_(), source.offset());
            for (Direction targetFacing : Direction.Plane.HORIZONTAL) {
                BlockPos targetOffset = rotateOffsetForProxy(source.proxyType(), source.offset(), sourceFacing, targetFacing);
                String targetKey = proxyKey(source.proxyType(), targetFacing.m_122433_(), targetOffset);
                addedProxies.add(targetKey);
                for (String state : List.of("closed", "open")) {
                    MultiblockProxyBlockEntity.ProfileSnapshot snapshot = sourceProfiles.get(sourceKey + "_" + state);
                    if (snapshot != null) profiles.put(targetKey + "_" + state, rotateArkSnapshot(snapshot, sourceFacing, targetFacing));
                }
            }
        }
        m_77762_();
    }

    /**
     * Strips _closed or _open and checks the base key. A key with neither suffix returns false.
     */
    private static boolean isProfileForAddedArkProxy(String profileKey, Set<String> addedKeys) {
        return profileKey.endsWith("_closed")
                ? addedKeys.contains(profileKey.substring(0, profileKey.length() - "_closed".length()))
                : profileKey.endsWith("_open") && addedKeys.contains(profileKey.substring(0, profileKey.length() - "_open".length()));
    }

    /**
     * An added ark proxy holding only one state's profile gets the missing state as a disabled
     * copy of the other. A proxy with both states or neither is left alone.
     */
    private void migrateArkAddedProxyProfileStates() {
        for (String proxyKey : addedProxies) {
            if (!proxyKey.startsWith("ark_")) continue;
            MultiblockProxyBlockEntity.ProfileSnapshot closed = profiles.get(proxyKey + "_closed");
            MultiblockProxyBlockEntity.ProfileSnapshot open = profiles.get(proxyKey + "_open");
            if (open != null && closed == null) {
                profiles.put(proxyKey + "_closed", disabledProfile(open));
            } else if (closed != null && open == null) {
                profiles.put(proxyKey + "_open", disabledProfile(closed));
            }
        }
        m_77762_();
    }

    /**
     * null gives an enabled, shapeless full-block box. Otherwise all fields are copied with
     * enabled set to true.
     */
    private static MultiblockProxyBlockEntity.ProfileSnapshot enabledProfile(MultiblockProxyBlockEntity.ProfileSnapshot snapshot) {
        if (snapshot == null) {
            return new MultiblockProxyBlockEntity.ProfileSnapshot(true, false, false, 0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);
        }
        return new MultiblockProxyBlockEntity.ProfileSnapshot(true, snapshot.hasShape(), snapshot.passable(), snapshot.minX(), snapshot.minY(), snapshot.minZ(), snapshot.maxX(), snapshot.maxY(), snapshot.maxZ());
    }

    /**
     * Mirrors enabledProfile with enabled set to false, and is used to hide a state without losing
     * its stored box.
     */
    private static MultiblockProxyBlockEntity.ProfileSnapshot disabledProfile(MultiblockProxyBlockEntity.ProfileSnapshot snapshot) {
        if (snapshot == null) {
            return new MultiblockProxyBlockEntity.ProfileSnapshot(false, false, false, 0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);
        }
        return new MultiblockProxyBlockEntity.ProfileSnapshot(false, snapshot.hasShape(), snapshot.passable(), snapshot.minX(), snapshot.minY(), snapshot.minZ(), snapshot.maxX(), snapshot.maxY(), snapshot.maxZ());
    }

    /**
     * Overwrites each added ark closed profile with the open one, sharing the same snapshot
     * object. In load it runs right after migrateArkAddedProxyProfileStates, so a disabled closed
     * copy made there from open is replaced by the open profile itself.
     */
    private void copyArkOpenAddedProfilesToClosed() {
        for (String proxyKey : addedProxies) {
            if (!proxyKey.startsWith("ark_")) continue;
            MultiblockProxyBlockEntity.ProfileSnapshot open = profiles.get(proxyKey + "_open");
            if (open != null) profiles.put(proxyKey + "_closed", open);
        }
        m_77762_();
    }

    /**
     * Example: type ark, facing north and offset (6,0,-1) give ark_north_6_0_-1, and key(proxy,
     * true) appends _open.
     */
    private static String proxyKey(MultiblockProxyBlockEntity proxy) {
        return proxyKey(proxy.getProxyType(), proxy.getControllerFacingName(), proxy.getLocalOffset());
    }

    private static String proxyKey(String proxyType, String facing, BlockPos localOffset) {
        return proxyType + "_" + facing + "_" + localOffset.m_123341_() + "_" + localOffset.m_123342_() + "_" + localOffset.m_123343_();
    }

    private static String key(MultiblockProxyBlockEntity proxy, boolean open) {
        return proxyKey(proxy) + "_" + (open ? "open" : "closed");
    }
}
