// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of a level, kept up to date from the server's block updates and block entity packets.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level implements ServerLevel.ClientLink {
    private final Connection connection = new Connection();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    /** Copies every loaded chunk of the server level, block entities through their update tags, as joining a world does. */
    public void joinFrom(ServerLevel server) {
        chunks.clear();
        gameTime = server.m_46467_();
        for (LevelChunk source : server.loadedChunks()) {
            LevelChunk chunk = loadChunk(source.chunkX, source.chunkZ);
            int minY = m_141937_();
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = minY; y < minY + m_141928_(); y++) {
                BlockPos pos = new BlockPos((source.chunkX << 4) + x, y, (source.chunkZ << 4) + z);
                BlockState state = source.m_8055_(pos);
                if (!state.m_60795_()) chunk.setState(pos, state);
            }
            chunk.primeHeightmaps();
        }
        for (BlockEntity serverEntity : server.blockEntities()) {
            BlockEntity copy = m_8055_(serverEntity.m_58899_()).newBlockEntity(serverEntity.m_58899_());
            if (copy == null) continue;
            addBlockEntity(copy);
            copy.handleUpdateTag(serverEntity.m_5995_());
        }
        server.setClientLink(this);
    }

    @Override
    public void blockChanged(BlockPos pos, BlockState state, Packet<ClientGamePacketListener> blockEntityPacket) {
        m_7731_(pos, state, 19);
        if (blockEntityPacket instanceof ClientboundBlockEntityDataPacket packet) {
            BlockEntity blockEntity = m_7702_(pos);
            if (blockEntity != null) blockEntity.onDataPacket(connection, packet);
        }
    }

    /** One client tick: the time follows the server's, then the client-side block entity tickers run. */
    public void tick(long serverTime) {
        gameTime = serverTime;
        tickBlockEntities();
    }
}
