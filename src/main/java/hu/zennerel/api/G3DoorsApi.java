/*
 * Static entry points where every call delegates to DoorApiService; getSnapshot is an alias of
 * findDoor, and the three request methods differ only in the target they pass.
 */
package hu.zennerel.api;

import hu.zennerel.internal.api.DoorApiService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** API for inspecting and commanding loaded doors. */
public final class G3DoorsApi {

    public static final String API_VERSION = "1.0.0";

    private G3DoorsApi() { }

    /** Looks up the door at the given position. */
    public static DoorLookup findDoor(ServerLevel level, BlockPos pos) {
        return DoorApiService.lookup(level, pos);
    }

    public static DoorLookup getSnapshot(ServerLevel level, BlockPos pos) { return findDoor(level, pos); }

    public static DoorCommandResult requestOpen(ServerLevel level, BlockPos pos) {
        return DoorApiService.request(level, pos, Boolean.TRUE);
    }

    public static DoorCommandResult requestClose(ServerLevel level, BlockPos pos) {
        return DoorApiService.request(level, pos, Boolean.FALSE);
    }

    public static DoorCommandResult requestToggle(ServerLevel level, BlockPos pos) {
        // A null target stands for a toggle, while open and close pass Boolean.TRUE and
        // Boolean.FALSE.
        return DoorApiService.request(level, pos, null);
    }
}
