// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the server's level, with its players, saved data, chunk source, tick and (when a client is attached) its client copy.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    /** Receives what a client must learn when a block changes: the state and the block entity's update packet. */
    public interface ClientLink {
        void blockChanged(BlockPos pos, BlockState state, Packet<ClientGamePacketListener> blockEntityPacket);
    }

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private ClientLink client;
    private final Set<BlockPos> changed = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    public void setClientLink(ClientLink client) {
        this.client = client;
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState old, BlockState current, int flags) {
        // The game records every change for sending, while this stub keeps a change only while a
        // client link is set.
        if (client != null) changed.add(pos.m_7949_());
    }

    /** Sends the client the blocks changed since the last call, each with its block entity's update packet, as the game does at the end of a tick. */
    public void broadcastChanges() {
        List<BlockPos> positions = new ArrayList<>(changed);
        changed.clear();
        for (BlockPos pos : positions) {
            BlockEntity blockEntity = m_7702_(pos);
            Packet<ClientGamePacketListener> packet = blockEntity == null ? null : blockEntity.m_58483_();
            client.blockChanged(pos, m_8055_(pos), packet);
        }
    }

    /** One server tick of this level: time, scheduled block ticks, entities, then block entities. */
    public void tick() {
        // Unlike the game, this stub runs no weather, fluid ticks or block events.
        gameTime++;
        runScheduledTicks();
        for (Entity entity : new ArrayList<>(entities)) {
            if (entities.contains(entity)) entity.m_8119_();
        }
        tickBlockEntities();
        broadcastChanges();
    }

    @Override
    protected void onScheduledBlockTick(BlockState state, BlockPos pos) {
        state.m_60734_().m_213897_(state, this, pos, random);
    }
}
