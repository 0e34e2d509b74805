/*
 * Keeps one block entity's link to a door position, plus a powered flag. saveLink writes the link
 * as a nested tag of three ints under "LinkedDoor", and loadLink reads it back. They are used for
 * the saved tag, the update tag and the data packet tag, so each side rebuilds the same link. On a
 * server, onLoad asks DoorControllerLinkHandler for a controller at the stored position and
 * registers it with DoorControllerLinks when it is in range. The powered flag is never written to
 * a tag.
 */
package hu.zennerel.blockentity;

import hu.zennerel.registry.ModBlockEntities;
import hu.zennerel.util.DoorControllerLinkHandler;
import hu.zennerel.util.DoorControllerLinks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class DoorControllerBlockEntity extends BlockEntity {
    private static final String TAG_LINKED = "LinkedDoor";
    private static final String TAG_X = "X";
    private static final String TAG_Y = "Y";
    private static final String TAG_Z = "Z";

    /**
     * Null means no link; saveLink then writes nothing, so a later load also yields null.
     */
    private BlockPos linkedDoorPos;
    /**
     * Held only in memory: m_183515_ does not save it and m_142466_ resets it to false, so it
     * starts false after every load.
     */
    private boolean wasPowered;

    public DoorControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DOOR_CONTROLLER.get(), pos, state);
    }

    public @Nullable BlockPos getLinkedDoorPos() {
        return this.linkedDoorPos;
    }

    public void setLinkedDoorPos(@Nullable BlockPos pos) {
        // Null clears the link; otherwise the value kept is what m_7949_ returns for pos.
        this.linkedDoorPos = pos == null ? null : pos.m_7949_();
        this.m_6596_();
        // f_58857_ is null before the entity has a level, so the m_7260_ call is skipped then; it
        // passes the same state as old and new, with flags 3.
        if (this.f_58857_ != null) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    public void clearLinkedDoor() {
        this.setLinkedDoorPos(null);
    }

    public boolean wasPowered() {
        return this.wasPowered;
    }

    public void setWasPowered(boolean powered) {
        this.wasPowered = powered;
        this.m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Without this the link would be lost across a save and reload.
        this.saveLink(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag with no "LinkedDoor" entry clears any earlier link instead of keeping it.
        this.linkedDoorPos = loadLink(tag);
        this.wasPowered = false;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs only on a ServerLevel with a stored link; clients and unlinked controllers skip it.
        if (this.f_58857_ instanceof ServerLevel serverLevel && this.linkedDoorPos != null) {
            BlockPos controllerPos = DoorControllerLinkHandler.findDoorController(serverLevel, this.linkedDoorPos);
            // With no controller found, or one out of range, the stored link stays as loaded but
            // is not registered.
            if (controllerPos == null || !DoorControllerLinkHandler.isInRange(this.f_58858_, controllerPos)) {
                return;
            }
            // Stores the found controller position, which may differ from the saved one, before
            // registering it.
            this.linkedDoorPos = controllerPos.m_7949_();
            DoorControllerLinks.tryRegister(serverLevel, this.linkedDoorPos, this.f_58858_);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        this.saveLink(tag);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
        // Replaces the link outright, so an update tag without "LinkedDoor" clears it.
        this.linkedDoorPos = loadLink(tag);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        // A null packet tag leaves the current link as it was.
        if (tag != null) {
            this.linkedDoorPos = loadLink(tag);
        }
    }

    private void saveLink(CompoundTag tag) {
        if (this.linkedDoorPos == null) {
            return;
        }

        CompoundTag linkTag = new CompoundTag();
        linkTag.m_128405_(TAG_X, this.linkedDoorPos.m_123341_());
        linkTag.m_128405_(TAG_Y, this.linkedDoorPos.m_123342_());
        linkTag.m_128405_(TAG_Z, this.linkedDoorPos.m_123343_());
        tag.m_128365_(TAG_LINKED, linkTag);
    }

    private static @Nullable BlockPos loadLink(CompoundTag tag) {
        // Example: a "LinkedDoor" tag holding X 10, Y 64, Z -3 gives BlockPos(10, 64, -3); a
        // missing entry gives null.
        if (!tag.m_128441_(TAG_LINKED)) {
            return null;
        }

        CompoundTag linkTag = tag.m_128469_(TAG_LINKED);
        return new BlockPos(
                linkTag.m_128451_(TAG_X),
                linkTag.m_128451_(TAG_Y),
                linkTag.m_128451_(TAG_Z)
        );
    }
}
