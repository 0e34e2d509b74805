/*
 * Holds group members and a size cap; the constructor maps each member through m_7949_ and rejects
 * a limit that is below one or exceeded, for example three members with limit two.
 */
package hu.zennerel.api;

import java.util.List;

import net.minecraft.core.BlockPos;

/** Member positions in the same group. */
public record DoorGroup(List<BlockPos> members, int limit) {

    public DoorGroup(List<BlockPos> members, int limit) {
        members = members.stream().map(BlockPos::m_7949_).toList();
        if (limit < 1 || members.size() > limit) throw new IllegalArgumentException("Invalid group size");
        this.members = members;
        this.limit = limit;
    }

    public int size() { return members.size(); }
}
